/*
 * A centre overlay for the video player that holds jump-back, jump-forward and floating-list
 * buttons. During construction it casts its context to VideoPlayer, adds itself centred to the
 * player main view and starts hidden. setAnchorView then inflates a landscape or portrait layout,
 * wires the buttons and writes the seek step into the jump labels. A jump seeks the media
 * controller's player by seekStep seconds, clamped to the track, refreshes progress and re-shows
 * the main controller, while show and hide only toggle visibility with an optional fade and track
 * mShowing.
 */
package com.priritor.android.app.srplayer.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.firebase.analytics.Analytics
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.AppUtil

/**
 * There is no (Context, AttributeSet) constructor, so this view can only be built in code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class PlayerCentralController(context: Context, mediaController: PlayerMediaController) :
    RelativeLayout(context) {

    private var mRoot: View? = null

    var mJumpBackBtn: RelativeLayout? = null
    var mJumpFwdBtn: RelativeLayout? = null
    var mJumpBackTxt: TextView? = null
    private var mJumpFwdTxt: TextView? = null
    private var mFloatingListBtn: RelativeLayout? = null

    private var mPlayerActivity: VideoPlayer? = null
    private var mMediaCtrl: PlayerMediaController? = null
    private var mShowing: Boolean = false
    private var mUseFastForward: Boolean = false

    init {
        // The context must be a VideoPlayer; any other context throws ClassCastException here.
        mPlayerActivity = context as VideoPlayer
        mMediaCtrl = mediaController
        mUseFastForward = true
        // Attachment happens now, so the player main view must already exist or this controller is
        // never added to it.
        initFloatingWindow()
    }

    private val mJumpBackBtnListener = View.OnClickListener {
        if (mMediaCtrl?.mediaPlayer != null) {
            // Example: seekStep 10 at position 5000 ms gives -5000, which is clamped to 0.
            var pos = mMediaCtrl?.mediaPlayer?.currentPosition!! - (VideoPlayer.seekStep * 1000)
            if (pos < 0)
                pos = 0
            // The target passes through the sub-scene manager, which returns the position actually
            // sought; the !! throws if the activity or its manager is null.
            mMediaCtrl?.mediaPlayer?.let { player ->
                player.seekTo(mPlayerActivity?.getSubSceneManager()?.getSubSceneSeekPosition(pos)!!)
            }
            // The seek bar is refreshed at once, and the main view's controller is shown again
            // without a fade, restarting its default timeout.
            mMediaCtrl?.setProgress()
            showController(PlayerMainView.defaultTimeout, false)
        }
    }

    private val mJumpFwdBtnListener = View.OnClickListener {
        if (mMediaCtrl?.mediaPlayer != null) {
            var pos: Int? = mMediaCtrl?.mediaPlayer?.currentPosition!! + (VideoPlayer.seekStep * 1000)
            // Example: duration 60000, position 55000 and seekStep 10 give 65000, which is above
            // the duration, so the seek goes to 60000.
            if (pos!! > mMediaCtrl?.mediaPlayer?.duration!!) {
                pos = mMediaCtrl?.mediaPlayer?.duration
            }
            mMediaCtrl?.mediaPlayer?.let { player ->
                player.seekTo(mPlayerActivity?.getSubSceneManager()?.getSubSceneSeekPosition(pos!!)!!)
            }
            mMediaCtrl?.setProgress()
            showController(PlayerMainView.defaultTimeout, false)
        }
    }

    private val mFloatingListBtnListener = View.OnClickListener {
        if (mPlayerActivity != null && mPlayerActivity?.getPlayerMainView() != null) {
            // The main controller is hidden before the floating list opens, so the two are not
            // shown together.
            mPlayerActivity?.getPlayerMainView()?.hideController(true, false)
            mPlayerActivity?.getFloatingListView()?.show(true)

            //analytics
            Analytics.logEvent(Analytics.EventNames.AnalyticsEvents.floatingListClicked())
        }
    }

    /**
     * Cache the jump back/forward and floating list buttons of the controller
     * and update the jump labels
     */
    private fun initControllerView(v: View?) {
        mJumpBackBtn = v?.findViewById(R.id.pcc_jump_back)
        // Plain let runs even when the view was not found; the safe calls inside then do nothing.
        mJumpBackBtn.let {
            it?.requestFocus()
            it?.setOnClickListener(mJumpBackBtnListener)
        }
        mJumpFwdBtn = v?.findViewById(R.id.pcc_jump_fwd)
        mJumpFwdBtn.let {
            it?.requestFocus()
            it?.setOnClickListener(mJumpFwdBtnListener)
        }
        mFloatingListBtn = v?.findViewById(R.id.floating_list_btn)
        mFloatingListBtn.let {
            it?.requestFocus()
            it?.setOnClickListener(mFloatingListBtnListener)
        }
        mJumpBackTxt = v?.findViewById(R.id.pcc_jump_back_txt)
        mJumpFwdTxt = v?.findViewById(R.id.pcc_jump_fwd_txt)

        // The labels are rewritten on every inflation, so a new layout shows the current step.
        updateViews()
    }

    private fun showController(timeout: Int, isNeedToAnimate: Boolean) {
        if (mPlayerActivity?.getPlayerMainView() != null)
            mPlayerActivity?.getPlayerMainView()?.showController(timeout, isNeedToAnimate)
    }

    private fun initFloatingWindow() {
        // This view has no parent yet, so getRootView returns the view itself and that is what is
        // added to the main view.
        val controllerView = this.getRootView()
        val params =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        if (mPlayerActivity?.getPlayerMainView() != null)
            mPlayerActivity?.getPlayerMainView()?.addView(controllerView, params)
        // The overlay stays hidden until show is called.
        visibility = View.GONE
    }

    private fun setPaddingForNavigationBar() {
        // Right padding keeps the buttons clear of a navigation bar that sits on the right in
        // landscape.
        mRoot?.setPadding(0, 0, AppUtil.landscapNavigationBarHeight, 0)
    }


    fun setAnchorView() {
        // Old content is dropped and a layout for the current orientation is inflated; mShowing is
        // cleared although visibility is left unchanged.
        removeAllViews()
        mShowing = false
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val v = makeControllerView()
        addView(v, lp)
    }

    fun show(timeout: Int, isNeedToAnimate: Boolean) {
        if (isNeedToAnimate) {
            val anim: Animation = AlphaAnimation(0.0f, 1.0f)
            anim.duration = PlayerMainView.fadeDuration
            anim.startNow()
            animation = anim
        }
        visibility = View.VISIBLE
        mShowing = true
    }

    fun show(isNeedToAnimate: Boolean) {
        show(PlayerMainView.defaultTimeout, isNeedToAnimate)
    }

    /**
     * Inflate the controller view for the current orientation
     *
     * @return controller view
     */
    protected fun makeControllerView(): View? {
        mRoot = (mPlayerActivity!!
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
           if (AppUtil.isLandscape(mPlayerActivity!!))
               R.layout.player_central_controller_land
           else
               R.layout.player_central_controller_port,
            null
        )

        // Padding applies only to phones in landscape that have a soft navigation bar.
        if (AppUtil.isLandscape(mPlayerActivity!!) && AppUtil.isPhone(mPlayerActivity!!)) {
            /* show padding only when playback is in landscape mode */
            if (AppUtil.hasSoftNavigation(mPlayerActivity!!)) {
                setPaddingForNavigationBar()
            }
        }

        // init controller view
        initControllerView(mRoot)
        return mRoot
    }

    fun hide(isNeedToAnimate: Boolean) {
        // Exceptions from the animation or visibility change are swallowed, and mShowing is
        // cleared in every case.
        try {
            if (isNeedToAnimate) {
                // show fade animation
                val anim: Animation = AlphaAnimation(1.0f, 0.0f)
                anim.duration = PlayerMainView.fadeDuration
                anim.startNow()
                animation = anim
            }
            visibility = View.GONE
        } catch (ex: IllegalArgumentException) {
        } catch (ex: Exception) {
        }

        mShowing = false
    }

    fun updateViews() {
        // A null back label means no layout has been inflated yet; when one has, both labels show
        // the same step in seconds.
        if (mJumpBackTxt != null) {
            mJumpBackTxt?.text = VideoPlayer.seekStep.toString()
            mJumpFwdTxt?.text = VideoPlayer.seekStep.toString()
        }
    }

    companion object {
        private const val TAG = "PlayerCentralController"
    }
}
