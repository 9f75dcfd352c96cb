package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbi extends zbl {
   zbi(GoogleApiClient client) {
      super(client);
   }

   /**
    * The zba() value is taken from the same client cast, so both arguments come from one
    * connection.
    */
   @Override
   protected final void b(Api.AnyClient client) {
      zbe signInClient = (zbe)client;
      ((zbs)signInClient.zzq()).zbd(new zbh(this), signInClient.zba());
   }

   /**
    * The Status itself is the failure result, so callers get it unchanged.
    */
   @Override
   protected final Result createFailedResult(Status status) {
      return status;
   }
}
