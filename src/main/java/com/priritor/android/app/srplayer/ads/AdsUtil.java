package com.priritor.android.app.srplayer.ads;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.priritor.android.app.srplayer.util2.LicenseChecker;

public final class AdsUtil {
   public static final AdsUtil INSTANCE;

   private AdsUtil() {
   }

   public final boolean shouldShowAds(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return LicenseChecker.INSTANCE.isLicensed(context) ^ true;
   }

   static {
      INSTANCE = new AdsUtil();
   }
}
