/*
 * Hosts a search list screen. onCreate applies the theme, fixes the orientation and makes the
 * window resize for the keyboard. It then inflates the layout and adds a SearchListFragment, whose
 * search view is placed in the toolbar as a custom view. When ads are enabled, a banner is loaded
 * and its listener slides the ad container up into view the first time an ad arrives; the banner
 * is paused, resumed and destroyed with the activity. A static activity reference, set through
 * Companion at the start of onCreate, is read back by setOrientation and configureActionBar, so it
 * must be set before they run.
 */
package com.priritor.android.app.srplayer.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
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
   /**
    * Written through Companion.setMActivity in onCreate and read through getMActivity by
    * setOrientation and configureActionBar.
    */
   public static Activity currentActivity;
   public static final SearchActivity.Companion Companion = new SearchActivity.Companion(null);
   private SearchListFragment mFragment;
   private Context mContext;
   private Toolbar mToolBar;
   private AdView mAdView;
   private LinearLayout mAdsRoot;
   private LinearLayout mRoot;
   private final AdListener mAdListener = new AdListener() {
      // Slides the ad container in from below when it is not visible yet.
      @Override
      public void onAdLoaded() {
         if (SearchActivity.this.mAdsRoot != null) {
            // Returning here stops a later load from replaying the slide-in once the container is
            // already shown.
            if (SearchActivity.this.mAdsRoot.getVisibility() == View.VISIBLE) {
               return;
            }

            // getHeight gives the last laid-out height, so a container that has never been laid
            // out starts the slide at 0 and does not visibly move.
            Float adsRootHeight;
            if (SearchActivity.this.mAdsRoot != null) {
               adsRootHeight = Float.valueOf((float)SearchActivity.this.mAdsRoot.getHeight());
            } else {
               adsRootHeight = null;
            }

            if (adsRootHeight == null) {
               Intrinsics.throwNpe();
            }

            float translationStartY = adsRootHeight.floatValue();
            // Moves the container from translationStartY below its final place up to 0; for
            // example, a 150-pixel-high container starts 150 pixels lower and rises into place
            // over the shared animation duration.
            Animation animation = new TranslateAnimation(0.0F, 0.0F, translationStartY, 0.0F);
            animation.setDuration(PlayerMainView.Companion.getAnimationDuration());
            if (SearchActivity.this.mAdsRoot != null) {
               SearchActivity.this.mAdsRoot.setAnimation(animation);
            }

            animation.startNow();
            if (SearchActivity.this.mAdsRoot != null) {
               SearchActivity.this.mAdsRoot.setVisibility(View.VISIBLE);
            }

            // Requesting layout on both the container and the root lets the root give up room for
            // the newly visible ad.
            if (SearchActivity.this.mAdsRoot != null) {
               SearchActivity.this.mAdsRoot.requestLayout();
            }

            if (SearchActivity.this.mRoot != null) {
               SearchActivity.this.mRoot.requestLayout();
            }
         }

      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
      }

      @Override
      public void onAdOpened() {
      }

      @Override
      public void onAdClosed() {
      }

      @Override
      public void onAdLeftApplication() {
         // Logs an ad event with no parameters when the ad takes the user out of the app.
         Analytics.INSTANCE.logEvent(Analytics.EventNames.AnalyticsEvents.getAdEvent(), null);
      }
   };

   /**
    * The listener is registered before loadAd, so onAdLoaded can fire for this request. A layout
    * without adView skips both steps and leaves mAdView null.
    */
   private final void setupAds() {
      this.mAdView = (AdView)this.findViewById(R.id.adView);
      if (this.mAdView != null) {
         this.mAdView.setAdListener(this.mAdListener);
      }

      AdRequest.Builder builder = new AdRequest.Builder();
      if (this.mAdView != null) {
         this.mAdView.loadAd(builder.build());
      }

   }

   /**
    * Throws a NullPointerException if onCreate has not yet stored the activity through Companion.
    */
   private final void setOrientation() {
      Activity activity = Companion.getMActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      // Large tablets follow the sensor, everything else stays in portrait.
      this.setRequestedOrientation(AppUtil.INSTANCE.is10InchTablet(activity) ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   }

   /**
    * The fragment is created and given its arguments before configureActionBar runs, because
    * configureActionBar passes the search view to mFragment.
    */
   private final void setupView() {
      this.setContentView(R.layout.activity_other);
      this.mRoot = (LinearLayout)this.findViewById(R.id.root);
      this.mAdsRoot = (LinearLayout)this.findViewById(R.id.ads_root);
      Bundle arguments = new Bundle();
      this.mFragment = new SearchListFragment();
      arguments.putInt(Constants.INSTANCE.getLIST_TYPE(), ListType.CONSTANTS.getPlayListList());
      if (this.mFragment != null) {
         this.mFragment.setArguments(arguments);
      }

      this.configureActionBar();
      // commit only schedules the add, so the fragment's own views do not exist yet when this
      // method returns.
      this.getSupportFragmentManager().beginTransaction().add(R.id.content, this.mFragment, "SearchListFragment").commit();
   }

   private final void setAttributes() {
      WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
      // Resize the window when the soft keyboard is shown.
      attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
      // Writing the attributes back is what applies the changed input mode to the window.
      this.getWindow().setAttributes(attributes);
   }

   /**
    * getSupportActionBar is fetched again and null-checked before each setting.
    */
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

      ActionBar supportActionBar = this.getSupportActionBar();
      Activity activity = Companion.getMActivity();
      if (activity == null) {
         Intrinsics.throwNpe();
      }

      AppUtil.INSTANCE.setActionBarBg(supportActionBar, activity);
      View searchView = null;
      // On versions that are not supported, searchView stays null: the fragment gets no search
      // root and a null custom view is set.
      if (AndroidVersion.INSTANCE.isSupported()) {
         searchView = this.getLayoutInflater().inflate(R.layout.search_layout, null);
      }

      if (searchView != null) {
         if (this.mFragment != null) {
            this.mFragment.setSearchRoot(searchView);
         }
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setCustomView(searchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
      }

   }

   /**
    * Does nothing; onPause calls it only when the activity is finishing.
    */
   private final void applyWindowFlag() {
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      Intrinsics.checkParameterIsNotNull(newConfig, "newConfig");
      // Asks the ad container to lay out again for the new configuration before the superclass
      // handles the change.
      if (this.mAdsRoot != null) {
         this.mAdsRoot.requestLayout();
      }

      super.onConfigurationChanged(newConfig);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      this.mContext = this;
      // Must come before setOrientation and setupView, which read this reference back and throw if
      // it is null.
      Companion.setMActivity(this);
      if (this.mContext == null) {
         Intrinsics.throwNpe();
      }

      // The theme is set before super.onCreate and setContentView so that views inflated
      // afterwards use it.
      AppUtil.INSTANCE.setCurrentTheme(this.mContext);
      super.onCreate(savedInstanceState);
      this.setOrientation();
      this.setAttributes();
      this.setupView();
      if (this.mContext == null) {
         Intrinsics.throwNpe();
      }

      // When ads are off, setupAds never runs and mAdView stays null, so the pause, resume and
      // destroy calls skip it.
      if (AdsUtil.INSTANCE.shouldShowAds(this.mContext)) {
         this.setupAds();
      }

   }

   @Override
   protected void onDestroy() {
      if (this.mAdView != null) {
         this.mAdView.destroy();
      }

      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkParameterIsNotNull(item, "item");
      // Home finishes the activity, but the item is still passed to the superclass and its result
      // is returned.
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

      // The banner is paused while the activity is out of the foreground and resumed in onResume.
      if (this.mAdView != null) {
         this.mAdView.pause();
      }

      super.onPause();
   }

   @Override
   protected void onResume() {
      if (this.mAdView != null) {
         this.mAdView.resume();
      }

      super.onResume();
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The public static Companion field is built through this constructor, which only delegates
       * to the private one.
       */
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
