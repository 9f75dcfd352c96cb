package com.google.android.gms.internal.auth;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzac extends BaseImplementation.ApiMethodImpl {
   final boolean d;

   zzac(zzal parent, Api api, GoogleApiClient client, boolean value) {
      super(api, client);
      this.d = value;
   }

   /**
    * Success is set right after zzf returns. No callback receives this instance, unlike the other
    * calls.
    */
   @Override
   protected final void b(Api.AnyClient client) {
      ((com.google.android.gms.auth.account.zze)((zzam)client).zzq()).zzf(this.d);
      this.setResult(new zzaj(Status.RESULT_SUCCESS));
   }

   /**
    * Failure wraps the status in zzaj, the same type as the success result.
    */
   @Override
   protected final Result createFailedResult(Status status) {
      return new zzaj(status);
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
