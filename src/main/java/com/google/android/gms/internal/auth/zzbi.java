package com.google.android.gms.internal.auth;

import android.content.Context;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Base for AuthProxy calls. Subclasses implement d and get the client's Context and its zzq()
 * service cast to zzbh.
 */
abstract class zzbi extends BaseImplementation.ApiMethodImpl {
   public zzbi(GoogleApiClient client) {
      super(AuthProxy.API, client);
   }

   /**
    * The client must be a zzbe; any other type throws ClassCastException before d runs.
    */
   @Override
   protected final void b(Api.AnyClient client) {
      BaseGmsClient gmsClient = (zzbe)client;
      this.d(gmsClient.getContext(), (zzbh)gmsClient.zzq());
   }

   @Override
   protected final Result createFailedResult(Status status) {
      // Failed calls yield zzbu, unlike zzbj, which yields zzbv.
      return new zzbu(status);
   }

   protected abstract void d(Context context, zzbh service);

   @Override
   @KeepForSdk
   public final void setResult(Object result) {
      super.setResult((Result)result);
   }
}
