package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbg extends zbl {
   final Context d;
   final GoogleSignInOptions e;

   zbg(GoogleApiClient client, Context context, GoogleSignInOptions options) {
      super(client);
      this.d = context;
      this.e = options;
   }

   /**
    * Casts the client to zbe and its zzq() result to zbs; a client of any other type throws
    * ClassCastException before zbe is called.
    */
   @Override
   protected final void b(Api.AnyClient client) {
      ((zbs)((zbe)client).zzq()).zbe(new zbf(this), this.e);
   }

   @Override
   protected final Result createFailedResult(Status status) {
      // On failure no account is returned, only the status.
      return new GoogleSignInResult(null, status);
   }
}
