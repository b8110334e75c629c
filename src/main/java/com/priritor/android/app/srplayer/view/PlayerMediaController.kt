/*
 * A bottom-aligned playback bar for the VideoPlayer activity, with pause/resume, fullscreen, lock,
 * optional previous/next buttons and a seek bar showing elapsed and total time. The constructor
 * adds the controller to the player's main view and hides it. setAnchorView then inflates the
 * layout for the current orientation and wires its child views, and setControllerCallback must
 * supply the MediaPlayerControl before progress or the buttons do anything. show starts a handler
 * message that reschedules itself to refresh the bar about once per playback second, and hide or a
 * seek-bar drag cancels it. Pauses and resumes go through the activity's playback controller with
 * a reason code from the companion object, so a drag pause and a button pause are tracked apart.
 */
package com.priritor.android.app.srplayer.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.AppUtil
import java.lang.ref.WeakReference
import java.util.Formatter
import java.util.Locale

class PlayerMediaController : RelativeLayout {
    /**
     * Set by setControllerCallback. While it is null, setProgress returns 0, the handler does
     * nothing, and updatePausePlay and doPauseResume return early; doPause dereferences it with !!
     * and would throw.
     */
    var mPlayer: MediaPlayerControl? = null
    private var showing: Boolean = false
    private var player: VideoPlayer? = null
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. setProgress skips updating while
     * it is set, so the thumb is not pulled back to the playback position mid-drag, and the
     * handler stops rescheduling.
     */
    private var dragging: Boolean = false

    private var pauseButton: ImageButton? = null
    private var fullscreenButton: ImageButton? = null

    var mLockIcon: RelativeLayout? = null
    private var pauseRoot: RelativeLayout? = null
    private var nextRoot: RelativeLayout? = null
    private var prevRoot: RelativeLayout? = null
    private var fullscreenRoot: RelativeLayout? = null
    private var progressBar: SeekBar? = null
    private var endTime: TextView? = null
    private var currentTime: TextView? = null
    /**
     * Holds the controller only through a weak reference, so pending delayed messages do not keep
     * the view alive.
     */
    private val handler = MessageHandler(this)
    private var mRoot: View? = null
    private var mSubRoot: RelativeLayout? = null
    private var formatBuilder: StringBuilder? = null
    private var formatter: Formatter? = null
    private var prevListener: View.OnClickListener? = null
    private var nextListener: View.OnClickListener? = null
    /**
     * Once setPrevNextListeners has run, initControllerView no longer hides the prev/next roots
     * when the layout is inflated again.
     */
    private var listenersSet: Boolean = false

    val mediaPlayer: MediaPlayerControl?
        get() = mPlayer

    /**
     * Interface the controller drives playback through. setProgress passes currentPosition and
     * duration to stringForTime, so both are treated as milliseconds.
     */
    interface MediaPlayerControl {
        val duration: Int

        fun setVolume(level: Float)

        val currentPosition: Int

        fun seekTo(pos: Int)

        val isPlaying: Boolean

        /**
         * setProgress multiplies this by 1000 onto the 0..100000 bar, so it is expected in the
         * range 0..100.
         */
        val bufferPercentage: Int

        fun canPause(): Boolean

        fun pause(isAdShow: Boolean)

        fun start()

        fun stop()

        val isFullScreen: Boolean

        fun toggleFullScreen()

        var isAdShowing: Boolean
    }

    private class MessageHandler(view: PlayerMediaController) : Handler() {
        private val viewRef: WeakReference<PlayerMediaController>

        init {
            this.viewRef = WeakReference(view)
        }

        override fun handleMessage(msg: Message) {
            val view = viewRef.get()
            if (view == null || view.mPlayer == null) {
                return
            }

            val pos: Int
            // Refreshes the bar, then reschedules only while not dragging, showing and playing.
            // The delay aligns the next tick to a whole second: at pos 12345 it waits 1000 - 345 =
            // 655 ms, landing near 13000, so the shown seconds change promptly.
            if (msg.what == showProgressValue) {
                pos = view.setProgress()
                if (!view.dragging && view.isShowing) {
                    val playerControl = view.mPlayer
                    val isPlaying = playerControl?.isPlaying
                    if (isPlaying!!) {
                        val msgNew = obtainMessage(showProgressValue)
                        val msgDelay = (1000 - pos % 1000).toLong()
                        sendMessageDelayed(msgNew, msgDelay)
                    }
                }
            }
        }
    }

    /**
     * The context is cast to VideoPlayer, so any other context type fails here.
     */
    constructor(context: Context) : super(context) {
        player = context as VideoPlayer
        initFloatingWindow()
    }

    /**
     * Formatter appends to formatBuilder and toString returns the whole builder, so the builder is
     * cleared first. For example, 3725000 ms gives 3725 s and formats as 1:02:05, while 65000 ms
     * gives 01:05.
     */
    private fun stringForTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000
        val secondsValue = totalSeconds % 60
        val minutesValue = totalSeconds / 60 % 60
        val hoursValue = totalSeconds / 3600
        val retValue: String
        formatBuilder?.setLength(0)
        if (hoursValue > 0) {
            retValue = formatter?.format("%d:%02d:%02d", hoursValue, minutesValue, secondsValue).toString()
        } else {
            retValue = formatter?.format("%02d:%02d", minutesValue, secondsValue).toString()
        }
        return retValue
    }

    /**
     * Called from makeControllerView and onFinishInflate. The lock icon is looked up through mRoot
     * rather than v, and the two are the same view on the makeControllerView path.
     */
    private fun initControllerView(v: View) {
        //step 1: get ids.
        mLockIcon = mRoot?.findViewById<RelativeLayout>(R.id.root_lock)
        mLockIcon?.setOnClickListener(lockClickListener)
        mLockIcon?.isFocusable = true
        mLockIcon?.visibility = View.VISIBLE

        pauseRoot = v.findViewById<RelativeLayout>(R.id.root_pause)
        pauseButton = v.findViewById<ImageButton>(R.id.pause)
        if (pauseRoot != null) {
            pauseRoot?.requestFocus()
            pauseRoot?.setOnClickListener(pauseClickListener)
        }

        fullscreenRoot = v.findViewById<RelativeLayout>(R.id.root_fullscreen)
        fullscreenButton = v.findViewById<ImageButton>(R.id.fullscreen)
        if (fullscreenRoot != null) {
            fullscreenRoot?.requestFocus()
            fullscreenRoot?.setOnClickListener(fullscreenClickListener)
        }

        nextRoot = v.findViewById<RelativeLayout>(R.id.root_next)
        if (nextRoot != null && !listenersSet) {
            nextRoot?.visibility = View.GONE
        }

        prevRoot = v.findViewById<RelativeLayout>(R.id.root_prev)
        if (prevRoot != null && !listenersSet) {
            prevRoot?.visibility = View.GONE
        }

        progressBar = v.findViewById<SeekBar>(R.id.mediacontroller_progress)
        if (progressBar != null) {
            progressBar?.setOnSeekBarChangeListener(seekListener)
            // The bar runs 0..100000, so progress is in thousandths of a percent. setProgress and
            // onProgressChanged both scale by this same 100000.
            progressBar?.max = 100000
        }

        endTime = v.findViewById<TextView>(R.id.time)
        currentTime = v.findViewById<TextView>(R.id.time_current)
        formatBuilder = StringBuilder()
        formatter = Formatter(formatBuilder!!, Locale.getDefault())
        //step 2: Configure blocks.
        installPrevNextListeners()
    }

    /**
     * rootView is this controller itself while it is still detached, so the controller is added to
     * the player's main view aligned to the bottom. It stays INVISIBLE until show runs.
     */
    private fun initFloatingWindow() {
        val v = rootView
        val llp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        player?.getPlayerMainView()?.addView(v, llp)
        visibility = View.INVISIBLE
    }

    /**
     * Picks the landscape or portrait layout from the orientation at call time, so calling
     * setAnchorView again after a rotation rebuilds it. A null player throws at player!!.
     */
    private fun makeControllerView(): View {
        val inflater = player?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (AppUtil.isLandscape(player!!))
            mRoot = inflater.inflate(R.layout.media_controller_landscap, null)
        else
            mRoot = inflater.inflate(R.layout.media_controller_portrate, null)
        mSubRoot = mRoot?.findViewById<RelativeLayout>(R.id.media_ctrl_root)
        if (AppUtil.hasSoftNavigation(player!!)) {
            setPaddingForNavigationBar()
        }
        initControllerView(mRoot!!)
        return mRoot!!
    }

    /**
     * Offsets the controller from the soft navigation bar using margins. In landscape, large-grid
     * devices get a bottom margin and others a right margin; in portrait the margin is always at
     * the bottom.
     */
    private fun setPaddingForNavigationBar() {
        val llp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        llp.bottomMargin = 0
        llp.rightMargin = 0
        if (AppUtil.isLandscape(player!!)) {
            if (AppUtil.isSupportLargeGrid(player!!)) {
                llp.bottomMargin = AppUtil.landscapNavigationBarHeight
            } else {
                llp.rightMargin = AppUtil.landscapNavigationBarHeight
            }
        } else {
            llp.bottomMargin = AppUtil.portraitNavigationBarHeight
        }
        this.layoutParams = llp
        requestLayout()
    }

    /**
     * Disables the pause button if the stream cannot be paused.
     */
    fun disableUnsupportedButtons() {
        // An IncompatibleClassChangeError from canPause is swallowed, which leaves the enabled
        // state unchanged.
        if (mPlayer != null) {
            try {
                pauseRoot?.setEnabled(mPlayer!!.canPause())
            } catch (ex: IncompatibleClassChangeError) {
            }
        }
    }

    /**
     * Acts only while playing. A pausable stream is paused through the playback controller with
     * the pause-button reason; otherwise start is called.
     */
    fun doPause() {
        if (mPlayer!!.isPlaying) {
            if (mPlayer!!.canPause()) {
                if (player?.getPlaybackController() != null)
                    player?.getPlaybackController()?.pauseBy(pauseByPauseButtonValue, true)
            } else {
                mPlayer!!.start()
            }
        }
    }

    private val lockClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (player?.getPlayerMainView() != null) {
                player?.getPlayerMainView()?.toggleLock()
            }
        }
    }

    private val pauseClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            doPauseResume()
            showController(PlayerMainView.DELAY_SHOW_POP_WINDOW, false)
        }
    }

    private val fullscreenClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            doToggleFullscreen()
            showController(PlayerMainView.DELAY_SHOW_POP_WINDOW, false)
        }
    }

    /**
     * Each button is enabled only when a listener exists. This is called from both
     * initControllerView and setPrevNextListeners, so listeners survive re-inflation.
     */
    private fun installPrevNextListeners() {
        if (nextRoot != null) {
            nextRoot?.setOnClickListener(nextListener)
            nextRoot?.setEnabled(nextListener != null)
        }
        if (prevRoot != null) {
            prevRoot?.setOnClickListener(prevListener)
            prevRoot?.setEnabled(prevListener != null)
        }
    }

    fun show(animate: Boolean) {
        show(PlayerMainView.DELAY_SHOW_POP_WINDOW, animate)
    }

    /**
     * The progress is refreshed before the view becomes visible. The empty message starts the
     * once-per-second refresh loop, and the overlay panel is moved up to clear the bar.
     */
    fun show(timeout: Int, animate: Boolean) {
        setProgress()
        pauseRoot?.requestFocus()
        disableUnsupportedButtons()
        requestLayout()

        if (animate) {
            val fadeIn = AlphaAnimation(0.0f, 1.0f)
            fadeIn.duration = PlayerMainView.DELAY_POP_WINDOW_ANIM_DURATION.toLong()
            fadeIn.startNow()
            animation = fadeIn
        }
        visibility = View.VISIBLE
        showing = true
        updatePausePlay()
        handler.sendEmptyMessage(showProgressValue)
        player?.getOverlayPanel()?.moveUp()
    }

    /**
     * If the layout is not inflated yet, the listeners are only stored; initControllerView
     * installs them later and, because listenersSet is true, leaves the roots visible.
     */
    fun setPrevNextListeners(next: View.OnClickListener, prev: View.OnClickListener) {
        nextListener = next
        prevListener = prev
        listenersSet = true
        if (mRoot != null) {
            installPrevNextListeners()
            if (nextRoot != null) {
                nextRoot?.setVisibility(View.VISIBLE)
            }
            if (prevRoot != null) {
                prevRoot?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Replaces any previous layout with a freshly inflated one and marks the controller not
     * showing, without changing its visibility.
     */
    fun setAnchorView() {
        removeAllViews()
        showing = false
        val llp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(makeControllerView(), llp)
    }

    /**
     * Delegates to the player's main view instead of calling show directly; the click, touch and
     * seek handlers all route through here.
     */
    fun showController(timeout: Int, animate: Boolean) {
        player?.getPlayerMainView()?.showController(timeout, animate)
    }

    /**
     * Removing the pending messages ends the refresh loop. The showing flag and the overlay panel
     * are reset even when the try block throws.
     */
    fun hide(animate: Boolean) {
        try {
            if (animate) {
                val fadeOut = AlphaAnimation(1.0f, 0.0f)
                fadeOut.duration = PlayerMainView.DELAY_POP_WINDOW_ANIM_DURATION.toLong()
                fadeOut.startNow()
                animation = fadeOut
            }
            visibility = View.INVISIBLE
            handler.removeMessages(showProgressValue)
        } catch (ex: IllegalArgumentException) {
        } catch (ex: Exception) {
        }

        this.showing = false
        player?.getOverlayPanel()?.moveDown()
    }

    val isShowing: Boolean
        get() = showing

    /**
     * For example, with duration 200000 and position 50000, the bar gets 100000L*50000/200000 =
     * 25000, which is 25%, and a buffer of 40 gives 40000. The Long multiply keeps 100000*position
     * from overflowing Int. The returned position feeds the handler's delay.
     */
    fun setProgress(): Int {
        if (mPlayer == null || dragging) {
            return 0
        }
        var position = mPlayer!!.currentPosition
        val duration = mPlayer!!.duration
        if (progressBar != null) {
            if (duration > 0) {
                val pos = 100000L * position / duration
                progressBar!!.progress = pos.toInt()
                val percent = mPlayer!!.bufferPercentage
                if (progressBar != null) {
                    progressBar!!.secondaryProgress = percent * 1000
                }
            } else {
                // With an unknown or zero duration the bar is reset and the end time shows a
                // placeholder, but the current time is still written.
                progressBar!!.progress = 0
            }
        }
        if (endTime != null) {
            if (duration <= 0) {
                endTime!!.setText("--:--:--")
            } else {
                endTime!!.setText(stringForTime(duration))
            }
        }
        if (currentTime != null)
            currentTime!!.setText(stringForTime(position))

        return position
    }

    fun updatePausePlay() {
        if (pauseButton == null || mPlayer == null)
            return

        if (mPlayer!!.isPlaying)
            pauseButton!!.setBackgroundDrawable(player?.resources?.getDrawable(R.drawable.ic_media_pause))
        else
            pauseButton!!.setBackgroundDrawable(player?.resources?.getDrawable(R.drawable.ic_media_play))
    }

    /**
     * Paused fullscreen playback resumes through the playback controller under the button reason.
     * Otherwise playback is restarted through the activity, entering VR mode when that setting is
     * on. The icon is updated last to match the new state.
     */
    fun doPauseResume() {
        if (mPlayer == null)
            return

        if (mPlayer!!.isPlaying) {
            if (mPlayer!!.canPause()) {
                if (player?.getPlaybackController() != null)
                    player?.getPlaybackController()?.pauseBy(pauseByPauseButtonValue, true)
            } else {
                mPlayer!!.start()
            }
        } else {
            if (mPlayer!!.isFullScreen) {
                if (player?.getPlaybackController() != null) {
                    player?.getPlaybackController()?.resumeBy(pauseByPauseButtonValue)
                }
            } else {
                player?.startPlayback()
                if (AppUtil.isVRSettingON(player!!)) {
                    player?.startVrMode()
                }
            }
        }
        updatePausePlay()
    }

    //fullscreen <-> normal screen.
    private fun doToggleFullscreen() {
        if (mPlayer != null) {
            mPlayer?.toggleFullScreen()
        }
    }

    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(bar: SeekBar) {
            // A longer display timeout keeps the bar up during the drag. Playback is paused under
            // the progress-touch reason, and the refresh loop is stopped so it does not fight the
            // thumb.
            showController(PlayerMainView.LONG_DELAY_SHOW_POP_WINDOW, false)

            if (player?.getPlaybackController() != null)
                player?.getPlaybackController()?.pauseBy(pauseByProgressTouchValue, false)

            dragging = true
            handler.removeMessages(showProgressValue)
        }

        override fun onProgressChanged(bar: SeekBar, progress: Int, fromuser: Boolean) {
            if (mPlayer == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return
            }

            // For example, duration 600000 ms and progress 25000 give 150000 ms. The seek goes to
            // the controller's sub-scene position, but the label shows the raw newPosition. A seek
            // is issued on every user change during the drag.
            val newPosition = mPlayer!!.duration.toLong() * progress / 100000L
            val seekPosition = player?.getPlaybackController()?.getSubSceneSeekPosition(newPosition.toInt())!!
            mPlayer!!.seekTo(seekPosition)
            if (currentTime != null) {
                currentTime!!.setText(stringForTime(newPosition.toInt()))
            }
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            // dragging must be cleared before setProgress, because setProgress returns early while
            // dragging is set.
            dragging = false
            if (player?.getPlaybackController() != null)
                player?.getPlaybackController()?.resumeBy(pauseByProgressTouchValue)
            setProgress()
            updatePausePlay()
            showController(PlayerMainView.DELAY_SHOW_POP_WINDOW, false)
            handler.sendEmptyMessage(showProgressValue)
        }
    }

    /**
     * mRoot is only set by makeControllerView, so this re-wires the views only once the controller
     * has been built.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (mRoot != null) {
            initControllerView(mRoot!!)
        }
    }

    /**
     * Returning true consumes every touch, so touches do not reach the views behind the bar.
     * Trackball events instead return false and show the controller with animation.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        showController(PlayerMainView.DELAY_SHOW_POP_WINDOW, false)
        return true
    }

    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        showController(PlayerMainView.DELAY_SHOW_POP_WINDOW, true)
        return false
    }

    fun setControllerCallback(player: MediaPlayerControl) {
        this.mPlayer = player
    }

    /**
     * Previous and next stay disabled without a listener. disableUnsupportedButtons runs
     * afterwards, so pause stays disabled for a stream that cannot pause even when enabled is
     * true.
     */
    override fun setEnabled(enabled: Boolean) {
        if (pauseRoot != null) {
            pauseRoot?.setEnabled(enabled)
        }

        if (nextRoot != null) {
            nextRoot?.setEnabled(enabled && nextListener != null)
        }

        if (prevRoot != null) {
            prevRoot?.setEnabled(enabled && prevListener != null)
        }

        if (progressBar != null) {
            progressBar?.setEnabled(enabled)
        }
        disableUnsupportedButtons()
        super.setEnabled(enabled)
    }

    fun setShowing(show: Boolean) {
        showing = show
    }

    companion object {
        private val TAG = "PlayerMediaController"
        /**
         * Reason codes passed to pauseBy and resumeBy. A resume uses the same code as its pause,
         * as the seek listener shows.
         */
        var PAUSE_BY_PAUSE_BUTTON = 100
        private var PAUSE_BY_PROGRESS_TOUCH = 101
        private var PAUSE_BY_OTHER_EVENTS = 102

        val pauseByPauseButtonValue: Int
            get() = PAUSE_BY_PAUSE_BUTTON

        val pauseByProgressTouchValue: Int
            get() = PAUSE_BY_PROGRESS_TOUCH

        val pauseByOtherEventsValue: Int
            get() = PAUSE_BY_OTHER_EVENTS

        /**
         * The what value of the refresh message, used by show, hide, the seek listener and
         * MessageHandler.
         */
        private var SHOW_PROGRESS = 1

        private val showProgressValue: Int
            get() = SHOW_PROGRESS
    }
}
