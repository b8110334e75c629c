/*
 * Plays one video at a time in a full-screen activity. onCreate builds the overlay views and their
 * controllers, then openFromIntent resolves the source uri, its scheme type and the list it came
 * from into a shared PlayerServiceUtil. After that, startVideo creates a MediaPlayer and prepares
 * it asynchronously. When onPrepared fires, the video seeks to its resume position and starts, and
 * a 200 ms PlayerTask may begin to drive subtitles and scene ends. Most MediaPlayerControl methods
 * check the prepared flag before touching the MediaPlayer, so views can query it between videos.
 * Positions go to DBHandler on pause, before a video change and before settings open.
 */
package com.priritor.android.app.srplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.priritor.android.app.srplayer.R;
import com.priritor.android.app.srplayer.activity.SettingsActivity;
import com.priritor.android.app.srplayer.ads.AdsUtil;
import com.priritor.android.app.srplayer.ads.interstitial.InterstitialController;
import com.priritor.android.app.srplayer.ads.remove.IAPController;
import com.priritor.android.app.srplayer.scheme.UriConstants;
import com.priritor.android.app.srplayer.scheme.VideoSchemeType;
import com.priritor.android.app.srplayer.util.DBHandler;
import com.priritor.android.app.srplayer.util2.AppUtil;
import com.priritor.android.app.srplayer.util2.Constants;
import com.priritor.android.app.srplayer.util2.LicenseChecker;
import com.priritor.android.app.srplayer.util2.ListType;
import com.priritor.android.app.srplayer.util2.PlayerPreferences;
import com.priritor.android.app.srplayer.util2.PlayerServiceUtil;
import com.priritor.android.app.srplayer.util2.PreferenceStore;
import com.priritor.android.app.srplayer.util2.SubtitleController;
import com.priritor.android.app.srplayer.util2.TrackInfoUtil;
import com.priritor.android.app.srplayer.view.CustomSurfaceView;
import com.priritor.android.app.srplayer.view.PlayerAdsView;
import com.priritor.android.app.srplayer.view.PlayerBrightnessVolumeView;
import com.priritor.android.app.srplayer.view.PlayerCentralController;
import com.priritor.android.app.srplayer.view.PlayerFloatingListView;
import com.priritor.android.app.srplayer.view.PlayerLoadingView;
import com.priritor.android.app.srplayer.view.PlayerLockView;
import com.priritor.android.app.srplayer.view.PlayerMainView;
import com.priritor.android.app.srplayer.view.PlayerMediaController;
import com.priritor.android.app.srplayer.view.PlayerTitleController;
import com.priritor.android.app.srplayer.view.PlayerVideoAdsView;
import com.priritor.android.app.srplayer.view.SubtitleView;

import java.io.File;
import java.io.IOException;

/**
 * The full-screen player. It plays one video at a time through android.media.MediaPlayer on the
 * CustomSurfaceView of its layout and is the MediaPlayerControl of its controllers. The video comes
 * from the intent's data uri (another app, a pushed URL) or, when started from the app's own lists,
 * from the FILE_PATH extra, with the list it came from in the other extras.
 */
public final class VideoPlayer extends AppCompatActivity implements PlayerMediaController.MediaPlayerControl,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener, SurfaceHolder.Callback {

    /**
     * One shared instance that hands out the three scale-mode constants through getters.
     */
    public static final Companion Companion = new Companion();
    /**
     * Scale modes: only FIT and STRETCH are reached by toggleFullScreen, and scaleMode starts at
     * FIT.
     */
    private static final int SCALE_ORIGINAL = 0;
    private static final int SCALE_FIT = 1;
    private static final int SCALE_STRETCH = 2;
    /** The running player, if any. */
    public static Activity instance;
    public static boolean isOpenList;
    /** Seconds the central controller jumps back and forward. */
    public static int seekStep = 10;
    /**
     * Set in openFromIntent; static, so it describes the source of the most recently opened
     * player.
     */
    private static boolean localPlayback;

    /** The source plays from a file or a content uri of this device rather than from the network. */
    public static boolean isLocalPlayback() {
        return localPlayback;
    }

    /** Every source this player takes can be played by AudioPlayService as well. */
    public static boolean isBackgroundAllowed() {
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public int getScaleOriginal() {
            return SCALE_ORIGINAL;
        }

        public int getScaleFit() {
            return SCALE_FIT;
        }

        public int getScaleStretch() {
            return SCALE_STRETCH;
        }
    }

    /** Browser mode: the video was picked in the app's own lists, not handed over by another app. */
    public static final class PlayerMode {
        /**
         * Written by openFromIntent: true exactly when the intent carried no data uri.
         */
        private static boolean browserMode;

        public static boolean isBrowserMode() {
            return browserMode;
        }
    }

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    /** What PlayerServiceUtil switches videos with. */
    public final class MediaHelper {
        /**
         * Clearing prepared makes getDuration and getCurrentPosition return 0 and isPlaying false
         * until the next onPrepared; the MediaPlayer object itself is kept.
         */
        public void reset() {
            if (player != null) {
                player.reset();
            }
            prepared = false;
        }

        public void setEnabled(boolean enabled) {
            mediaController.setEnabled(enabled);
        }

        /**
         * Nulling the field makes setVolume and the surface callbacks skip the player; prepared is
         * not cleared here, which releasePlayer does after calling this.
         */
        public void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }

        /** True when the path can be played: a network address, or a file that exists. */
        public Boolean load(String path) {
            // A path starting with "/" must exist on disk; any other non-null string, such as a
            // content or rtsp uri, passes unchecked. A null path gives false.
            return path != null && (!path.startsWith("/") || new File(path).exists());
        }
    }

    /** The periodic work of the playing video; cancelled when the video changes. */
    public final class PlayerTask implements Runnable {
        /**
         * Drops any pending run so the task of the previous video stops rescheduling itself; with
         * nothing posted this does nothing.
         */
        public void cancel() {
            handler.removeCallbacks(this);
        }

        /** Keeps the subtitle line in step with playback; at the end of a scene the next scene plays. */
        @Override
        public void run() {
            // Uses the same getSubSceneSeekPosition conversion of the current position as
            // savePlaybackState.
            subtitleController.showSubtitleAt(playerServiceUtil.getSubSceneSeekPosition(getCurrentPosition()));
            // In scene mode getDuration and getCurrentPosition are both scene-relative, so this
            // fires once the scene's length is reached, up to one 200 ms tick late.
            if (schemeType.isSubScene() && getCurrentPosition() >= getDuration()) {
                playerServiceUtil.moveNextPrevious(PlayerServiceUtil.PlayDirection.NEXT);
            }
            // The task reposts itself every 200 ms until cancel; the handler was created on the
            // main thread, so runs happen there.
            handler.postDelayed(this, 200);
        }
    }

    public PlayerMediaController mediaController;
    /**
     * Created with the activity on the main thread; PlayerTask is posted here.
     */
    private final Handler handler = new Handler();
    private final MediaHelper mediaHelper = new MediaHelper();
    private final PlayerTask playerTask = new PlayerTask();
    private final IAPController iapController = new IAPController();
    private RelativeLayout playerLayout;
    private CustomSurfaceView surfaceView;
    private PlayerMainView mainView;
    private PlayerTitleController titleController;
    private PlayerCentralController centralController;
    private PlayerFloatingListView floatingListView;
    private PlayerLockView lockView;
    private PlayerLoadingView loadingView;
    private SubtitleView subtitleView;
    private PlayerBrightnessVolumeView brightnessVolumeView;
    private PlayerAdsView adsView;
    private PlayerVideoAdsView videoAdsView;
    private PlayerServiceUtil playerServiceUtil;
    private SubtitleController subtitleController;
    private VideoSchemeType schemeType;
    private OnContentCompleteListener contentCompleteListener;
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    /**
     * True only from onPrepared until reset, stop, releasePlayer or prepareNextVideo.
     */
    private boolean prepared;
    /**
     * Result of MediaHelper.load for the current path; startVideo closes the activity when it is
     * false.
     */
    private boolean mediaLoaded;
    private boolean adShowing;
    private boolean hasMultiAudio;
    private TrackInfoUtil.Tracks audioTracks;
    /**
     * Copied from PlayerServiceUtil in prepareNextVideo; onPrepared seeks to it only when it lies
     * strictly between 0 and the duration.
     */
    private int resumePosition;
    /**
     * Last value from onBufferingUpdate; getBufferPercentage ignores it for local sources.
     */
    private int bufferPercentage;
    private int scaleMode = SCALE_FIT;
    private int curSubSceneId = -1;
    private int schemeSceneId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first so other code can reach the running player while the views are built.
        instance = this;
        setContentView(R.layout.video_player);
        playerLayout = findViewById(R.id.player_root);
        surfaceView = findViewById(R.id.surface_view);
        videoAdsView = findViewById(R.id.video_ads_view);
        // The surface may be created before or after the MediaPlayer; surfaceCreated stores the
        // holder so startVideo can attach it later.
        surfaceView.getHolder().addCallback(this);
        AppUtil.INSTANCE.setDeviceVolumeMaxLevel(this);
        if (AppUtil.INSTANCE.hasSoftNavigation(this)) {
            AppUtil.INSTANCE.setPortraitNavigationBarHeight(AppUtil.INSTANCE.getNavigationBarHeightPortrait(this));
            AppUtil.INSTANCE.setLandscapNavigationBarHeight(AppUtil.INSTANCE.getNavigationBarHeightLandscape(this));
        }

        mainView = new PlayerMainView(this);
        playerLayout.addView(mainView);
        // Created before the central controller and SubtitleView, because both take it in their
        // constructors.
        mediaController = new PlayerMediaController(this);
        titleController = new PlayerTitleController(this);
        centralController = new PlayerCentralController(this, mediaController);
        floatingListView = new PlayerFloatingListView(this);
        lockView = new PlayerLockView(this);
        mainView.addView(lockView);
        loadingView = new PlayerLoadingView(this);
        // The loading view is centred inside mainView at its own size.
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centered.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainView.addView(loadingView, centered);
        brightnessVolumeView = new PlayerBrightnessVolumeView(this);
        mainView.addView(brightnessVolumeView);
        subtitleView = new SubtitleView(this, mediaController);
        // Ad views and the interstitial exist only when ads should show, so getAdsView returns
        // null otherwise.
        if (AdsUtil.INSTANCE.shouldShowAds(this)) {
            adsView = new PlayerAdsView(this, mediaController, titleController);
            InterstitialController.Companion.init(this);
            InterstitialController.Companion.loadAd();
            if (AppUtil.INSTANCE.isTimeForAdsPlayerLaunch(this)) {
                InterstitialController.Companion.showAd();
            }
        }
        // Runs once every view above exists, since mainView keeps references to all of them.
        mainView.setReferences(surfaceView, mediaController, titleController, centralController, lockView, subtitleView,
                loadingView, floatingListView, brightnessVolumeView);
        mediaController.setControllerCallback(this);
        // The first listener steps NEXT and the second PREV, and both go through playNextPrevious.
        mediaController.setPrevNextListeners(v -> playNextPrevious(PlayerServiceUtil.PlayDirection.NEXT),
                v -> playNextPrevious(PlayerServiceUtil.PlayDirection.PREV));

        // openFromIntent returns false when no usable path is found or the file is missing;
        // returning at once skips startVideo and the purchase setup.
        if (!openFromIntent(getIntent())) {
            finish();
            return;
        }
        // Layout and view order are settled before the first video starts.
        mainView.onGlobalLayout();
        mainView.setViewOrder();
        mainView.requestFocus();
        startVideo();
        iapController.init(this);
        iapController.setPurchaseStatusListener((purchaseStatus, shouldClosePlayer) -> {
            // Only these two statuses store the ad-free flag; shouldClosePlayer is not used.
            if (purchaseStatus == IAPController.PurchaseStatus.ALREADY_PURCHASED || purchaseStatus == IAPController.PurchaseStatus.PURCHASE_SUCCESSFUL) {
                PreferenceStore.Companion.getInstance(this).putBoolean(LicenseChecker.INSTANCE.getKEY_AD_FREE_PURCHASED(), true);
            }
        });
        iapController.startAndLoadInventory();
    }

    /** Next and previous step through the scenes while a scene plays, else through the list's files. */
    private void playNextPrevious(PlayerServiceUtil.PlayDirection direction) {
        if (schemeType.isSubScene()) {
            playerServiceUtil.moveNextPrevious(direction);
        } else {
            playerServiceUtil.playNextPreviousVideo(direction);
        }
    }

    /** Reads the video, its scheme, the list it came from and where to resume from the intent. */
    private boolean openFromIntent(Intent intent) {
        Uri uri = intent.getData();
        PlayerMode.browserMode = uri == null;
        if (uri == null) {
            // The FILE_PATH extra comes first, then AppUtil's current playing path; if both are
            // empty the player cannot open.
            String path = intent.getStringExtra(Constants.INSTANCE.getFILE_PATH());
            if (path == null || path.isEmpty()) {
                path = AppUtil.INSTANCE.getMCurrPlayingPath();
            }
            if (path == null || path.isEmpty()) {
                return false;
            }
            // Absolute paths get the uri prefix; anything else is parsed as a uri as it stands.
            uri = path.startsWith("/") ? Uri.parse(UriConstants.INSTANCE.getUriPrefix() + path) : Uri.parse(path);
        }
        String scheme = uri.getScheme();
        // A uri with no scheme counts as local, like file and content.
        localPlayback = scheme == null || "file".equals(scheme) || "content".equals(scheme);
        schemeType = new VideoSchemeType();
        // A scene (start and end times) plays as the scene list of its video.
        int type = intent.getIntExtra(Constants.INSTANCE.getKEY_SCHEME_TYPE(), intent.hasExtra(Constants.INSTANCE.getKEY_END_TIME())
                ? VideoSchemeType.getSubSceneListType() : VideoSchemeType.getUnknownType());
        // An explicit scheme-type extra wins; otherwise it is inferred from the scheme. For
        // example, an https stream becomes the HLS type, while file, a null scheme and anything
        // else not listed become file-internal.
        if (type == VideoSchemeType.getUnknownType()) {
            if ("content".equals(scheme)) {
                type = VideoSchemeType.getContentInternalType();
            } else if ("rtsp".equals(scheme)) {
                type = VideoSchemeType.getRtspType();
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                type = VideoSchemeType.getHlsType();
            } else {
                type = VideoSchemeType.getFileInternalType();
            }
        }
        schemeType.setSchemeType(type);

        // The instance is fetched with the scheme type just set, so the scheme must be decided
        // before this call.
        playerServiceUtil = PlayerServiceUtil.Companion.getInstanceForServices(this, schemeType);
        playerServiceUtil.setReferences(mainView, mediaController, titleController);
        playerServiceUtil.setPlayingFileInfo(uri);
        // A missing LIST_TYPE extra gives -1; the second value is always -1L here.
        ListType listType = new ListType(intent.getIntExtra(Constants.INSTANCE.getLIST_TYPE(), -1), -1L);
        int bucketId = intent.getIntExtra(Constants.INSTANCE.getBUCKET_ID(), 0);
        String search = intent.getStringExtra(Constants.INSTANCE.getSEARCH_KEY());
        String playlistName = intent.getStringExtra(Constants.INSTANCE.getPLAYLIST_NAME());
        playerServiceUtil.setPlaylistInfo(playlistName, listType, bucketId, search);
        // The video id for scenes is set before the play list is built on the next call; without
        // the extra the current id is kept.
        if (schemeType.isSubScene()) {
            playerServiceUtil.setCurVideoId(intent.getLongExtra(Constants.INSTANCE.getKEY_VIDEO_ID(), playerServiceUtil.getCurVideoId()));
        }
        playerServiceUtil.createPlayArrayList(listType, bucketId, search, playlistName);
        if (schemeType.isSubScene()) {
            // Without the extra, the first scene (position 0) plays.
            playerServiceUtil.playSubSceneAtPosition(intent.getIntExtra(Constants.INSTANCE.getKEY_SUB_SCENE_POS(), 0));
        }
        floatingListView.setPlaylistInfo(playlistName, listType, bucketId, search);
        // The subtitle controller is created only here. prepareNextVideo below uses it, and
        // releasePlayer checks it for null when this point was never reached.
        subtitleController = new SubtitleController(this, playerServiceUtil);
        subtitleController.setSubtitleView(subtitleView);

        // -1 means no position was handed over, and only then is the database asked, if resume is
        // on. An extra of 0 skips the lookup, and onPrepared does not seek for 0.
        int position = intent.getIntExtra(Constants.INSTANCE.getRESUME_POSITION(), -1);
        if (position < 0 && isResumeOn()) {
            // The stored position is narrowed from long to int.
            position = (int) DBHandler.Companion.getInstance(this).getResumeByPath(playerServiceUtil.getCurPlayingPath());
        }
        playerServiceUtil.setResumePosition(position);
        setMediaLoaded(mediaHelper.load(playerServiceUtil.getCurPlayingPath()));
        prepareNextVideo();
        return mediaLoaded;
    }

    private boolean isResumeOn() {
        // Resume is on unless the setting was turned off.
        return PlayerPreferences.Companion.getInstance(this).getBoolean(SettingsActivity.Companion.getResumeKey(), true);
    }

    // ------------------------------------------------------------------ the playing video

    /** Resets what belongs to one video before the next one starts. */
    public void prepareNextVideo() {
        // Clears the state of the previous video: prepared, multi-audio and the resolution stay
        // unset until the new video's callbacks refill them.
        prepared = false;
        hasMultiAudio = false;
        AppUtil.INSTANCE.setVideoResolution(null);
        resumePosition = playerServiceUtil.getResumePosition();
        // The periodic task is cancelled before the subtitles are stopped, so no tick runs against
        // a cleared subtitle.
        playerTask.cancel();
        subtitleController.stopSubtitle();
        subtitleController.clearSubtitle();
        // The subtitle file is looked up from the new current path.
        subtitleController.setSubtitleFile(playerServiceUtil.getCurPlayingPath());
    }

    /** Opens the current path of the playlist and prepares it; playback starts once prepared. */
    public void startVideo() {
        if (!mediaLoaded) {
            finish();
            return;
        }
        String path = playerServiceUtil.getCurPlayingPath();
        mainView.showLoadingView();
        // Every listener is this activity; playback starts in onPrepared, not here.
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            // Absolute paths are handed to MediaPlayer directly, and other strings as uris with
            // this context.
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                player.setDataSource(this, Uri.parse(path));
            }
            // The surface may not exist yet; surfaceCreated attaches it when it appears.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            // Returns at once; onPrepared or onError follows.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            finish();
        }
        mediaController.setEnabled(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mainView.hideLoadingView();
        // Audio tracks are read right after preparation; more than one enables track choice.
        audioTracks = TrackInfoUtil.INSTANCE.tracksOf(mp, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        hasMultiAudio = audioTracks.getSize() > 1;
        // A 90000 ms resume point in a 60000 ms video is ignored, as is 0.
        if (resumePosition > 0 && resumePosition < mp.getDuration()) {
            mp.seekTo(resumePosition);
        }
        // Clears the shared pause reasons before starting, as startPlayback does.
        PlayerServiceUtil.Companion.getPauseSet().clear();
        start();
        // External subtitles follow the stored on/off choice, which defaults to on.
        if (subtitleController.hasOutBandSubtitle()) {
            subtitleController.setSubtitleActive(PreferenceStore.PlayerPreferences.getInstance(this)
                    .getBoolean(PreferenceStore.PlayerPreferences.getSubtitleActiveKey(), true));
        }
        // The periodic task runs only when there are external subtitles to time or scene ends to
        // detect.
        if (subtitleController.hasOutBandSubtitle() || schemeType.isSubScene()) {
            handler.post(playerTask);
        }
        mainView.setBrightnessVolume();
        mainView.showController(PlayerMainView.defaultTimeout, true);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stores the size for other code and lays the surface out again for the new size.
        AppUtil.INSTANCE.setVideoResolution(new VideoResolution(width, height));
        surfaceView.requestLayout();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener is optional and set by ad code through setOnContentCompleteListener.
        if (contentCompleteListener != null) {
            contentCompleteListener.onContentComplete();
        }
        // The play button is refreshed and the controls shown without auto-hide after the video
        // ends.
        mediaController.updatePausePlay();
        mainView.showController(PlayerMainView.defaultTimeout, false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error closes the player; returning true marks it handled, so MediaPlayer
        // does not then call onCompletion.
        finish();
        return true;
    }

    public void setMediaLoaded(boolean loaded) {
        mediaLoaded = loaded;
    }

    /** Saves where the outgoing video was left before PlayerServiceUtil moves to another. */
    public void onBeforeVideoChange() {
        savePlaybackState();
    }

    /** Saves the position of the current video, so it resumes there next time. */
    public void savePlaybackState() {
        // Nothing is saved before preparation, when the position would read as 0.
        if (prepared && player != null) {
            DBHandler.Companion.getInstance(this).saveResumePosition(playerServiceUtil.getCurPlayingPath(),
                    playerServiceUtil.getSubSceneSeekPosition(getCurrentPosition()));
        }
    }

    public void releasePlayer() {
        playerTask.cancel();
        // Null when onCreate ended before openFromIntent created the controller.
        if (subtitleController != null) {
            subtitleController.stopSubtitle();
        }
        mediaHelper.release();
        prepared = false;
    }

    /** Deletes the playing file and its MediaStore row, then closes the player. */
    public void deleteCurrentVideo() {
        // The path is read from PlayerServiceUtil and playback is released before the file and its
        // row are deleted.
        String path = playerServiceUtil.getCurPlayingPath();
        releasePlayer();
        DBHandler db = DBHandler.Companion.getInstance(this);
        db.deleteVideoById(db.getIdByPath(path));
        finish();
    }

    // ------------------------------------------------------------------ MediaPlayerControl

    /** A scene's length; seekTo still takes a position in the file. */
    @Override
    public int getDuration() {
        // 0 until prepared; in scene mode the scene's length comes from PlayerServiceUtil.
        return !prepared ? 0 : schemeType.isSubScene() ? playerServiceUtil.getSubSceneDuration() : player.getDuration();
    }

    /** The position within the scene when a scene plays. */
    @Override
    public int getCurrentPosition() {
        // 0 until prepared; in scene mode PlayerServiceUtil maps the file position to the scene.
        return !prepared ? 0 : schemeType.isSubScene() ? playerServiceUtil.getSubSceneInfoAtPos(player.getCurrentPosition()) : player.getCurrentPosition();
    }

    @Override
    public void setVolume(float level) {
        // The player is null after release, and the level applies to both channels.
        if (player != null) {
            player.setVolume(level, level);
        }
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            player.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        // MediaPlayer is asked only once prepared.
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Local sources report 100, so the bar shows them as fully buffered.
        return localPlayback ? 100 : bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public void pause(boolean isAdShow) {
        // The ad flag is recorded even when nothing is playing, and the button is refreshed either
        // way.
        adShowing = isAdShow;
        if (isPlaying()) {
            player.pause();
        }
        mediaController.updatePausePlay();
    }

    @Override
    public void start() {
        // Starting clears the ad flag; before preparation only the button is refreshed.
        if (prepared) {
            adShowing = false;
            player.start();
        }
        mediaController.updatePausePlay();
    }

    @Override
    public void stop() {
        // Clearing prepared makes the position getters return 0 until the next onPrepared.
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    /** Full screen stretches the video over the screen; otherwise it fits with its aspect ratio. */
    @Override
    public boolean isFullScreen() {
        return scaleMode == SCALE_STRETCH;
    }

    @Override
    public void toggleFullScreen() {
        // Switches between FIT and STRETCH, then re-lays out the surface to apply it.
        scaleMode = isFullScreen() ? SCALE_FIT : SCALE_STRETCH;
        surfaceView.requestLayout();
    }

    @Override
    public boolean isAdShowing() {
        return adShowing;
    }

    @Override
    public void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    /** Plays again whatever paused it. */
    public void startPlayback() {
        // Clears every pause reason before starting, so no earlier pause holds playback back.
        PlayerServiceUtil.Companion.getPauseSet().clear();
        start();
    }

    public int getScaleMode() {
        return scaleMode;
    }

    // ------------------------------------------------------------------ gestures, levels, system UI

    /** Brightness of this window, 1..100. */
    public void setBrightness(int level) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, level 50 gives a window brightness of 0.5.
        params.screenBrightness = level / 100f;
        getWindow().setAttributes(params);
    }

    /** The music stream's volume, 0..AppUtil.deviceVolumeMaxLevel. */
    public void setVolume(int level) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    }

    /** Swipes drive brightness and volume except while a video ad covers the player. */
    public boolean isGestureEnabled() {
        // Without a video-ad view, gestures are always on.
        return videoAdsView == null || !videoAdsView.getIsAdDisplayed();
    }

    public boolean canShowSubtitle() {
        // Subtitles need both gestures enabled and the subtitle setting, which defaults to on.
        return isGestureEnabled() && PreferenceStore.Companion.getInstance(this).getBoolean(SettingsActivity.Companion.getSubtitleEnabled(), true);
    }

    public void updateSystemUi(boolean show) {
        if (show) {
            updateSystemUiForShow();
        } else {
            updateSystemUiForHide();
        }
    }

    public void updateSystemUiForShow() {
        getWindow().getDecorView().setSystemUiVisibility(AppUtil.INSTANCE.getCombinedSystemUIFlagForNavBarHiding());
    }

    public void updateSystemUiForHide() {
        getWindow().getDecorView().setSystemUiVisibility(AppUtil.INSTANCE.getCombinedSystemUIFlagForNavBarHiding()
                | AppUtil.INSTANCE.getCombinedSystemUIFlagForNavBarShowing());
    }

    public void applyImmersiveMode() {
        updateSystemUiForHide();
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // Adds or clears the window's fullscreen flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // ------------------------------------------------------------------ ads, scenes, VR, settings

    /** Pauses the content for a video ad. */
    public void pauseContent(boolean isAdShow) {
        // The pause uses the other-events reason, the same one resumeContent, onResume and onPause
        // use.
        playerServiceUtil.pauseBy(PlayerMediaController.Companion.getPauseByOtherEventsValue(), isAdShow);
    }

    public void resumeContent() {
        playerServiceUtil.resumeBy(PlayerMediaController.Companion.getPauseByOtherEventsValue());
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        contentCompleteListener = listener;
    }

    /** The interstitial between videos, every NEXT_PREV_ADS_SHOW_THRESOLD-th change. */
    public void showAd() {
        // AppUtil decides whether this change is the one that shows the interstitial.
        if (AppUtil.INSTANCE.isTimeForAdsNextPrev(this)) {
            InterstitialController.Companion.showAd();
        }
    }

    /** Pauses the video while the scene editor plays it. */
    public void prepareSoftClip() {
        // Pauses with the ad flag set, under the other-events reason.
        playerServiceUtil.pauseBy(PlayerMediaController.Companion.getPauseByOtherEventsValue(), true);
    }

    /** The free scenes are used up: offers the purchase that lifts the limit, and plays on when closed. */
    public void showSubSceneUpgrade() {
        // The dismiss listener runs after either button or a cancel, so playback resumes under the
        // pause-button reason however the dialog closes.
        new AlertDialog.Builder(this).setMessage(R.string.scene_upgrade_message)
                .setPositiveButton(R.string.upgrade, (dialog, which) -> iapController.buyUpgrade(true))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dialog -> playerServiceUtil.resumeBy(PlayerMediaController.Companion.getPauseByPauseButtonValue()))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes purchase results on to the IAP controller.
        iapController.onActivityResult(requestCode, resultCode, data);
    }

    public void setCurSubSceneId(int id) {
        curSubSceneId = id;
    }

    public void setSchemeSceneId(int id) {
        schemeSceneId = id;
    }

    /** VR mode is never offered (AppUtil.isVRMode is false), so it has nothing to apply. */
    public void applyVrMode(int mode) {
    }

    public void startVrMode() {
    }

    public void applyOption() {
        startVrMode();
    }

    public void onSettingsOpen() {
        // Saves the position before the settings screen covers the player.
        savePlaybackState();
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        // playerServiceUtil is null when onCreate ended before a source was found.
        if (playerServiceUtil != null) {
            playerServiceUtil.resumeBy(PlayerMediaController.Companion.getPauseByOtherEventsValue());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerServiceUtil != null) {
            // The position is saved first, while the player is still prepared, and the pause
            // follows.
            savePlaybackState();
            mainView.onPause();
            playerServiceUtil.pauseBy(PlayerMediaController.Companion.getPauseByOtherEventsValue(), false);
        }
    }

    @Override
    protected void onDestroy() {
        // Purchase handling stops and the player is released before the activity is torn down.
        iapController.stop();
        releasePlayer();
        // Cleared only when no newer player has replaced this one as the instance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Subtitles and the layout are measured again for the new configuration.
        subtitleView.setConfigChanged();
        mainView.onGlobalLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept for a player created later by startVideo.
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // The player is detached so it stops drawing to a surface that no longer exists.
            player.setDisplay(null);
        }
    }

    // ------------------------------------------------------------------ what the views reach

    public PlayerMainView getMainView() {
        return mainView;
    }

    /**
     * getPlayerMainView and getMainVideoLayout return the same view as getMainView.
     */
    public PlayerMainView getPlayerMainView() {
        return mainView;
    }

    public PlayerMainView getMainVideoLayout() {
        return mainView;
    }

    public RelativeLayout getPlayerLayout() {
        return playerLayout;
    }

    public PlayerMediaController getPlayerMediaController() {
        return mediaController;
    }

    public PlayerTitleController getTitleController() {
        return titleController;
    }

    public PlayerCentralController getCentralController() {
        return centralController;
    }

    public PlayerFloatingListView getFloatingListView() {
        return floatingListView;
    }

    public PlayerLoadingView getLoadingView() {
        return loadingView;
    }

    public CustomSurfaceView getSurfaceView() {
        return surfaceView;
    }

    /** The right eye's surface in VR mode, which is never on. */
    public CustomSurfaceView getSecondSurfaceView() {
        return null;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public SubtitleView getSecondSubtitleView() {
        // Null, like getSecondSurfaceView.
        return null;
    }

    /** The subtitles move up above the controls and back down. */
    public SubtitleView getOverlayPanel() {
        return subtitleView;
    }

    public PlayerAdsView getAdsView() {
        // Null when ads are not shown.
        return adsView;
    }

    public PlayerVideoAdsView getVideoAdsView() {
        return videoAdsView;
    }

    public PlayerServiceUtil getPlayerServiceUtil() {
        return playerServiceUtil;
    }

    /**
     * getPlaybackController, getPlayerController and getSubSceneManager all return the same
     * PlayerServiceUtil.
     */
    public PlayerServiceUtil getPlaybackController() {
        return playerServiceUtil;
    }

    public PlayerServiceUtil getPlayerController() {
        return playerServiceUtil;
    }

    public PlayerServiceUtil getSubSceneManager() {
        return playerServiceUtil;
    }

    public SubtitleController getSubtitleController() {
        return subtitleController;
    }

    public SubtitleController getSubtitleManager() {
        return subtitleController;
    }

    public MediaHelper getMediaHelper() {
        return mediaHelper;
    }

    public PlayerTask getPlayerTask() {
        return playerTask;
    }

    public VideoSchemeType getSchemeType() {
        return schemeType;
    }

    public VideoSchemeType getPlaySource() {
        return schemeType;
    }

    public boolean getHasMultiAudio() {
        // False until the current video's onPrepared.
        return hasMultiAudio;
    }

    public TrackInfoUtil.Tracks getAudioTracks() {
        // Null before the first onPrepared.
        return audioTracks;
    }

    /** Plays the audio track at position i of getAudioTracks(). */
    public void selectAudioTrack(int i) {
        // i is a position in the track list and maps to the MediaPlayer's track index. For
        // example, indexes [1, 3] with i = 1 select track 3, which is also recorded in
        // PlayerServiceUtil.
        int index = audioTracks.getIndexes().get(i);
        player.selectTrack(index);
        playerServiceUtil.setSelectedAudioTrack(index);
    }
}
