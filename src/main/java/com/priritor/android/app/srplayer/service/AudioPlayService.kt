/*
 * Plays a video's audio track in a foreground service with a custom notification that has
 * play/pause, previous, next, stop and open-video buttons. onStartCommand reads the file path,
 * resume position and scheme type from the start intent, then opens the source through
 * openCurrentVideo, setDataSource and prepareAsync. The prepared listener seeks and starts
 * playback. Notification clicks and media-button presses arrive as broadcasts on mIntentReceiver
 * and are routed through handleAction. Audio focus, phone calls and the sub-scene monitor pause
 * and resume playback through the shared mNeedToStartPlayback flag and the isInitialized flag,
 * both kept in the companion object. The playlist position itself lives in the shared
 * PlayerServiceUtil instance.
 */
package com.priritor.android.app.srplayer.service

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Parcelable
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent
import android.webkit.URLUtil
import android.widget.RemoteViews
import android.widget.Toast
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.util.newBundle
import com.priritor.android.app.srplayer.firebase.analytics.Analytics
import com.priritor.android.app.srplayer.player.PlayerActionListener
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.receiver.StateReceiver
import com.priritor.android.app.srplayer.scheme.VideoSchemeType
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PlayerServiceUtil
import java.io.IOException
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Not bindable: onBind returns null, so every command reaches this service as a start intent or a
 * broadcast.
 */
class AudioPlayService : Service(), PlayerActionListener {

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Plain path of the current item; getProperPathToOpen prefers the playlist's content URI over
     * it, and updateThumbnail always reads from it.
     */
    private var videoFilePath: String? = null
    /**
     * Set in onCreate and paired with endTime in logSession to report how long the service ran.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var extras: Bundle? = null
    private var titleIcon: Bitmap? = null
    /**
     * Built once in onCreate and reused by every notification rebuild, so button icons and texts
     * set on it persist until they are overwritten.
     */
    internal var remoteLayout: RemoteViews? = null
    private var mNotificationManager: NotificationManager? = null
    private var mDBHandler: DBHandler? = null
    private var videoTitle: String? = null
    /**
     * Resume offset in milliseconds, applied by seekTo in onPrepared; in sub-scene mode it already
     * includes the scene's start time.
     */
    private var position: Int = 0
    /**
     * Compared with VideoSchemeType.subSceneListType to choose between scene-within-one-file
     * playback and whole-file playback in most methods below.
     */
    private var schemeType: Int = 0
    private var sceneId: Int = 0
    /**
     * Sub-scene bounds in milliseconds within the current file; duration derives from them, for
     * example 60000 to 90000 gives 30000.
     */
    private var subSceneStartTime: Int = 0
    private var subSceneEndTime: Int = 0
    private var subSceneId: Int = 0
    private var mReceiverComponent: ComponentName? = null
    private var mAudioManager: AudioManager? = null
    private val stateReceiver = StateReceiver()
    private var mPhoneCallListener: CallStateListener? = null

    /**
     * All three loss cases pause the player and set mNeedToStartPlayback. A regain then resumes
     * only playback that focus loss interrupted, never playback the user paused.
     */
    private val mAudioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                if (isPlaying) {
                    pause()
                    updatePausePlay()
                    mNeedToStartPlayback = true
                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (isPlaying) {
                    pause()
                    updatePausePlay()
                    mNeedToStartPlayback = true
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (isPlaying) {
                    pause()
                    updatePausePlay()
                    mNeedToStartPlayback = true
                }
            }
            // Focus gain is ignored until the player is prepared, because start would do nothing
            // before then.
            AudioManager.AUDIOFOCUS_GAIN -> if (isMediaPlayerReady) {
                if (!isPlaying and mNeedToStartPlayback) {
                    start()
                    updatePausePlay()
                    mNeedToStartPlayback = false
                }
            }
        }
    }

    private val SHOW_PROGRESS = 1
    /**
     * Created on the service's main thread, so its messages run on the main looper together with
     * the MediaPlayer callbacks.
     */
    private var monitorHandler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Polls once a second while in sub-scene mode and moves to the next scene when the
                // position reaches the scene length from duration.
                MESSAGE_CHECK_FOR_SCENE_COMPLETION -> {
                    if (isMediaPlayerReady) {
                        if (currentPosition >= duration) {
                            playNextVideo()
                        }
                        // Reschedules only while the player is ready, so the poll ends by itself
                        // after release; pause removes any pending check.
                        sendEmptyMessageDelayed(MESSAGE_CHECK_FOR_SCENE_COMPLETION, 1000)
                    }
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Sets the static mContext that MediaButtonReceiver and onStartCommand depend on, builds the
     * notification layout and registers both receivers before any start command arrives.
     */
    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        mDBHandler = DBHandler.getInstance(mContext!!)
        // Jelly Bean and later get the larger layout, which updateNotification attaches as the
        // expanded view; older versions use it as the plain content view.
        remoteLayout = if (AndroidVersion.isJellyBeanOrLater()) {
            if (AppUtil.isPhone(mContext!!)) {
                RemoteViews(packageName, R.layout.notification_phone_big)
            } else {
                RemoteViews(packageName, R.layout.notification_phone_big)
            }
        } else {
            RemoteViews(packageName, R.layout.notification)
        }
        stateReceiver.setPlayerActionListener(this)
        // StateReceiver reports headphone unplugging and similar events back through the
        // PlayerActionListener methods at the end of this class.
        registerReceiver(stateReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        registerIntentReceiver()
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        startTime = System.currentTimeMillis()
    }

    /**
     * Tears down in this order: player, pending scene checks, media-button receiver, audio focus,
     * call listener, thumbnail retriever, then both receivers registered in onCreate, and finally
     * logs the session length.
     */
    override fun onDestroy() {
        release()
        // Without this removal, a pending check could fire after destruction.
        monitorHandler?.let {
            if (it.hasMessages(MESSAGE_CHECK_FOR_SCENE_COMPLETION)) {
                it.removeMessages(MESSAGE_CHECK_FOR_SCENE_COMPLETION)
            }
        }
        mNotificationManager = null
        if (mAudioManager != null && mReceiverComponent != null) {
            mAudioManager!!.unregisterMediaButtonEventReceiver(mReceiverComponent)
        }
        mAudioManager?.abandonAudioFocus(mAudioFocusListener)
        mAudioManager = null
        // Passing LISTEN_NONE with the same listener object cancels the registration made in
        // registerCallStateListener.
        mPhoneCallListener?.let {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(it, PhoneStateListener.LISTEN_NONE)
        }
        mThumbRetriever?.release()
        unregisterReceiver(mIntentReceiver)
        unregisterReceiver(stateReceiver)
        logSession()
        super.onDestroy()
    }

    /**
     * Runs on each start intent, including when the service is already running. It overwrites the
     * path, title and position, then reopens playback from scratch.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The list of the player that sent this start, also when the service already runs.
        mPlayerSeviceUtil = PlayerServiceUtil.getInstance(mContext!!)
        extras = intent.extras
        videoFilePath = extras?.getString(Constants.FILE_PATH)
        videoTitle = extras?.getString(Constants.KEY_TITLE)
        // The start intent must carry extras, since the non-null assertions fail otherwise. A
        // missing key reads as 0.
        position = extras?.getInt(Constants.RESUME_POSITION)!!
        schemeType = extras?.getInt(Constants.KEY_SCHEME_TYPE)!!
        sceneId = extras?.getInt(Constants.KEY_SUB_SCENE_POS)!!
        // In sub-scene mode, sceneId indexes the playlist. The title and bounds come from that
        // item instead of the intent.
        if (schemeType == VideoSchemeType.subSceneListType) {
            val subSceneListItem = mPlayerSeviceUtil?.getPlaylistItemAt(sceneId)
            subSceneStartTime = subSceneListItem?.startTime!!
            subSceneEndTime = subSceneListItem.endTime
            videoTitle = subSceneListItem.title
            subSceneId = subSceneListItem.id
            // The resume position is relative to the scene. For example, 5000 within a scene
            // starting at 60000 seeks to 65000.
            position += subSceneStartTime
        }
        mAudioManager = mContext?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        startPlayBack()
        Analytics.logEvent(Analytics.EventNames.sessionStart())
        // START_NOT_STICKY means the system does not recreate the service after killing it,
        // because the intent extras are needed to restart.
        return START_NOT_STICKY
    }

    /**
     * Opening only begins the asynchronous prepare. Playback starts later in onPrepared, while the
     * foreground notification is shown right away.
     */
    private fun startPlayBack() {
        openCurrentVideo()
        try {
            startForegroundWithNotification()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while building the notification, such as an unreadable thumbnail source
            // or a null title, stops the service instead of leaving it running in the background.
            stopSelf()
            Toast.makeText(applicationContext, "Cant play this video in Background", Toast.LENGTH_SHORT).show()
        }
    }

    private fun registerCallStateListener() {
        // One listener per service: listening again with it only renews its registration.
        if (mPhoneCallListener == null) {
            mPhoneCallListener = CallStateListener(mContext!!)
        }
        val mTelephonyManager = mContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mTelephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Clears the ready flag first, so controls are ignored until the new source reports prepared.
     */
    private fun openCurrentVideo() {
        isInitialized = false
        openPath(getProperPathToOpen())
    }

    /**
     * Listeners are attached before prepareAsync is called by both setDataSource paths, so the
     * prepared callback cannot be missed.
     */
    private fun configurePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.setOnVideoSizeChangedListener { _, _, _ -> }
            mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    // Must be set before seekTo and start, because both check isMediaPlayerReady
                    // and would otherwise do nothing.
                    isInitialized = true
                    seekTo(position)
                    start()
                    updateDuration()
                    remoteLayout?.setImageViewResource(R.id.playpause, R.drawable.selector_btn_pause)
                }
            })
            mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                // Moves to the next playlist item, the same way as completion does. Returning true
                // marks the error as handled, so MediaPlayer does not also call the completion
                // listener.
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    release()
                    isInitialized = false
                    position = 0
                    // Advances the playlist. Clearing the playing URI makes getProperPathToOpen
                    // fall back to the path read back from getCurPlayingPath.
                    videoFilePath = mPlayerSeviceUtil!!.getNextVideoPath(PlayerServiceUtil.PlayDirection.NEXT)
                    mPlayerSeviceUtil?.setPlayingUri(null)
                    videoFilePath = mPlayerSeviceUtil?.getCurPlayingPath()
                    videoTitle = mDBHandler?.getFolderNameFromPath(videoFilePath)
                    startPlayBack()
                    return true
                }
            })
            // Whole-file mode relies on this callback to advance the playlist. Sub-scene mode
            // advances earlier through the handler poll.
            mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    try {
                        release()
                        isInitialized = false
                        position = 0
                        videoFilePath = mPlayerSeviceUtil!!.getNextVideoPath(PlayerServiceUtil.PlayDirection.NEXT)
                        mPlayerSeviceUtil?.setPlayingUri(null)
                        videoFilePath = mPlayerSeviceUtil?.getCurPlayingPath()
                        videoTitle = mDBHandler?.getFolderNameFromPath(videoFilePath)
                        startPlayBack()
                    } catch (e: IllegalStateException) {
                    }

                }
            })
            mediaPlayer?.setOnBufferingUpdateListener { _, _ -> }
        }
    }

    /**
     * Does nothing until prepared or when already playing. Each real start requests audio focus,
     * registers for media buttons and call states, and in sub-scene mode arms the one-second
     * completion poll.
     */
    fun start() {
        if (isMediaPlayerReady && !isPlaying) {
            mediaPlayer?.start()
            registerAudioFocusListener()
            registerCallStateListener()
            if (monitorHandler != null && schemeType == VideoSchemeType.subSceneListType) {
                monitorHandler?.sendEmptyMessageDelayed(MESSAGE_CHECK_FOR_SCENE_COMPLETION, 1000)
            }
        }
    }


    /**
     * Requests permanent focus on the music stream and points media-button events at the nested
     * MediaButtonReceiver.
     */
    private fun registerAudioFocusListener() {
        mAudioManager?.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        mReceiverComponent = ComponentName(this, MediaButtonReceiver::class.java)
        mAudioManager?.registerMediaButtonEventReceiver(mReceiverComponent)
    }

    /**
     * Pausing also cancels the sub-scene poll, so a paused scene never advances. start schedules
     * the poll again.
     */
    fun pause() {
        if (isMediaPlayerReady && isPlaying) {
            mediaPlayer?.pause()
            if (monitorHandler != null) {
                if (monitorHandler!!.hasMessages(MESSAGE_CHECK_FOR_SCENE_COMPLETION)) {
                    monitorHandler?.removeMessages(MESSAGE_CHECK_FOR_SCENE_COMPLETION)
                }
            }
        }
    }

    /**
     * stop is called only on a prepared player, keeping MediaPlayer within its valid state
     * transitions. Afterwards the player is null and not ready, so every guarded control becomes a
     * no-op.
     */
    fun release() {
        if (mediaPlayer != null) {
            if (isMediaPlayerReady) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
            mediaPlayer = null
        }
        isInitialized = false
    }

    /**
     * All five PendingIntents share request code 0 but stay distinct because their actions differ.
     */
    private fun startForegroundWithNotification() {
        // Intent to be launched when the user clicks on the stop button
        val stopIntent = Intent(ACTION_STOP)
        val stopPendingIntent = PendingIntent.getBroadcast(applicationContext,
                0 /* requestCode */, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Intent to be launched when the user clicks on the play button
        val playPauseIntent = Intent(ACTION_PLAY_PAUSE)
        val playPausePendingIntent = PendingIntent.getBroadcast(applicationContext,
                0 /* requestCode */, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Intent to be launched when the user clicks on the prev button
        val nextIntent = Intent(ACTION_NEXT)
        val nextPendingIntent = PendingIntent.getBroadcast(applicationContext,
                0 /* requestCode */, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Intent to be launched when the user clicks on the next button
        val prevIntent = Intent(ACTION_PREV)
        val prevPendingIntent = PendingIntent.getBroadcast(applicationContext,
                0 /* requestCode */, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Intent to be launched when the user clicks on the video view button
        val videoViewIntent = Intent(ACTION_VIEW_VIDEO)
        val videoViewPendingIntent = PendingIntent.getBroadcast(applicationContext,
                0 /* requestCode */, videoViewIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Setup click actions for the remoteview in the notification
        remoteLayout?.setOnClickPendingIntent(R.id.stop, stopPendingIntent)
        remoteLayout?.setOnClickPendingIntent(R.id.root_playpause, playPausePendingIntent)
        // The prev view fires ACTION_NEXT and the next view fires ACTION_PREV. handleAction maps
        // those to playPreviousVideo and playNextVideo, so each button acts as its id says.
        remoteLayout?.setOnClickPendingIntent(R.id.prev, nextPendingIntent)
        remoteLayout?.setOnClickPendingIntent(R.id.next, prevPendingIntent)
        remoteLayout?.setOnClickPendingIntent(R.id.videothumbnail, videoViewPendingIntent)
        // Update the remoteview contents
        updateThumbnail()
        updateTitle()
        remoteLayout?.setImageViewResource(R.id.playpause, R.drawable.selector_btn_pause)
        val notification = updateNotification()
        // Uses the same NOTI_ID that updateNotification posts under, so later updates replace the
        // foreground notification in place.
        startForeground(NOTI_ID, notification)
    }

    /**
     * Takes a frame from videoFilePath and scales it to 200x200 for both the notification's large
     * icon and the thumbnail view. No frame means the previous image stays.
     */
    private fun updateThumbnail() {
        var bitmapFrame: Bitmap? = null
        if (AndroidVersion.sdkInt() >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (mThumbRetriever == null) {
                mThumbRetriever = MediaMetadataRetriever()
            }
            mThumbRetriever?.setDataSource(videoFilePath)
            val seekTime: Long
            // getFrameAtTime takes microseconds. The scene start in milliseconds is multiplied by
            // 1000, so 60000 ms becomes 60000000 µs.
            if (schemeType == VideoSchemeType.subSceneListType) {
                seekTime = subSceneStartTime * 1000L
            } else {
                val duration = java.lang.Long.parseLong(mThumbRetriever!!.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                // The metadata duration is in milliseconds. A clip of 15 s or longer shows the
                // frame at 15 s. One of 1 to 15 s shows the frame at 1 s. Anything shorter uses
                // 15000 µs, which is 15 ms.
                seekTime = if (duration >= 15000) {
                    15000 * 1000
                } else if (duration >= 1000) {
                    1000 * 1000
                } else {
                    15000
                }
            }
            bitmapFrame = mThumbRetriever?.getFrameAtTime(seekTime)
        }
        if (bitmapFrame != null) {
            titleIcon = Bitmap.createScaledBitmap(bitmapFrame, 200, 200, true)
            remoteLayout?.setImageViewBitmap(R.id.videothumbnail, titleIcon)
        }
    }

    private fun updateTitle() {
        remoteLayout?.setTextViewText(R.id.filetitle, videoTitle)
    }

    /**
     * In sub-scene mode it stays in the same file and seeks to the next scene's start. Otherwise
     * it releases the player and opens the next playlist file from position 0.
     */
    fun playNextVideo() {
        if (schemeType == VideoSchemeType.subSceneListType) {
            val nextSubSceneInfo = mPlayerSeviceUtil!!.getNextPrevSubSceneInfo(PlayerServiceUtil.PlayDirection.NEXT)
            subSceneStartTime = nextSubSceneInfo?.startTime!!
            subSceneEndTime = nextSubSceneInfo.endTime
            videoTitle = nextSubSceneInfo.title
            subSceneId = nextSubSceneInfo.id
            if (isMediaPlayerReady) {
                pause()
                // The pause and start pair also re-arms the scene poll for the new scene. When not
                // prepared, only the bounds and title change.
                seekTo(subSceneStartTime)
                start()
            }
            // Refreshes the length text from the new scene bounds. The following call rebuilds the
            // thumbnail, title and foreground notification.
            updateDuration()
            startForegroundWithNotification()
        } else {
            release()
            isInitialized = false
            position = 0
            videoFilePath = mPlayerSeviceUtil!!.getNextVideoPath(PlayerServiceUtil.PlayDirection.NEXT)
            mPlayerSeviceUtil?.setPlayingUri(null)
            videoFilePath = mPlayerSeviceUtil?.getCurPlayingPath()
            videoTitle = mDBHandler?.getFolderNameFromPath(videoFilePath)
            startPlayBack()
        }
    }

    /**
     * Mirror of playNextVideo, with the playlist or scene list moved in the PREV direction.
     */
    private fun playPreviousVideo() {
        if (schemeType == VideoSchemeType.subSceneListType) {
            val prevSubSceneInfo = mPlayerSeviceUtil!!.getNextPrevSubSceneInfo(PlayerServiceUtil.PlayDirection.PREV)
            subSceneStartTime = prevSubSceneInfo?.startTime!!
            subSceneEndTime = prevSubSceneInfo.endTime
            videoTitle = prevSubSceneInfo.title
            subSceneId = prevSubSceneInfo.id
            if (isMediaPlayerReady) {
                pause()
                seekTo(subSceneStartTime)
                start()
            }
            updateDuration()
            startForegroundWithNotification()
        } else {
            release()
            isInitialized = false
            position = 0
            videoFilePath = mPlayerSeviceUtil!!.getNextVideoPath(PlayerServiceUtil.PlayDirection.PREV)
            mPlayerSeviceUtil?.setPlayingUri(null)
            videoFilePath = mPlayerSeviceUtil?.getCurPlayingPath()
            videoTitle = mDBHandler?.getFolderNameFromPath(videoFilePath)
            startPlayBack()
        }
    }

    /**
     * Rebuilds the notification around remoteLayout and posts it. The small icon follows the
     * current play state, and the title gets an audio-mode suffix.
     */
    private fun updateNotification(): Notification {
        var notification: Notification? = null
        if (AndroidVersion.sdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
            val builder = Notification.Builder(applicationContext)
            builder.setContentTitle(videoTitle!! + "\n\nPlaying in Audio mode")
                    .setLargeIcon(titleIcon)
                    .setSmallIcon(if (isPlaying) R.drawable.ic_media_play else R.drawable.ic_media_pause)
            // On Jelly Bean and later, the custom layout becomes the expanded view with maximum
            // priority. Earlier versions use it as the collapsed content.
            if (AndroidVersion.isJellyBeanOrLater()) {
                builder.setPriority(Notification.PRIORITY_MAX)
                notification = builder.build()
                if (notification != null)
                    notification.bigContentView = remoteLayout
            } else {
                builder.setContent(remoteLayout)
                notification = builder.build()
            }
        }
        // A tap on the notification body sends the same broadcast as the thumbnail button and
        // reopens the video screen.
        notification?.contentIntent = PendingIntent.getBroadcast(applicationContext, 0, Intent(ACTION_VIEW_VIDEO), PendingIntent.FLAG_UPDATE_CURRENT)
        if (notification != null) {
            // The ongoing and no-clear flags keep the user from swiping the notification away
            // while the service runs.
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        }
        notification!!.flags = notification.flags or Notification.FLAG_NO_CLEAR
        mNotificationManager?.notify(NOTI_ID, notification)
        return notification
    }

    /**
     * Registers the five notification and media-button actions. onDestroy unregisters this
     * receiver, so each start of the service must pair with one destroy.
     */
    private fun registerIntentReceiver() {
        val iFilter = IntentFilter()
        iFilter.addAction(ACTION_PLAY_PAUSE)
        iFilter.addAction(ACTION_PREV)
        iFilter.addAction(ACTION_NEXT)
        iFilter.addAction(ACTION_STOP)
        iFilter.addAction(ACTION_VIEW_VIDEO)
        registerReceiver(mIntentReceiver, iFilter)
    }

    @Throws(IOException::class)
    private fun setDataSource(uri: Uri?) {
        if (uri == null) {
            return
        }
        isInitialized = false
        val scheme = uri.scheme
        if (!URLUtil.isNetworkUrl(uri.toString()) && "file" != scheme) {
            setDataSourcePrepare(uri)
        } else {
            setDataSourceAsync(uri)
        }
    }

    /**
     * Replaces any existing player with a freshly configured one. An IOException or bad argument
     * leaves a player that never prepares, so isMediaPlayerReady stays false.
     */
    private fun setDataSourceAsync(uri: Uri?) {
        release()
        try {
            mediaPlayer = MediaPlayer()
            configurePlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setDataSource(this@AudioPlayService, uri!!)
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setScreenOnWhilePlaying(true)
            mediaPlayer?.prepareAsync()
        } catch (ex: IOException) {
            isInitialized = false
            Log.e(TAG, "IOException occured  7 :" + ex.toString())
        } catch (ex: IllegalArgumentException) {
            isInitialized = false
            Log.e(TAG, "IllegalArgumentException occured  8 : " + ex.toString())
        }

    }

    private fun setDataSourcePrepare(uri: Uri?) {
        val url = uri.toString()
        release()
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            configurePlayer()
            if (url.startsWith("content://")) {
                mediaPlayer?.setDataSource(this@AudioPlayService, uri!!)
            } else {
                mediaPlayer?.setDataSource(url)
            }
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.setScreenOnWhilePlaying(true)
            mediaPlayer?.prepareAsync()
        } catch (ex: IOException) {
            isInitialized = false
            Log.e(TAG, "IOException occured  9 :" + ex.toString())
        } catch (ex: IllegalArgumentException) {
            isInitialized = false
            Log.e(TAG, "IllegalArgumentException occured  10 : " + ex.toString())
            stopSelf()
        } catch (ex: IllegalStateException) {
            isInitialized = false
            Log.e(TAG, "IllegalStateException occured  11 : " + ex.toString())
        } catch (ex: SecurityException) {
            isInitialized = false
            Log.e(TAG, "SecurityException occured  12 : " + ex.toString())
        }

    }

    private val subSceneDuration: Int
        get() = subSceneEndTime - subSceneStartTime

    // A player counts as ready only once it exists and has been prepared
    private val isMediaPlayerReady: Boolean
        get() = mediaPlayer != null && isInitialized

    private fun getProperPathToOpen(): String? {
        val curPlayingUri = mPlayerSeviceUtil?.getCurPlayingUri()
        if (curPlayingUri != null) {
            val uri = curPlayingUri.toString()
            if (uri.startsWith("content://")) {
                return uri
            }
        }
        return videoFilePath
    }

    /**
     * Returns true when the data source call did not throw an IOException; a null path returns
     * false without touching the player.
     */
    private fun openPath(path: String?): Boolean {
        var retValue = false
        if (path != null) {
            try {
                this.setDataSource(Uri.parse(path))
                retValue = true
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return retValue
    }

    /**
     * Pauses during ringing or an active call and marks the pause as an interruption. Resumes on
     * idle only if such a mark exists, sharing the flag with the audio focus listener.
     */
    inner class CallStateListener(private var context: Context) : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> if (isPlaying) {
                    pause()
                    updatePausePlay()
                    mNeedToStartPlayback = true
                }

                TelephonyManager.CALL_STATE_OFFHOOK -> if (isPlaying) {
                    pause()
                    updatePausePlay()
                    mNeedToStartPlayback = true
                }

                TelephonyManager.CALL_STATE_IDLE -> if (isMediaPlayerReady && !isPlaying and mNeedToStartPlayback) {
                    start()
                    updatePausePlay()
                    mNeedToStartPlayback = false
                }
            }
        }
    }

    /**
     * Receives notification-button broadcasts and those re-sent by MediaButtonReceiver, and hands
     * each action to handleAction.
     */
    private val mIntentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleAction(intent.action)
        }
    }

    /**
     * Dispatches one broadcast action. Play/pause toggles and reposts the notification, while stop
     * and view-video tear the service down after their work.
     */
    private fun handleAction(action: String?) {
        if (ACTION_PLAY_PAUSE == action) {
            if (isMediaPlayerReady) {
                if (isPlaying) {
                    pause()
                    remoteLayout?.setImageViewResource(R.id.playpause, R.drawable.selector_btn_play)
                    updateNotification()
                } else {
                    start()
                    remoteLayout?.setImageViewResource(R.id.playpause, R.drawable.selector_btn_pause)
                    updateNotification()
                }
            }
        } else if (ACTION_STOP == action) {
            // Stops playback before stopSelf, and cancels the notification so it does not linger
            // until onDestroy.
            release()
            if (monitorHandler != null && monitorHandler!!.hasMessages(SHOW_PROGRESS)) {
                monitorHandler?.removeMessages(SHOW_PROGRESS)
            }
            mNotificationManager?.cancel(NOTI_ID)
            stopSelf()
        } else if (ACTION_NEXT == action) {
            // ACTION_NEXT goes to playPreviousVideo, and an IllegalStateException from the player
            // is swallowed so the receiver keeps running.
            try {
                playPreviousVideo()
            } catch (e: IllegalStateException) {
            }

        } else if (ACTION_PREV == action) {
            try {
                playNextVideo()
            } catch (e: IllegalStateException) {
            }

        } else if (ACTION_VIEW_VIDEO == action) {
            // The position must be read before release, because release nulls the player and
            // currentPosition would then be lost.
            if (isMediaPlayerReady) {
                position = mediaPlayer!!.currentPosition
            }
            val videoViewIntent = Intent(this@AudioPlayService, VideoPlayer::class.java)
            release()
            AppUtil.mCurrPlayingPath = videoFilePath
            videoViewIntent.putExtra(Constants.FILE_PATH, videoFilePath)
            videoViewIntent.putExtra(Constants.FROM_NOTIFICATION, true)
            videoViewIntent.putExtra(Constants.RESUME_POSITION, position)
            videoViewIntent.putExtra(Constants.BUCKET_ID, mPlayerSeviceUtil?.getPlaylistBucketId())
            videoViewIntent.putExtra(Constants.PLAYLIST_NAME, mPlayerSeviceUtil?.getPlaylistSearchString())
            videoViewIntent.putExtra(Constants.LIST_TYPE, mPlayerSeviceUtil?.getPlaylistListType()?.listType)
            videoViewIntent.putExtra(Constants.BUCKET_NAME, mPlayerSeviceUtil?.getPlaylistName())
            videoViewIntent.putExtra(Constants.KEY_SCHEME_TYPE, schemeType)
            videoViewIntent.putExtra(Constants.KEY_SUB_SCENE_POS, mPlayerSeviceUtil?.getPlaylistIndex())
            videoViewIntent.putExtra(Constants.KEY_START_TIME, subSceneStartTime)
            videoViewIntent.putExtra(Constants.KEY_END_TIME, subSceneEndTime)
            videoViewIntent.putExtra(Constants.KEY_TITLE, videoTitle)
            videoViewIntent.putExtra(Constants.KEY_SUB_SCENE_ID, subSceneId)
            videoViewIntent.putExtra(Constants.KEY_VIDEO_ID, mPlayerSeviceUtil?.getCurVideoId())

            // In sub-scene mode the sub-scene list type overwrites the LIST_TYPE extra put a few
            // lines above.
            if (schemeType == VideoSchemeType.subSceneListType) {
                videoViewIntent.putExtra(Constants.LIST_TYPE, ListType.getSubSceneAttr())
            }
            // The lock state is read only on Jelly Bean and later. Elsewhere, or on failure, the
            // video screen is told the keyguard is unlocked.
            var locked = false
            try {
                if (AndroidVersion.sdkInt() >= Build.VERSION_CODES.JELLY_BEAN) {
                    locked = (getSystemService(KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            videoViewIntent.putExtra("isKeyguardLocked", locked)
            // NEW_TASK is required to start an activity from a service context.
            videoViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(videoViewIntent)
            if (monitorHandler != null && monitorHandler!!.hasMessages(SHOW_PROGRESS)) {
                monitorHandler?.removeMessages(SHOW_PROGRESS)
            }
            mNotificationManager?.cancel(NOTI_ID)
            stopSelf()
        }
    }


    /**
     * Changes only the button image in remoteLayout. The change reaches the screen at the next
     * updateNotification.
     */
    fun updatePausePlay() {
        if (remoteLayout != null && isMediaPlayerReady) {
            if (isPlaying) {
                remoteLayout?.setImageViewResource(R.id.playpause, R.drawable.selector_btn_pause)
            } else {
                remoteLayout?.setImageViewResource(R.id.playpause, R.drawable.selector_btn_play)
            }
        }
    }

    override fun isVideoPlaying(): Boolean {
        return isPlaying
    }

    override fun startOrResumeVideo() {
        start()
    }

    override fun pauseVideo(isAdShow: Boolean) {
        pause()
    }

    /**
     * Sub-scene mode reports the scene length even before the player is prepared. Whole-file mode
     * reports 0 until prepared.
     */
    val duration: Int
        get() {
            if (schemeType == VideoSchemeType.subSceneListType) {
                return subSceneDuration
            } else {
                if (isMediaPlayerReady) {
                    return mediaPlayer!!.duration
                }
            }
            return 0
        }

    /**
     * Returns 0 while the player is not prepared. In sub-scene mode the raw player position is
     * mapped through getSubSceneInfoAtPos.
     */
    val currentPosition: Int
        get() {
            if (schemeType == VideoSchemeType.subSceneListType) {
                if (isMediaPlayerReady) {
                    return mPlayerSeviceUtil!!.getSubSceneInfoAtPos(mediaPlayer!!.currentPosition)
                }
            } else {
                if (isMediaPlayerReady) {
                    return mediaPlayer!!.currentPosition
                }
            }
            return 0
        }

    /**
     * A seek requested before preparation is dropped. The position field carries the offset until
     * onPrepared applies it.
     */
    fun seekTo(time: Int) {
        if (isMediaPlayerReady) {
            mediaPlayer?.seekTo(time)
        }
    }

    /**
     * Reports false whenever there is no prepared player, so callers can query it at any time,
     * including after release.
     */
    val isPlaying: Boolean
        get() {
            var retValue = false
            if (isMediaPlayerReady) {
                retValue = mediaPlayer!!.isPlaying
            }
            return retValue
        }

    /**
     * Writes the total length into the layout and reposts the notification so the new text shows.
     */
    private fun updateDuration() {
        remoteLayout?.setTextViewText(R.id.time_elapse, stringForTimeEnd(duration))
        updateNotification()
    }

    /**
     * Formats milliseconds as hours, minutes and seconds with a leading space. For example,
     * 3725000 ms gives 3725 s, which prints as " 01:02:05"; hours are not wrapped at 24.
     */
    private fun stringForTimeEnd(timeMs: Int): String {
        val formatBuilder = StringBuilder()
        val formatter = Formatter(formatBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        formatBuilder.setLength(0)

        // The builder is cleared before formatting, so the string holds only this value.
        return formatter.format(" %02d:%02d:%02d", hours, minutes, seconds).toString()
    }

    /**
     * Logs the time since onCreate, formatted as HH:MM:SS. A 3725000 ms session logs "01:02:05".
     */
    private fun logSession() {
        endTime = System.currentTimeMillis()
        val sessionTimeMilli = startTime?.let { start ->
            endTime?.let { end ->
                end - start
            }
        }
        if (sessionTimeMilli != null) {
            // Minutes and seconds are reduced by the whole hours and minutes already counted, so
            // each field stays below 60.
            val duration = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(sessionTimeMilli),
                    TimeUnit.MILLISECONDS.toMinutes(sessionTimeMilli) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(sessionTimeMilli)),
                    TimeUnit.MILLISECONDS.toSeconds(sessionTimeMilli) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sessionTimeMilli)))
            Analytics.logEvent(Analytics.EventNames.sessionDuration(),
                    newBundle { putString("duration", duration) })
        }
    }

    /**
     * Turns hardware media keys into this service's broadcasts. It reaches the service only
     * through the static mContext, so keys do nothing before onCreate has run.
     */
    class MediaButtonReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
                val event = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as KeyEvent
                if (event.action == KeyEvent.ACTION_UP) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_HEADSETHOOK -> {
                            val curDownTime = event.downTime
                            // Two hook presses whose down times are less than DOUBLE_CLICK_DELAY
                            // (1000 ms) apart count as a double click and skip forward. A single
                            // press toggles play/pause.
                            if (curDownTime - mLastDownTime < DOUBLE_CLICK_DELAY) {
                                mContext?.sendBroadcast(Intent(ACTION_PREV))
                            } else {
                                mContext?.sendBroadcast(Intent(ACTION_PLAY_PAUSE))
                            }
                            mLastDownTime = curDownTime
                        }
                        // The next key sends ACTION_PREV and the previous key sends ACTION_NEXT.
                        // handleAction swaps them back, so the keys move in the direction their
                        // names say.
                        KeyEvent.KEYCODE_MEDIA_NEXT -> mContext?.sendBroadcast(Intent(ACTION_PREV))
                        KeyEvent.KEYCODE_MEDIA_PREVIOUS -> mContext?.sendBroadcast(Intent(ACTION_NEXT))
                    }
                }
            }
        }

        companion object {
            /**
             * Static, so the double-click timing survives across the separate receiver instances
             * the system creates per broadcast.
             */
            var mLastDownTime: Long = 0
        }
    }

    /**
     * Created lazily by updateThumbnail and reused across items; released in onDestroy.
     */
    private var mThumbRetriever: MediaMetadataRetriever? = null

    companion object {
        var TAG = "AudioPlayService"
        /**
         * Application context set in onCreate and read by onStartCommand and MediaButtonReceiver;
         * it stays set after the service is destroyed.
         */
        var mContext: Context? = null
        /**
         * Shared playlist state; it is refreshed on every start command and asserted non-null by
         * the playlist-advancing methods.
         */
        var mPlayerSeviceUtil: PlayerServiceUtil? = null
        private val MESSAGE_CHECK_FOR_SCENE_COMPLETION = 100
        val ACTION_PLAY_PAUSE = "com.srplayer.playpausevideo"
        // ACTION_NEXT is handled as playing the previous video, ACTION_PREV as playing the next one
        val ACTION_NEXT = "com.srplayer.next"
        val ACTION_PREV = "com.srplayer.prev"
        val ACTION_STOP = "com.srplayer.stopservice"
        private val SERVICE_CMD = "com.srplayer.backgroundplay.Service"
        val ACTION_VIEW_VIDEO = "com.srplayer.launchvideo"
        private val CMDNAME = "command"
        private val CMDSTOP = "stop"
        private val CMD_VIEW_VIDEO = "viewvideo"
        private val CMDPLAYPAUSE = "playpause"
        val NOTI_ID = 1
        private val PLAY = 1
        /**
         * Milliseconds between headset-hook down times that MediaButtonReceiver treats as a double
         * click.
         */
        val DOUBLE_CLICK_DELAY = 1000
        /**
         * Set when focus loss or a call pauses playback, and cleared when such a pause is resumed.
         * User pauses never set it, so they are never auto-resumed.
         */
        var mNeedToStartPlayback = false
        /**
         * Static prepared flag. Together with a non-null player it forms isMediaPlayerReady. Every
         * open, release and error clears it, and only onPrepared sets it.
         */
        private var isInitialized = false
    }

}
