package com.google.android.gms.internal.auth;

import android.accounts.Account;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzag extends BaseImplementation.ApiMethodImpl {
   final Account d;

   zzag(zzal parent, Api api, GoogleApiClient client, Account account) {
      super(api, client);
      this.d = account;
   }

   /**
    * No result is set here. This instance goes to zzaf together with the account.
    */
   @Override
   protected final void b(Api.AnyClient client) {
      ((com.google.android.gms.auth.account.zze)((zzam)client).zzq()).zze(new zzaf(this), this.d);
   }

   /**
    * A failed call yields zzak holding only the status.
    */
   @Override
   protected final Result createFailedResult(Status status) {
      return new zzak(status);
   }

   /**
    * Narrows the untyped argument to Result; a non-Result value throws ClassCastException.
    */
   @Override
   @KeepForSdk
   public final void setResult(Object result) {
      super.setResult((Result)result);
   }
}
