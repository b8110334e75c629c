package com.priritor.android.app.srplayer.activity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.ads.AdsUtil;
import com.priritor.android.app.srplayer.firebase.analytics.Analytics;
import com.priritor.android.app.srplayer.fragments.FolderListFragment;
import com.priritor.android.app.srplayer.fragments.PlayListItemFragment;
import com.priritor.android.app.srplayer.util2.AppUtil;
import com.priritor.android.app.srplayer.util2.Constants;
import com.priritor.android.app.srplayer.util2.ListType;
import com.priritor.android.app.srplayer.util2.PreferenceStore;
import com.priritor.android.app.srplayer.view.PlayerMainView;

public final class FolderListActivity extends AppCompatActivity {
    public static Activity mActivity;
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "FolderListActivity";
    private Toolbar mToolBar;
    private FolderListFragment folderListFragment;
    private PlayListItemFragment playListItemFragment;
    private int mListType;
    private String mBucketDisplayName;
    private String mPlaylistName;
    private int mBucketId = -1;
    private Context mContext;
    private Menu mMenu;
    private AdView mAdView;
    private LinearLayout mRoot;
    private LinearLayout mAdsRoot;
    private final AdListener mAdListener = new AdListener() {
        // Slides the ads container up into view unless it is already visible.
        @Override
        public void onAdLoaded() {
            if (mAdsRoot != null) {
                if (mAdsRoot == null || mAdsRoot.getVisibility() != View.VISIBLE) {
                    Float height = null;
                    if (mAdsRoot != null) {
                        height = (float)mAdsRoot.getHeight();
                    }
                    if (height == null) {
                        Intrinsics.throwNpe();
                    }
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);
                    translateAnimation.setDuration(PlayerMainView.Companion.getAnimationDuration());
                    if (mAdsRoot != null) {
                        mAdsRoot.setAnimation(translateAnimation);
                    }
                    translateAnimation.startNow();
                    if (mAdsRoot != null) {
                        mAdsRoot.setVisibility(View.VISIBLE);
                    }
                    if (mAdsRoot != null) {
                        mAdsRoot.requestLayout();
                    }
                    if (mRoot != null) {
                        mRoot.requestLayout();
                    }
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
            Analytics.INSTANCE.logEvent(Analytics.Events.INSTANCE.getAD_EVENT(), null);
        }
    };

    private final void sortBy(int which) {
        if (this.mContext == null) {
            Intrinsics.throwNpe();
        }
        PreferenceStore.Companion.getPreferences(this.mContext).putInt(PreferenceStore.Companion.getSortByKey(), which);
        this.invalidateOptionsMenu();
        if (this.folderListFragment != null) {
            this.folderListFragment.resetList();
        }
        if (this.folderListFragment != null) {
            this.folderListFragment.reloadList();
        }
    }
    
    private final void changeSortOrder(int sortOrder) {
        final Activity mActivity = FolderListActivity.Companion.getMActivity();
        if (mActivity == null) {
            Intrinsics.throwNpe();
        }
        PreferenceStore.Companion.getPreferences(mActivity).putInt(PreferenceStore.Companion.getSortOrderKey(), sortOrder);
        if (this.folderListFragment != null) {
            this.folderListFragment.reloadList();
        }
    }
    
    private final void setupAds() {
        this.mAdView = (AdView)this.findViewById(R.id.adView);
        if (this.mAdView != null) {
            this.mAdView.setAdListener(this.mAdListener);
        }
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (this.mAdView != null) {
            this.mAdView.loadAd(builder.build());
        }
    }
    
    private final void setupView() {
        this.setContentView(R.layout.activity_other);
        this.configureActionBar();
        this.mRoot = (LinearLayout)this.findViewById(R.id.root);
        this.mAdsRoot = (LinearLayout)this.findViewById(R.id.ads_root);
        final Bundle bundle = new Bundle();
        if (AppUtil.INSTANCE.isUserPlaylist(this.mPlaylistName)) {
            this.playListItemFragment = new PlayListItemFragment();
            bundle.putString(Constants.INSTANCE.getPLAYLIST_NAME(), this.mPlaylistName);
            if (this.playListItemFragment != null) {
                this.playListItemFragment.setArguments(bundle);
            }
            this.getSupportFragmentManager().beginTransaction().add(R.id.content, this.playListItemFragment, this.mBucketDisplayName).commit();
        }
        else {
            this.folderListFragment = new FolderListFragment();
            bundle.putInt(Constants.INSTANCE.getLIST_TYPE(), this.mListType);
            bundle.putInt(Constants.INSTANCE.getBUCKET_ID(), this.mBucketId);
            bundle.putString(Constants.INSTANCE.getBUCKET_NAME(), this.mBucketDisplayName);
            bundle.putString(Constants.INSTANCE.getPLAYLIST_NAME(), this.mPlaylistName);
            if (this.folderListFragment != null) {
                this.folderListFragment.setArguments(bundle);
            }
            this.getSupportFragmentManager().beginTransaction().add(R.id.content, this.folderListFragment, this.mBucketDisplayName).commit();
        }
    }
    
    private final void configureActionBar() {
        this.mToolBar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.mToolBar);
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final ActionBar actionBar2 = this.getSupportActionBar();
        final Activity mActivity = FolderListActivity.Companion.getMActivity();
        if (mActivity == null) {
            Intrinsics.throwNpe();
        }
        AppUtil.INSTANCE.setActionBarBg(actionBar2, mActivity);
    }
    
    private final void applyRotationAnimation() {
    }
    
    private final void applySlideAnimation() {
    }
    
    public final PlayListItemFragment getPlayListItemFragment() {
        return this.playListItemFragment;
    }
    
    public final FolderListFragment getFolderListFragment() {
        return this.folderListFragment;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.applyRotationAnimation();
    }
    
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        if (this.mAdsRoot != null) {
            this.mAdsRoot.requestLayout();
        }
        super.onConfigurationChanged(configuration);
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        this.mContext = this;
        FolderListActivity.Companion.setMActivity(this);
        if (this.mContext == null) {
            Intrinsics.throwNpe();
        }
        AppUtil.INSTANCE.setCurrentTheme(this.mContext);
        super.onCreate(bundle);
        final Intent intent = this.getIntent();
        final Bundle extras = intent.getExtras();
        Integer value;
        if (extras != null) {
            value = extras.getInt(Constants.INSTANCE.getBUCKET_ID(), -1);
        }
        else {
            value = null;
        }
        if (value == null) {
            Intrinsics.throwNpe();
        }
        this.mBucketId = value;
        final Intent intent2 = this.getIntent();
        final Bundle extras2 = intent2.getExtras();
        String mBucketDisplayName;
        if (extras2 != null) {
            mBucketDisplayName = extras2.getString(Constants.INSTANCE.getBUCKET_NAME());
        }
        else {
            mBucketDisplayName = null;
        }
        this.mBucketDisplayName = mBucketDisplayName;
        final Intent intent3 = this.getIntent();
        final Bundle extras3 = intent3.getExtras();
        String mPlaylistName;
        if (extras3 != null) {
            mPlaylistName = extras3.getString(Constants.INSTANCE.getPLAYLIST_NAME());
        }
        else {
            mPlaylistName = null;
        }
        this.mPlaylistName = mPlaylistName;
        if (this.mBucketId != -1) {
            this.mListType = ListType.CONSTANTS.getFolderList();
        }
        else {
            if (this.mPlaylistName != null) {
                this.mListType = ListType.CONSTANTS.getSelect();
            }
        }
        if (this.mBucketId != -1 || this.mPlaylistName != null) {
            this.setupView();
            if (this.getSupportActionBar() != null) {
                if (this.mBucketId != -1 && this.mBucketDisplayName != null) {
                    final ActionBar actionBar = this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(this.mBucketDisplayName);
                    }
                }
                else if (this.mPlaylistName != null) {
                    final ActionBar actionBar2 = this.getSupportActionBar();
                    if (actionBar2 != null) {
                        actionBar2.setTitle(this.mPlaylistName);
                    }
                }
            }
            if (this.mContext == null) {
                Intrinsics.throwNpe();
            }
            if (AdsUtil.INSTANCE.shouldShowAds(this.mContext)) {
                this.setupAds();
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (menu != null) {
            menu.clear();
        }
        this.getMenuInflater().inflate(R.menu.folderlist_menu, menu);
        this.mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        if (this.mAdView != null) {
            this.mAdView.destroy();
        }
        if (FolderListActivity.Companion.getMActivity() == this) {
            FolderListActivity.Companion.setMActivity(null);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_sort_order_des: {
                this.changeSortOrder(Constants.INSTANCE.getSORT_ORDER_DES());
                break;
            }
            case R.id.action_sort_order_asc: {
                this.changeSortOrder(Constants.INSTANCE.getSORT_ORDER_ASC());
                break;
            }
            case R.id.action_sortbytype: {
                this.sortBy(Constants.INSTANCE.getSORTBY_TYPE());
                break;
            }
            case R.id.action_sortbytitle: {
                this.sortBy(Constants.INSTANCE.getSORTBY_NAME());
                break;
            }
            case R.id.action_sortbydate: {
                this.sortBy(Constants.INSTANCE.getSORTBY_DATE());
                break;
            }
            case R.id.action_sortby: {
                if (this.mContext == null) {
                    Intrinsics.throwNpe();
                }
                final int sortByValue = PreferenceStore.Companion.getPreferences(this.mContext).getInt(PreferenceStore.Companion.getSortByKey(), Constants.INSTANCE.getSORTBY_NAME());
                if (sortByValue == Constants.INSTANCE.getSORTBY_NAME()) {
                    if (this.mMenu != null) {
                        final MenuItem item = this.mMenu.findItem(R.id.action_sortbytitle);
                        if (item != null) {
                            item.setChecked(true);
                        }
                    }
                }
                else if (sortByValue == Constants.INSTANCE.getSORTBY_DATE()) {
                    if (this.mMenu != null) {
                        final MenuItem item2 = this.mMenu.findItem(R.id.action_sortbydate);
                        if (item2 != null) {
                            item2.setChecked(true);
                        }
                    }
                }
                else if (sortByValue == Constants.INSTANCE.getSORTBY_SIZE()) {
                    if (this.mMenu != null) {
                        final MenuItem item3 = this.mMenu.findItem(R.id.action_sortbysize);
                        if (item3 != null) {
                            item3.setChecked(true);
                        }
                    }
                }
                else if (sortByValue == Constants.INSTANCE.getSORTBY_TYPE()) {
                    if (this.mMenu != null) {
                        final MenuItem item4 = this.mMenu.findItem(R.id.action_sortbytype);
                        if (item4 != null) {
                            item4.setChecked(true);
                        }
                    }
                }
                else {
                    if (this.mMenu != null) {
                        final MenuItem item5 = this.mMenu.findItem(R.id.action_sortbytitle);
                        if (item5 != null) {
                            item5.setChecked(true);
                        }
                    }
                }
                break;
            }
            case R.id.action_sortorder: {
                if (this.mContext == null) {
                    Intrinsics.throwNpe();
                }
                final int sortOrder = PreferenceStore.Companion.getPreferences(this.mContext).getInt(PreferenceStore.Companion.getSortOrderKey(), Constants.INSTANCE.getSORT_ORDER_ASC());
                if (sortOrder == Constants.INSTANCE.getSORT_ORDER_ASC()) {
                    if (this.mMenu != null) {
                        final MenuItem item6 = this.mMenu.findItem(R.id.action_sort_order_asc);
                        if (item6 != null) {
                            item6.setChecked(true);
                        }
                    }
                }
                else if (sortOrder == Constants.INSTANCE.getSORT_ORDER_DES()) {
                    if (this.mMenu != null) {
                        final MenuItem item7 = this.mMenu.findItem(R.id.action_sort_order_des);
                        if (item7 != null) {
                            item7.setChecked(true);
                        }
                    }
                }
                else {
                    if (this.mMenu != null) {
                        final MenuItem item8 = this.mMenu.findItem(R.id.action_sort_order_asc);
                        if (item8 != null) {
                            item8.setChecked(true);
                        }
                    }
                }
                break;
            }
            case R.id.action_sortbysize: {
                this.sortBy(Constants.INSTANCE.getSORTBY_SIZE());
                break;
            }
            case R.id.action_search: {
                this.startActivity(new Intent(this.mContext, SearchActivity.class));
                this.applySlideAnimation();
                break;
            }
            case R.id.action_help: {
                this.startActivity(new Intent(this.mContext, HelpActivity.class));
                this.applyRotationAnimation();
                break;
            }
            case android.R.id.home: {
                this.finish();
                this.applyRotationAnimation();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    protected void onPause() {
        FolderListFragment.Companion.setActive(false);
        if (this.mAdView != null) {
            this.mAdView.pause();
        }
        super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        boolean onPrepareOptionsMenu = false;
        if (menu != null) {
            menu.setGroupVisible(R.id.folderlist_options, true);
            if (this.mMenu != null) {
                final MenuItem item = this.mMenu.findItem(R.id.action_sortby);
                if (item != null) {
                    item.setVisible(this.mListType == ListType.CONSTANTS.getFolderList());
                }
            }
            this.mMenu = menu;
            onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        }
        return onPrepareOptionsMenu;
    }
    
    @Override
    protected void onResume() {
        if (this.mAdView != null) {
            this.mAdView.resume();
        }
        super.onResume();
    }
    
    public static final class Companion
    {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
        
        public final Activity getMActivity() {
            return FolderListActivity.mActivity;
        }
        
        public final void setMActivity(final Activity activity) {
            FolderListActivity.mActivity = activity;
        }
    }
}
