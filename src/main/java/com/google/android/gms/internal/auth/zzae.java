package com.google.android.gms.internal.auth;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

final class zzae extends BaseImplementation.ApiMethodImpl {
   final String d;

   zzae(zzal parent, Api api, GoogleApiClient client, String value) {
      super(api, client);
      this.d = value;
   }

   /**
    * No result is set here. This instance goes to zzad together with the string d.
    */
   @Override
   protected final void b(Api.AnyClient client) {
      ((com.google.android.gms.auth.account.zze)((zzam)client).zzq()).zzd(new zzad(this), this.d);
   }

   @Override
   protected final Result createFailedResult(Status status) {
      // A failed call yields zzai holding the status and null in place of a second value.
      return new zzai(status, null);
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
