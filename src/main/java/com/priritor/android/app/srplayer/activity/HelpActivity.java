/*
 * Shows the app's help screen. onCreate registers the activity in a static slot, applies the
 * current theme and inflates a dark or light layout to match. It then fills four help text views
 * from string resources, gives the toolbar an up arrow and a title, and logs a help-screen
 * analytics event. configureActionBar reads the static slot back through Companion, so the slot
 * must be set first. onDestroy clears the slot only while it still points to this activity, so a
 * newer help screen stays registered.
 */
package com.priritor.android.app.srplayer.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.firebase.analytics.Analytics;
import com.priritor.android.app.srplayer.util2.AppUtil;

public final class HelpActivity extends AppCompatActivity {

    private Context mContext;
    private Toolbar mToolBar;

    /**
     * Holds the most recently created HelpActivity. onCreate sets it, and onDestroy clears it
     * while it still holds that activity.
     */
    private static HelpActivity instance;

    public static final HelpActivity getInstance() {
        return instance;
    }

    public static final void setInstance(HelpActivity aInstance) {
        instance = aInstance;
    }

    public static final class Companion {
        private Companion() {
        }

        public final HelpActivity getMActivity() {
            return getInstance();
        }

        public final void setMActivity(HelpActivity activity) {
            setInstance(activity);
        }
    }

    public static final Companion companion = new Companion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mContext = this;
        // Must run before configureActionBar, which reads the activity back from this slot to set
        // the toolbar background.
        HelpActivity.companion.setMActivity(this);

        /******************************************
         *                                        *
         *          Apply current theme           *
         *                                        *
         *******************************************/

        AppUtil.INSTANCE.setCurrentTheme(mContext);

        // The theme is applied before the base onCreate and before setupView inflates any layout.
        super.onCreate(savedInstanceState);

        setupView();

        configureActionBar();

        Analytics.INSTANCE.logEvent(Analytics.EventNames.AnalyticsEvents.getHelpScreenEvent(), null);
    }

    private void setupView() {

        // Either layout must contain the four help text ids and R.id.toolbar, or the lookups
        // return null and setText or the toolbar setup fails.
        if(AppUtil.INSTANCE.isDarkThemeActive()){
            setContentView(R.layout.help_layout_dark);
        }else {
            setContentView(R.layout.help_layout_light);
        }

        ((TextView) findViewById(R.id.help_content_popup_resize_text)).setText(getString(R.string.help_popup_resize_content));

        ((TextView) findViewById(R.id.help_content_popup_scene_text)).setText(getString(R.string.help_scene_content));

        ((TextView) findViewById(R.id.help_content_delete_mode_text)).setText(getString(R.string.help_delete_mode_content));

        ((TextView) findViewById(R.id.help_content_online_bookmark_text)).setText(getString(R.string.help_online_bookmark_content));
    }

    private void applyAnimation() {}

    private void configureActionBar() {
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so each use is checked first.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBarTitle = getSupportActionBar();
        if(actionBarTitle != null) {
            actionBarTitle.setTitle(getString(R.string.menu_help));
        }

        AppUtil.INSTANCE.setActionBarBg(getSupportActionBar(), companion.getMActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow closes the help screen; the call still goes on to super,
            // whose result is returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        applyAnimation();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Identity check: if a newer HelpActivity has already registered, its entry is kept.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
