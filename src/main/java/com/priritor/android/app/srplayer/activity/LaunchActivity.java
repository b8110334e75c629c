/*
 * Routes each app start. After going fullscreen with the launch layout, onCreate either acts on a
 * push notification or continues a normal launch. A notification with a video URL opens
 * VideoPlayer on that URL, and one with an update version stores it in PreferenceStore and opens
 * the store listing; both paths then finish. A normal launch reads the stored version and either
 * shows a blocking update dialog or starts MajorActivity with CLEAR_TOP and finishes.
 */
package com.priritor.android.app.srplayer.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.firebase.notifications.MessagingService;
import com.priritor.android.app.srplayer.player.VideoPlayer;
import com.priritor.android.app.srplayer.util.VersionKt;
import com.priritor.android.app.srplayer.util2.AppUtil;
import com.priritor.android.app.srplayer.util2.PreferenceStore;

public final class LaunchActivity extends AppCompatActivity {

    private static final String TAG = "LaunchActivity";

    private void requestAppUpdate(String updateVersion) {
        // The dialog layout is inflated with no parent, and its message view gets the pending
        // version through the format string.
        final View view = getLayoutInflater().inflate(R.layout.dialog_request_app_update, null);
        TextView messageView = (TextView) view.findViewById(R.id.requestAppUpdateMsgTv);
        messageView.setText(getString(R.string.request_app_update_message, updateVersion));

        // The dialog can't be cancelled, so the user must choose: Update opens the store listing
        // and finishes without reaching home, while Remind later goes on to MajorActivity.
        new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(view)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    AppUtil.INSTANCE.openPlayStoreListing(this, this.getPackageName());
                    finish();
                })
                .setNegativeButton(R.string.remind_later, (dialog, which) -> launchHomeAndFinish())
                .setCancelable(false)
                .show();
    }

    private void launchHomeAndFinish() {
        Function1<Intent, Unit> homeConfigurer = HomeIntentConfigurer.INSTANCE;
        Intent i = new Intent(this, MajorActivity.class);
        homeConfigurer.invoke(i);
        startActivity(i);
        finish();
    }

    private boolean hasPushNotificationExtras() {
        return getIntent().hasExtra(MessagingService.Companion.getKeyVideoUrl()) ||
                getIntent().hasExtra(MessagingService.Companion.getKeyUpdateApp());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);

        if (hasPushNotificationExtras()) {
            // The video extra is checked first, so it wins when a notification carries both
            // extras; hasPushNotificationExtras ensures one of the two branches runs.
            if (getIntent().hasExtra(MessagingService.Companion.getKeyVideoUrl())) {
                Function1<Intent, Unit> videoConfigurer = VideoIntentConfigurer.INSTANCE;
                Intent i = new Intent(this, VideoPlayer.class);
                videoConfigurer.invoke(i);
                i.setData(Uri.parse(getIntent().getStringExtra(MessagingService.Companion.getKeyVideoUrl())));
                startActivity(i);
            } else if (getIntent().hasExtra(MessagingService.Companion.getKeyUpdateApp())) {
                // The version is saved under the same key read in the normal-launch branch, so
                // later plain launches run the update check.
                PreferenceStore.Companion.getInstance(this).putString(PreferenceStore.Companion.getKeyUpdateVersion(),
                        getIntent().getStringExtra(MessagingService.Companion.getKeyUpdateApp()));
                AppUtil.INSTANCE.openPlayStoreListing(this, "com.priritor.android.app.srplayer");
            }
            finish();
        } else {
            // With no version stored, the check receives "0.0.0". This activity never clears the
            // stored value, so the prompt can return on each plain launch while the check holds.
            String updateVersion = PreferenceStore.Companion.getInstance(this).getString(PreferenceStore.Companion.getKeyUpdateVersion(), "0.0.0");
            if (VersionKt.isLessThen("3.0.2", updateVersion)) {
                requestAppUpdate(updateVersion);
            } else {
                launchHomeAndFinish();
            }
        }

        super.onCreate(savedInstanceState);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final LaunchActivity.Companion companion = new LaunchActivity.Companion();
}
