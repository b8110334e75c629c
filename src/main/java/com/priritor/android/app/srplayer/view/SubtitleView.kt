/*
 * A RelativeLayout that shows subtitle text at the bottom of the VideoPlayer activity's player
 * layout, and sets its bottom margin to sit above the soft navigation bar or the media controller.
 * The constructor attaches this view, hidden, to the player layout and then inflates the subtitle
 * layout into it. updateSubTitle sets or clears the text, moveUp and moveDown replace the layout
 * params to raise or lower the view, and show and hide toggle the whole view. moveUp remembers the
 * controller height for each orientation, and setConfigChanged makes its next call use that
 * remembered height instead of the current measurement.
 */
package com.priritor.android.app.srplayer.view

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.AppUtil

/******
 * 
 * 비디오 플레이어 하단에 붙은 자막 화면을 처리하는 뷰
 *
 */

class SubtitleView : RelativeLayout {
    
    companion object {
        private val TAG = "SubtitleView"
    }

    var mSubtitleText: TextView? = null
    private var mSubtitleView: View? = null

    /**
     * Set by setConfigChanged and cleared by the next moveUp, so it affects exactly one call.
     */
    private var isConfigChanged: Boolean = false
    private var isMediaCtrlHeightKnownLand: Boolean = false
    private var isMediaCtrlHeightKnownPort: Boolean = false

    private var mSubtitleLayout: RelativeLayout? = null

    /**
     * -1 until moveUp first sees a positive controller height in that orientation; the Known flags
     * say whether these values are valid.
     */
    private var mMediaCtrlHeightLand: Int = -1
    private var mMediaCtrlHeightPort: Int = -1

    private val height_landscape: Int = 24
    private val height_portrait: Int = 100

    private var mPlayerActivity: VideoPlayer? = null
    private var mMediaCtrl: PlayerMediaController? = null

    constructor(context: Context, mediaCtrl: PlayerMediaController): super(context) {

        // The context must be a VideoPlayer, or this cast throws; it is assigned before
        // addSubtitleView and initView because both use it.
        mPlayerActivity = context as VideoPlayer
        mMediaCtrl = mediaCtrl

        addSubtitleView()

        initView()
    }

    /**
     * 기존 뷰를 지우고 자막 레이아웃을 다시 추가한다.
     */
    private fun initView() {
        // Clearing children first leaves the newly inflated subtitle layout as this view's only
        // child.
        this.removeAllViews()

        val layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        )

        var view = makeView()
        addView(view, layoutParams)
    }

    /**
     * Subtitle Layout View를 로딩한다.
     */
    private fun makeView(): View {
        val inflater = mPlayerActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with no parent, so the XML root's layout params are dropped and initView
        // supplies full width and wrapped height instead.
        mSubtitleView = inflater.inflate(R.layout.videoplayer_subtitle_layout_port, null)
        mSubtitleText = mSubtitleView?.findViewById(R.id.subtitle) as TextView?
        
        if (mPlayerActivity != null && mPlayerActivity?.getSubtitleManager() != null)
            mPlayerActivity?.getSubtitleManager()?.setTextSizeForPreference()

        mSubtitleLayout = mSubtitleView?.findViewById(R.id.subtitle_portrait) as RelativeLayout?

        return mSubtitleView as View
    }

    /**
     * Subtitle Layout View를 Activity에 추가한다.
     */
    fun addSubtitleView() {
        // This view has no parent yet, so rootView is this view itself, and the view adds itself
        // to the player layout.
        var view: View? = rootView
        var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        // Starts GONE; it appears only after show().
        setVisibility(View.GONE)
        if (mPlayerActivity?.getPlayerLayout() != null)
            mPlayerActivity?.getPlayerLayout()?.addView(view, layoutParams)

        // Replaces the params just used for adding with ones carrying the default bottom margin.
        moveDown()
    }

    /**
     * 자막 글자 크기를 조절한다.
     */
    fun updateSubTitleSize(size: Int) {
        if (mSubtitleText != null)
            mSubtitleText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }

    /**
     * Subtitle Layout View를 업데이트한다.
     */
    fun updateSubTitle(text: String?) {
        // Empty or null text uses INVISIBLE, which keeps the layout's space, while hide() makes
        // the whole view GONE.
        if (text == null || text.length == 0) {
            mSubtitleLayout?.setVisibility(View.INVISIBLE)
            mSubtitleText?.setText("")
            mSubtitleText?.setVisibility(View.INVISIBLE)
        } else {
            mSubtitleLayout?.setVisibility(View.VISIBLE)

            mSubtitleText?.setText(text)
            mSubtitleText?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Media Controller보다 위로 이동시켜준다.
     */
    fun moveUp() {
        // The controller's measured height, which is 0 before it has been laid out.
        var mediaCtrlHeight: Int? = if (mMediaCtrl != null) mMediaCtrl!!.height else null

        if (AppUtil.isLandscape(mPlayerActivity!!)) {
            // A positive height is cached only when no configuration change is pending; otherwise
            // the flag is cleared and the cached landscape height is used, or the resource minimum
            // if none was cached yet.
            if (mediaCtrlHeight!! > 0 && !isConfigChanged) {
                mMediaCtrlHeightLand = mediaCtrlHeight
                isMediaCtrlHeightKnownLand = true
            } else {
                isConfigChanged = false
                if (isMediaCtrlHeightKnownLand)
                    mediaCtrlHeight = mMediaCtrlHeightLand
                else
                    mediaCtrlHeight = mPlayerActivity?.getResources()?.getInteger(R.integer.subtitle_min_margin_up_land)
            }
        } else {
            // Same choice for portrait: a controller measuring 0 with nothing cached gives
            // subtitle_min_margin_up_port.
            if (mediaCtrlHeight!! > 0 && !isConfigChanged) {
                mMediaCtrlHeightPort = mediaCtrlHeight
                isMediaCtrlHeightKnownPort = true
            } else {
                isConfigChanged = false
                if (isMediaCtrlHeightKnownPort)
                    mediaCtrlHeight = mMediaCtrlHeightPort
                else
                    mediaCtrlHeight = mPlayerActivity?.getResources()?.getInteger(R.integer.subtitle_min_margin_up_port)
            }
        }

        var marginHeight: Int? = null
        // With soft navigation, the bar height for the current orientation is added, so a 150 px
        // controller and a 48 px bar give a 198 px bottom margin.
        if (AppUtil.hasSoftNavigation(mPlayerActivity!!)) {
            if (mediaCtrlHeight != null) {
                val deleteHeight = if (AppUtil.isLandscape(mPlayerActivity!!)) AppUtil.landscapNavigationBarHeight else AppUtil.portraitNavigationBarHeight
                marginHeight = mediaCtrlHeight + deleteHeight
            }
        } else {
            marginHeight = mediaCtrlHeight
        }

        var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = marginHeight!!

        // Fresh params replace the old ones, which is why both rules are added again each time.
        this.setLayoutParams(layoutParams)
        this.requestLayout()
    }

    /**
     * 자막을 화면 하단의 기본 위치로 내린다.
     */
    fun moveDown() {
        // getDimension returns pixels as a float, and toInt truncates the fraction.
        var padding: Int? = mPlayerActivity?.getResources()?.getDimension(R.dimen.subtitle_padding_bottom)?.toInt()

        var marginHeight: Int? = null
        if (AppUtil.hasSoftNavigation(mPlayerActivity!!)) {
            if (padding != null) {
                // The same navigation bar adjustment as in moveUp, applied to the resting padding.
                val deleteHeight = if (AppUtil.isLandscape(mPlayerActivity!!)) AppUtil.landscapNavigationBarHeight else AppUtil.portraitNavigationBarHeight
                marginHeight = padding + deleteHeight
            }
        } else {
            marginHeight = padding
        }

        var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = marginHeight!!

        this.setLayoutParams(layoutParams)
        this.requestLayout()
    }

    /**
     * 화면 설정이 변경되었음을 표시한다.
     */
    fun setConfigChanged() {
        // Makes the next moveUp ignore the current controller height, which may still be from the
        // previous orientation.
        isConfigChanged = true
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        // Clears the text so an old line is not shown on the next show().
        if (mSubtitleText != null)
            mSubtitleText?.setText("")

        visibility = View.GONE
    }
}
