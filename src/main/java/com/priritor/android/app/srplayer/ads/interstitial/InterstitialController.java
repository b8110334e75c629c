package com.priritor.android.app.srplayer.ads.interstitial;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.ads.interstitial.InterstitialController.Companion.AdStatus;
import com.priritor.android.app.srplayer.firebase.analytics.Analytics;

@Metadata(
   d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004",
   d2 = {"Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialController;", "", "()V", "Companion", "SR_Player_Ads_Kotlin_adsRelease"}
)
public final class InterstitialController {
   public static final InterstitialController.Companion Companion = new InterstitialController.Companion((DefaultConstructorMarker)null);
   private static String TAG = "InterstitialController";
   private static InterstitialAd interstitialAd;
   private static InterstitialListener interstitialListener;
   private static boolean adsInitialized;
   private static InterstitialController.Companion.AdStatus status;

   public static final String getTAG() {
      return TAG;
   }

   public static final void setInterstitialAd(InterstitialAd value) {
      interstitialAd = value;
   }

   public static final void setStatus(InterstitialController.Companion.AdStatus value) {
      status = value;
   }

   public static final void setInterstitialListener(InterstitialListener value) {
      interstitialListener = value;
   }

   public static final void setAdsInitialized(boolean value) {
      adsInitialized = value;
   }

   public static final boolean isAdsInitialized() {
      return adsInitialized;
   }

   public static final InterstitialAd getInterstitialAd() {
      return interstitialAd;
   }

   public static final InterstitialListener getInterstitialListener() {
      return interstitialListener;
   }

   public static final InterstitialController.Companion.AdStatus getStatus() {
      return status;
   }

   static {
      TAG = "InterstitialController";
      status = AdStatus.NONE;
   }

   @Metadata(
      d1 = "\0B\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\n\b\u0086\u0003\u0018\u00002\u00020\u0001:\u0001*B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u001e\u001a\u00020\u001f2\u0006\u0010 \u001a\u00020!J\u0006\u0010\"\u001a\u00020\u0014J\u0006\u0010#\u001a\u00020\u0014J\b\u0010$\u001a\u00020\u0014H\u0002J\u0006\u0010%\u001a\u00020\u001fJ\u0006\u0010&\u001a\u00020\u001fJ\u0010\u0010'\u001a\u00020\u001f2\b\u0010(\u001a\u0004\u0018\u00010\u000eJ\u0006\u0010)\u001a\u00020\u001fR\u0014\u0010\u0003\u001a\u00020\u0004X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u001c\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\t\u0010\n\"\u0004\b\u000b\u0010\fR\u001c\u0010\r\u001a\u0004\u0018\u00010\u000eX\u0082\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000f\u0010\u0010\"\u0004\b\u0011\u0010\u0012R\u001a\u0010\u0013\u001a\u00020\u0014X\u0082\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0013\u0010\u0015\"\u0004\b\u0016\u0010\u0017R\u001a\u0010\u0018\u001a\u00020\u0019X\u0082\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001a\u0010\u001b\"\u0004\b\u001c\u0010\u001d\u00a8\u0006+",
      d2 = {"Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialController$Companion;",
            "", "()V", "TAG", "", "getTAG", "()Ljava/lang/String;", "interstitialAd",
            "Lcom/google/android/gms/ads/InterstitialAd;", "getInterstitialAd",
            "()Lcom/google/android/gms/ads/InterstitialAd;", "setInterstitialAd",
            "(Lcom/google/android/gms/ads/InterstitialAd;)V", "interstitialListener",
            "Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialListener;", "getInterstitialListener",
            "()Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialListener;", "setInterstitialListener",
            "(Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialListener;)V", "isAdsInitialized", "", "()Z",
            "setAdsInitialized", "(Z)V", "status",
            "Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialController$Companion$AdStatus;", "getStatus",
            "()Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialController$Companion$AdStatus;",
            "setStatus",
            "(Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialController$Companion$AdStatus;)V", "init",
            "", "context", "Landroid/content/Context;", "isAdLoaded", "isAdShowing", "isInitialized", "loadAd",
            "removeAdStatusListener", "setAdStatusListener", "listener", "showAd", "AdStatus",
            "SR_Player_Ads_Kotlin_adsRelease"}
   )
   public static final class Companion {
      public final String getTAG() {
         return InterstitialController.TAG;
      }

      private final void setInterstitialAd(InterstitialAd value) {
         InterstitialController.interstitialAd = value;
      }

      private final void setStatus(InterstitialController.Companion.AdStatus value) {
         InterstitialController.status = value;
      }

      private final void setAdsInitialized(boolean value) {
         InterstitialController.adsInitialized = value;
      }

      private final void setInterstitialListener(InterstitialListener value) {
         InterstitialController.interstitialListener = value;
      }

      private final boolean isAdsInitialized() {
         return InterstitialController.adsInitialized;
      }

      private final InterstitialAd getInterstitialAd() {
         return InterstitialController.interstitialAd;
      }

      private final InterstitialListener getInterstitialListener() {
         return InterstitialController.interstitialListener;
      }

      private final InterstitialController.Companion.AdStatus getStatus() {
         return InterstitialController.status;
      }

      private final boolean isInitialized() {
         return this.isAdsInitialized();
      }

      public final void init(final Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         this.setStatus(AdStatus.NONE);
         MobileAds.initialize(context, context.getString(R.string.admob_app_id));
         this.setInterstitialAd(new InterstitialAd(context));
         InterstitialAd ad = this.getInterstitialAd();
         if (ad != null) {
            ad.setAdUnitId(context.getString(R.string.admob_interstitial_ad_unit_id));
         }

         ad = this.getInterstitialAd();
         if (ad != null) {
            ad.setAdListener((AdListener)(new AdListener() {
               @Override
               public void onAdLoaded() {
                  InterstitialController.Companion.setStatus(AdStatus.LOADED);
                  InterstitialListener listener = InterstitialController.Companion.getInterstitialListener();
                  if (listener != null) {
                     listener.onAdLoaded();
                  }

               }

               @Override
               public void onAdFailedToLoad(int errorCode) {
                  InterstitialController.Companion.setStatus(AdStatus.ERROR);
                  InterstitialListener listener = InterstitialController.Companion.getInterstitialListener();
                  if (listener != null) {
                     listener.onAdFailedToLoad(errorCode);
                  }

               }

               @Override
               public void onAdOpened() {
                  InterstitialController.Companion.setStatus(AdStatus.SHOWING);
                  InterstitialListener listener = InterstitialController.Companion.getInterstitialListener();
                  if (listener != null) {
                     listener.onAdOpened();
                  }

               }

               @Override
               public void onAdClosed() {
                  InterstitialController.Companion.setStatus(AdStatus.NONE);
                  InterstitialListener listener = InterstitialController.Companion.getInterstitialListener();
                  if (listener != null) {
                     listener.onAdClosed();
                  }

                  InterstitialController.Companion.loadAd();
               }

               @Override
               public void onAdLeftApplication() {
                  InterstitialListener listener = InterstitialController.Companion.getInterstitialListener();
                  if (listener != null) {
                     listener.onAdLeftApplication();
                  }

                  Analytics.INSTANCE.logEvent(Analytics.EventNames.AnalyticsEvents.getAdClickedEvent(), null);
               }
            }));
         }

         this.setAdsInitialized(true);
      }

      public final void setAdStatusListener(InterstitialListener listener) {
         this.setInterstitialListener(listener);
      }

      public final void loadAd() {
         if (this.isInitialized()) {
            this.setStatus(AdStatus.LOADING);
            InterstitialAd ad = this.getInterstitialAd();
            if (ad != null) {
               ad.loadAd((new AdRequest.Builder()).build());
            }

         }
      }

      public final boolean isAdLoaded() {
         boolean result;
         if (!this.isInitialized()) {
            result = false;
         } else {
            InterstitialAd ad = this.getInterstitialAd();
            Boolean loaded;
            if (ad != null) {
               loaded = ad.isLoaded();
            } else {
               loaded = null;
            }

            if (loaded == null) {
               Intrinsics.throwNpe();
            }

            result = loaded;
         }

         return result;
      }

      public final void showAd() {
         if (this.isInitialized()) {
            if (!this.isAdShowing()) {
               InterstitialAd ad = this.getInterstitialAd();
               Boolean loaded;
               if (ad != null) {
                  loaded = ad.isLoaded();
               } else {
                  loaded = null;
               }

               if (loaded == null) {
                  Intrinsics.throwNpe();
               }

               if (loaded) {
                  ad = this.getInterstitialAd();
                  if (ad != null) {
                     ad.show();
                  }

                  Analytics.INSTANCE.logEvent(Analytics.EventNames.AnalyticsEvents.getAdShownEvent(), null);
               } else {
                  Log.d(this.getTAG(), "The interstitial wasn't loaded yet.");
               }
            }

         }
      }

      public final boolean isAdShowing() {
         boolean showing;
         if (Intrinsics.areEqual(this.getStatus(), AdStatus.SHOWING)) {
            showing = true;
         } else {
            showing = false;
         }

         return showing;
      }

      public final void removeAdStatusListener() {
         this.setInterstitialListener((InterstitialListener)null);
      }

      // $FF: synthetic method
      public static final void access$setStatus$cp(InterstitialController.Companion companion, InterstitialController.Companion.AdStatus value) {
         companion.setStatus(value);
      }

      // $FF: synthetic method
      public static final InterstitialListener access$getInterstitialListener$cp(InterstitialController.Companion companion) {
         return companion.getInterstitialListener();
      }

      private Companion() {
      }

      // $FF: synthetic method
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      @Metadata(
         d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\u0010\n\u0002\b\u0007\b\u0086\u0001\u0018\u00002\b\u0012\u0004\u0012\u00020\u00000\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002j\u0002\b\u0003j\u0002\b\u0004j\u0002\b\u0005j\u0002\b\u0006j\u0002\b\u0007\u00a8\u0006\b",
         d2 = {"Lcom/priritor/android/app/srplayer/ads/interstitial/InterstitialController$Companion$AdStatus;", "", "(Ljava/lang/String;I)V", "LOADING", "LOADED", "SHOWING", "ERROR", "NONE", "SR_Player_Ads_Kotlin_adsRelease"}
      )
      public static enum AdStatus {
         LOADING,
         LOADED,
         SHOWING,
         ERROR,
         NONE;
      }
   }
}
