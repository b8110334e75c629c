package com.priritor.android.app.srplayer.ads;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.priritor.android.app.srplayer.util2.LicenseChecker;

@Metadata(
   d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006\u00a8\u0006\u0007",
   d2 = {"Lcom/priritor/android/app/srplayer/ads/AdsUtil;", "", "()V", "shouldShowAds", "", "context", "Landroid/content/Context;", "SR_Player_Ads_Kotlin_adsRelease"}
)
public final class AdsUtil {
   public static final AdsUtil INSTANCE;

   private AdsUtil() {
   }

   public final boolean shouldShowAds(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return LicenseChecker.INSTANCE.isLicensed(context) ^ true;
   }

   static {
      AdsUtil instance = new AdsUtil();
      INSTANCE = instance;
   }
}
