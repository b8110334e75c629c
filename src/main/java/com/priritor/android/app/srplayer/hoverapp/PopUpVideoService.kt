package com.priritor.android.app.srplayer.hoverapp

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.firebase.analytics.Analytics
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util.newBundle
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants

/**
 * Plays a video in a floating window over other apps. A start or an ACTION_NEW_VIDEO /
 * intentRequestNewVideo broadcast switches the video; the window's buttons close it or reopen the
 * video in VideoPlayer at the current position.
 */
class PopUpVideoService : Service() {
    private val windowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val mediaPlayer = MediaPlayer()
    private var window: View? = null
    private var params: WindowManager.LayoutParams? = null
    private var path: String? = null
    private var schemeType = 0

    private val newVideoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The title bar's request carries no scheme type, so the current one is kept.
            play(intent.getStringExtra(Constants.KEY_NEW_FILE_PATH) ?: return,
                    intent.getIntExtra(Constants.RESUME_POSITION, 0), intent.getIntExtra(Constants.KEY_SCHEME_TYPE, schemeType))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        registerReceiver(newVideoReceiver, IntentFilter(ACTION_NEW_VIDEO).apply { addAction(intentRequestNewVideo) })
        // Callers that don't know the video size pass -1; the window then follows the video's own size.
        mediaPlayer.setOnVideoSizeChangedListener { _, w, h -> resize(w, h) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        val scheme = intent.getIntExtra(Constants.KEY_SCHEME_TYPE, 0)
        if (window == null) {
            showWindow()
            resize(intent.getIntExtra(Constants.POPUP_PLAYER_VIDEO_WIDTH, 0), intent.getIntExtra(Constants.POPUP_PLAYER_VIDEO_HEIGHT, 0))
            Analytics.tracker.safeFinallyLogEvent("popup_session_start", newBundle(PopUpVideoServiceParamSetter(scheme.toString())))
        }
        play(intent.getStringExtra(Constants.KEY_POPUP_FILE_PATH) ?: "", intent.getIntExtra(Constants.RESUME_POSITION, 0), scheme)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(newVideoReceiver)
        window?.let { windowManager.removeView(it) }
        mediaPlayer.release()
        super.onDestroy()
    }

    private fun showWindow() {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_player, null)
        view.findViewById<SurfaceView>(R.id.popup_surface).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = mediaPlayer.setDisplay(holder)
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
        view.findViewById<View>(R.id.popup_close).setOnClickListener { stopSelf() }
        view.findViewById<View>(R.id.popup_fullscreen).setOnClickListener {
            startActivity(Intent(this, VideoPlayer::class.java).putExtra(Constants.FILE_PATH, path)
                    .putExtra(Constants.RESUME_POSITION, mediaPlayer.currentPosition)
                    .putExtra(Constants.KEY_SCHEME_TYPE, schemeType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            stopSelf()
        }
        // targetSdk 25 still lets an overlay use TYPE_PHONE.
        @Suppress("DEPRECATION")
        params = WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        windowManager.addView(view, params)
        window = view
    }

    /** An unknown size (0 or less) gives the minimum window width. */
    private fun resize(videoWidth: Int, videoHeight: Int) {
        val size = AppUtil.getWidthAndHeight(this, maxOf(0, videoWidth), maxOf(0, videoHeight))
        params?.width = size[AppUtil.WIDTH]
        params?.height = size[AppUtil.HEIGHT]
        window?.let { windowManager.updateViewLayout(it, params) }
    }

    private fun play(newPath: String, position: Int, scheme: Int) {
        path = newPath
        schemeType = scheme
        try {
            mediaPlayer.reset()
            if (newPath.contains("://")) mediaPlayer.setDataSource(this, Uri.parse(newPath)) else mediaPlayer.setDataSource(newPath)
            mediaPlayer.setOnPreparedListener {
                if (position > 0) it.seekTo(position)
                it.start()
            }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // A file the player can't open closes the window.
            stopSelf()
        }
    }

    companion object {
        val ACTION_NEW_VIDEO = "com.priritor.android.app.srplayer.ACTION_NEW_VIDEO"
        val intentRequestNewVideo = "com.priritor.android.app.srplayer.REQUEST_NEW_VIDEO"
    }
}
