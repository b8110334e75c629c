package com.priritor.android.app.srplayer.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.ads.AdsUtil;
import com.priritor.android.app.srplayer.firebase.analytics.Analytics;
import com.priritor.android.app.srplayer.fragments.SearchListFragment;
import com.priritor.android.app.srplayer.util2.AndroidVersion;
import com.priritor.android.app.srplayer.util2.AppUtil;
import com.priritor.android.app.srplayer.util2.Constants;
import com.priritor.android.app.srplayer.util2.ListType;
import com.priritor.android.app.srplayer.view.PlayerMainView;

public final class SearchActivity extends AppCompatActivity {
   public static Activity currentActivity;
   public static final SearchActivity.Companion Companion = new SearchActivity.Companion((DefaultConstructorMarker)null);
   private SearchListFragment mFragment;
   private Context mContext;
   private Toolbar mToolBar;
   private AdView mAdView;
   private LinearLayout mAdsRoot;
   private LinearLayout mRoot;
   private final AdListener mAdListener = new AdListener() {
      // Slides the ad container in from below when it is not visible yet.
      @Override
      public void a() {
         if (SearchActivity.this.mAdsRoot != null) {
            LinearLayout adsRoot = SearchActivity.this.mAdsRoot;
            if (adsRoot != null) {
               if (adsRoot.getVisibility() == 0) {
                  return;
               }
            }

            adsRoot = SearchActivity.this.mAdsRoot;
            Float adsRootHeight;
            if (adsRoot != null) {
               adsRootHeight = Float.valueOf((float)adsRoot.getHeight());
            } else {
               adsRootHeight = null;
            }

            if (adsRootHeight == null) {
               Intrinsics.throwNpe();
            }

            float translationStartY = adsRootHeight.floatValue();
            Animation animation = (Animation)(new TranslateAnimation(0.0F, 0.0F, translationStartY, 0.0F));
            animation.setDuration(PlayerMainView.Companion.getAnimationDuration());
            adsRoot = SearchActivity.this.mAdsRoot;
            if (adsRoot != null) {
               adsRoot.setAnimation(animation);
            }

            animation.startNow();
            adsRoot = SearchActivity.this.mAdsRoot;
            if (adsRoot != null) {
               adsRoot.setVisibility(0);
            }

            adsRoot = SearchActivity.this.mAdsRoot;
            if (adsRoot != null) {
               adsRoot.requestLayout();
            }

            LinearLayout root = SearchActivity.this.mRoot;
            if (root != null) {
               root.requestLayout();
            }
         }

      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
      }

      @Override
      public void b() {
      }

      @Override
      public void c() {
      }

      @Override
      public void d() {
         Analytics.INSTANCE.logEvent(Analytics.EventNames.AnalyticsEvents.getAdEvent(), null);
      }
   };

   private final void setupAds() {
      this.mAdView = (AdView)this.findViewById(R.id.adView);
      if (this.mAdView != null) {
         AdView adView = this.mAdView;
         if (adView != null) {
            adView.setAdListener(this.mAdListener);
         }
      }

      AdRequest.Builder builder = new AdRequest.Builder();
      AdView adView = this.mAdView;
      if (adView != null) {
         adView.loadAd(builder.a());
      }

   }

   private final void setOrientation() {
      AppUtil appUtil = AppUtil.INSTANCE;
      Activity activity = Companion.getMActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      // Large tablets follow the sensor, everything else stays in portrait.
      this.setRequestedOrientation(appUtil.is10InchTablet((Context)activity) ? 10 : 1);
   }

   private final void setupView() {
      this.setContentView(R.layout.activity_other);
      this.mRoot = (LinearLayout)this.findViewById(R.id.root);
      this.mAdsRoot = (LinearLayout)this.findViewById(R.id.ads_root);
      Bundle arguments = new Bundle();
      this.mFragment = new SearchListFragment();
      arguments.putInt(Constants.INSTANCE.getLIST_TYPE(), ListType.CONSTANTS.getPlayListList());
      SearchListFragment fragment = this.mFragment;
      if (fragment != null) {
         fragment.setArguments(arguments);
      }

      this.configureActionBar();
      this.getSupportFragmentManager().beginTransaction().add(R.id.content, (Fragment)this.mFragment, "SearchListFragment").commit();
   }

   private final void setAttributes() {
      WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
      // Resize the window when the soft keyboard is shown.
      attributes.softInputMode = 16;
      this.getWindow().setAttributes(attributes);
   }

   private final void configureActionBar() {
      this.mToolBar = (Toolbar)this.findViewById(R.id.toolbar);
      this.setSupportActionBar(this.mToolBar);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayShowCustomEnabled(true);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(false);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayShowTitleEnabled(false);
      }

      AppUtil appUtil = AppUtil.INSTANCE;
      ActionBar supportActionBar = this.getSupportActionBar();
      Activity activity = Companion.getMActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      appUtil.setActionBarBg(supportActionBar, (Context)activity);
      View searchView = (View)null;
      if (AndroidVersion.INSTANCE.isSupported()) {
         searchView = this.getLayoutInflater().inflate(R.layout.search_layout, null);
      }

      if (searchView != null) {
         SearchListFragment fragment = this.mFragment;
         if (fragment != null) {
            fragment.setSearchRoot(searchView);
         }
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setCustomView(searchView, new ActionBar.LayoutParams(-1, -1));
      }

   }

   private final void applyWindowFlag() {
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkParameterIsNotNull(newConfig, "newConfig");
      if (this.mAdsRoot != null) {
         LinearLayout adsRoot = this.mAdsRoot;
         if (adsRoot != null) {
            adsRoot.requestLayout();
         }
      }

      super.onConfigurationChanged(newConfig);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      this.mContext = (Context)this;
      Companion.setMActivity((Activity)this);
      AppUtil appUtil = AppUtil.INSTANCE;
      Context context = this.mContext;
      if (context == null) {
         Intrinsics.throwNpe();
      }

      appUtil.setCurrentTheme(context);
      super.onCreate(savedInstanceState);
      this.setOrientation();
      this.setAttributes();
      this.setupView();
      AdsUtil adsUtil = AdsUtil.INSTANCE;
      context = this.mContext;
      if (context == null) {
         Intrinsics.throwNpe();
      }

      if (adsUtil.shouldShowAds(context)) {
         this.setupAds();
      }

   }

   @Override
   protected void onDestroy() {
      if (this.mAdView != null) {
         AdView adView = this.mAdView;
         if (adView != null) {
            adView.c();
         }
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      if (item.getItemId() == android.R.id.home) {
         this.finish();
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      if (this.isFinishing()) {
         this.applyWindowFlag();
      }

      if (this.mAdView != null) {
         AdView adView = this.mAdView;
         if (adView != null) {
            adView.b();
         }
      }

      super.onPause();
   }

   @Override
   protected void onResume() {
      if (this.mAdView != null) {
         AdView adView = this.mAdView;
         if (adView != null) {
            adView.a();
         }
      }

      super.onResume();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      public final Activity getMActivity() {
         return SearchActivity.currentActivity;
      }

      public final void setMActivity(Activity activity) {
         SearchActivity.currentActivity = activity;
      }
   }
}
