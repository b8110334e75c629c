package com.priritor.android.app.srplayer.ads.interstitial;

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

public final class InterstitialController {
   public static final InterstitialController.Companion Companion = new InterstitialController.Companion(null);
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
            ad.setAdListener(new AdListener() {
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
            });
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
         this.setInterstitialListener(null);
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

      public static enum AdStatus {
         LOADING,
         LOADED,
         SHOWING,
         ERROR,
         NONE;
      }
   }
}
