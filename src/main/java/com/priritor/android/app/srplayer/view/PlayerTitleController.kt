/*
 * Draws and runs the top title bar of the video player screen. It is a RelativeLayout that must be
 * built with a VideoPlayer activity as its context. The constructor attaches the bar to the
 * activity's main view, pinned to the top, and leaves it hidden. setAnchorView inflates a
 * landscape or portrait layout and wires its buttons, so it has to run before show or updateTitle
 * can reach any child view. Each show refreshes the title, the favourite or bookmark state and the
 * visibility of the popup-player, subtitle and audio buttons, then makes the bar visible. The
 * overflow menu is rebuilt on every click and its items go to onMenuItemSelected. Bookmarking a
 * stream does not save at once: it posts a message to the handler, which pauses playback and opens
 * a naming dialog, and closing that dialog resumes playback.
 */
package com.priritor.android.app.srplayer.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.URLUtil
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.SettingsActivity
import com.priritor.android.app.srplayer.activity.SoftClipActivity
import com.priritor.android.app.srplayer.dialogs.ShareViaDialog
import com.priritor.android.app.srplayer.dialogs.SubtitleSettingPopup
import com.priritor.android.app.srplayer.dialogs.WidgetUpdater
import com.priritor.android.app.srplayer.firebase.analytics.Analytics
import com.priritor.android.app.srplayer.hoverapp.PopUpVideoService
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.scheme.PlaybackConstants
import com.priritor.android.app.srplayer.service.AudioPlayService
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.LicenseChecker
import com.priritor.android.app.srplayer.util2.PreferenceStore
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class PlayerTitleController(context: Context) : RelativeLayout(context) {
    /**
     * Handles only SHOW_SAVE_ONLINE_URL_POPUP. It pauses playback first so that the dialog's
     * dismiss listener can resume it, then opens the bookmark dialog filled with the current path.
     * The popup-player click listener also uses this handler for its delayed start.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(message: Message) {
            if (message.what == SHOW_SAVE_ONLINE_URL_POPUP) {
                mPlayerActivity
                        ?.playerServiceUtil
                        ?.pauseBy(PlayerMediaController.PAUSE_BY_PAUSE_BUTTON, false)
                var path: String? = mPlayerActivity
                        ?.playerServiceUtil
                        ?.getCurPlayingPath()

                createSaveUrlDialog(path)
            }
        }
    }

    /**
     * Set once in init from the constructor context, and never cleared. Every player query and
     * action in this class goes through it, so the many !! calls rely on it being non-null.
     */
    private var mPlayerActivity: VideoPlayer? = null

    /**
     * Database used for both streaming bookmarks (isVideoInDatabase, removeVideoRow, saveBookmark)
     * and the played or favourite mark of local files.
     */
    private var mDBHandler: DBHandler? = null

    private var mCalendar: Calendar? = null

    /**
     * Created with the default pattern in init. Only setTimeZone touches it afterwards.
     */
    private var mClockFormat: SimpleDateFormat? = null

    // ---------------------------- [ Controller View Components ] ---------------------------- //

    private val mAppInAppClickListener = object : View.OnClickListener {
        // Moves playback into the popup player. The position is read before savePlaybackState and
        // releasePlayer run, so the handoff starts where playback stood, or at 0 when there is no
        // media player. If the background popup service is already running, a broadcast hands it
        // the path. Otherwise the service is started after a delay.
        override fun onClick(v: View) {
            if (mPlayerActivity != null) {
                val path: String? = mPlayerActivity?.playerServiceUtil?.getCurPlayingPath()
                if (path != null) {
                    val videoPos: Int =
                        if (mPlayerActivity?.mediaController != null &&
                            mPlayerActivity?.mediaController?.mediaPlayer != null)
                            mPlayerActivity?.mediaController?.mediaPlayer?.currentPosition!!
                        else
                            0

                    mPlayerActivity?.savePlaybackState()

                    mPlayerActivity?.releasePlayer()

                    AppUtil.finishAllActivity(true)

                    if (AppUtil.isBackgroundPlayServiceRunning(mPlayerActivity!!)) {
                        sendReqForNewVideo(mPlayerActivity,
                                mPlayerActivity?.playerServiceUtil?.getCurPlayingPath(),
                                videoPos)
                    } else {
                        // The lambda reads the path, scheme type, tracks and playlist index when
                        // it runs, 500 ms later, not when it is posted.
                        mHandler.postDelayed({
                            AppUtil.startPopupPlayerService(
                                    mPlayerActivity!!,
                                    mPlayerActivity?.playerServiceUtil?.getCurPlayingPath()!!,
                                    videoPos,
                                    mPlayerActivity?.schemeType?.schemeType!!,
                                    mPlayerActivity?.playerServiceUtil?.selectedAudioTrack!!,
                                    mPlayerActivity?.playerServiceUtil?.selectedTimedTrack!!,
                                    mPlayerActivity?.playerServiceUtil?.getPlaylistIndex()!!
                            )
                        }, 500)
                    }
                }
            }
        }
    }

    /**
     * The view fields below stay null until setAnchorView inflates a layout. They are replaced on
     * each later call, and stay null for any id the chosen layout lacks.
     */
    private var mTitleLayout: RelativeLayout? = null
    private var mTitleControlLayout: RelativeLayout? = null
    private var mTitleText: TextView? = null
    private var mPopupMenuBtn: RelativeLayout? = null
    private var mAppInAppBtn: RelativeLayout? = null
    /**
     * Public, so other code can reach the favourite button and icon. Its selected state comes from
     * updateFavourite.
     */
    var mFavouriteBtn: RelativeLayout? = null
    var mFavouriteIcon: ImageButton? = null

    var mSubtitleCtrlLayout: RelativeLayout? = null
    var mSubtitleCtrlBtn: ImageButton? = null

    var mMultiAudioCtrlLayout: RelativeLayout? = null
    var mMultiAudioCtrlBtn: ImageButton? = null

    private val mSubtitleCtrlBtnClickListener = object : View.OnClickListener {
        // Building the popup is the whole action here; the instance is not kept.
        override fun onClick(v: View) {
            SubtitleSettingPopup(mPlayerActivity!!)
        }
    }

    private val mFavouriteClickListener = object : View.OnClickListener {
        // After toggling, the controller is shown again with the default timeout, so the bar stays
        // up while the user sees the result.
        override fun onClick(v: View) {
            toggleFavourite()

            if (mPlayerActivity != null) {
                mPlayerActivity?.mainView
                        ?.showController(PlayerMainView.defaultTimeout, false)
            }
        }
    }

    private val mPopupMenuClickListener = object : View.OnClickListener {
        // A new PopupMenu is built on every click, so prepareOptionMenu sees the current scheme
        // and VR state. menuPopup is kept so hide() can dismiss it.
        override fun onClick(v: View) {
            // Using R.menu.player_menu from resources
            menuPopup = PopupMenu(mPlayerActivity, v)
            mMenu = menuPopup?.menu

            val menuInflater: MenuInflater? = menuPopup?.menuInflater
            menuInflater?.inflate(R.menu.player_menu, mMenu)

            if (mMenu != null) {
                prepareOptionMenu()
            }

            menuPopup?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return onMenuItemSelected(item)
                }
            })

            menuPopup?.show()
            mPlayerActivity?.mainView?.showController(PlayerMainView.defaultTimeout, false)
        }
    }


    private val mMultiAudioCtrlBtnClickListener = object : View.OnClickListener {
        // Delegates to createMultiAudioSelectDialog.
        override fun onClick(v: View?) {
            createMultiAudioSelectDialog()
        }
    }

    // ---------------------------- [ Constructor and Initializations ] ---------------------------- //

    init {
        // Throws ClassCastException if the context is not a VideoPlayer. Every later use of
        // mPlayerActivity relies on this cast having succeeded.
        mPlayerActivity = context as VideoPlayer

        mDBHandler = DBHandler.getInstance(mPlayerActivity!!)

        // Must come after mPlayerActivity is set, because it adds this view to the activity's main
        // view.
        initFloatingWindow()

        mCalendar = Calendar.getInstance(TimeZone.getDefault())

        // Uses the default pattern and locale. setTimeZone changes only its time zone.
        mClockFormat = SimpleDateFormat()
    }

    /**
     * Layout inflated by the latest makeControllerView call. onFinishInflate wires it again only
     * if it already exists.
     */
    private var mRoot: View? = null

    /**
     * Text field of the most recent bookmark dialog. Each createSaveUrlDialog call replaces it,
     * and the Save handler reads it.
     */
    private var mEditText: EditText? = null

    /**
     * Sends the new video path and current position to the running
     * popup player service.
     */
    private fun sendReqForNewVideo(context: Context?, mediaPath: String?, videoPos: Int) {
        // The running popup service picks up this broadcast by its action name. The path and
        // resume position travel as extras. Nothing is sent when the context is null.
        val requestNewVideoIntent = Intent(PopUpVideoService.intentRequestNewVideo)
        requestNewVideoIntent.putExtra(Constants.KEY_NEW_FILE_PATH, mediaPath)
        requestNewVideoIntent.putExtra(Constants.RESUME_POSITION, videoPos)
        context?.sendBroadcast(requestNewVideoIntent)
    }

    /**
     * Looks up each control in the inflated layout and guards each one, since a layout may omit
     * it. The popup-menu button is shown only where popup menus are supported. Subtitle and audio
     * visibility is refreshed only where the new controls are supported. Otherwise those buttons
     * keep their layout defaults.
     */
    private fun initTitleView(v: View?) {
        if (v != null) {
            mTitleLayout = v.findViewById(R.id.title_view_layout)

            mTitleControlLayout = v.findViewById(R.id.title_control_layout)

            mAppInAppBtn = v.findViewById(R.id.button_app_in_app)

            mAppInAppBtn?.isFocusable = true
            mAppInAppBtn?.setOnClickListener(mAppInAppClickListener)
            updateAppInAppBtn()

            mFavouriteBtn = v.findViewById(R.id.favourite_btn)
            mFavouriteIcon = v.findViewById(R.id.favourite_icon)

            if (mFavouriteBtn != null) {
                mFavouriteBtn?.setOnClickListener(mFavouriteClickListener)
                mFavouriteBtn?.isFocusable = true

                // Both helpers read schemeType with !!, so the activity must already have its
                // scheme type when the layout is inflated.
                setFavIcon()
                setFavouriteBtnVisibility()
            }

            mPopupMenuBtn = v.findViewById(R.id.popup_menu_btn)

            if (mPopupMenuBtn != null) {
                if (AndroidVersion.supportsPopupMenu()) {
                    mPopupMenuBtn?.visibility = View.VISIBLE
                    mPopupMenuBtn?.setOnClickListener(mPopupMenuClickListener)
                    mPopupMenuBtn?.isFocusable = true
                } else {
                    // On versions without popup menus the button is removed from the layout, so
                    // the overflow actions cannot be reached from this bar.
                    mPopupMenuBtn?.visibility = View.GONE
                }
            }

            mSubtitleCtrlLayout = v.findViewById(R.id.subtitle_ctrl_layout)
            mSubtitleCtrlBtn = v.findViewById(R.id.subtitle_icon)

            if (mSubtitleCtrlLayout != null) {
                mSubtitleCtrlLayout?.setOnClickListener(mSubtitleCtrlBtnClickListener)
                mSubtitleCtrlLayout?.isFocusable = true
            }

            if (AndroidVersion.supportsNewControls()) {
                updateSubtitleSettingBtn()
            }

            mMultiAudioCtrlLayout = v.findViewById(R.id.multi_audio_ctrl_layout)
            mMultiAudioCtrlBtn = v.findViewById(R.id.multi_audio_icon)

            if (mMultiAudioCtrlLayout != null) {
                mMultiAudioCtrlLayout?.setOnClickListener(mMultiAudioCtrlBtnClickListener)
                mMultiAudioCtrlLayout?.isFocusable = true
            }

            if (AndroidVersion.supportsNewControls()) {
                updateMultiAudioBtn()
            }

            mTitleText = v.findViewById(R.id.title_text)
            mTitleText?.visibility = View.VISIBLE
            // Selecting the title lets a marquee ellipsize scroll, if the layout uses one.
            mTitleText?.isSelected = true
        }
    }

    /**
     * Forwards to the main view, which owns the shared show and hide timing of all controllers.
     */
    private fun showController(timeout: Int, force: Boolean) {
        mPlayerActivity?.mainView
                ?.showController(timeout, force)
    }

    /**
     * Show Popup Dialog for Url Saving
     * @param bookmarkUrl    Current Media Url
     */
    private fun createSaveUrlDialog(bookmarkUrl: String?) {
        // The field is filled with the media path and fully selected, so typing replaces it. Save
        // with empty text saves nothing. Any way of closing the dialog, whether Save, Cancel or
        // back, ends in the dismiss listener. That listener resumes the playback that the handler
        // paused.
        val builder = AlertDialog.Builder(mPlayerActivity)

        val title: String? = mPlayerActivity
                ?.resources
                ?.getString(R.string.bookmark_as)

        builder.setTitle(title)

        // The as-cast throws if mPlayerActivity is null, because a null cannot be cast to the
        // non-null LayoutInflater.
        val inflater = mPlayerActivity
                ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val layout: View = inflater
                                .inflate(R.layout.entrytext_dialog_layout, null)

        mEditText = layout.findViewById(R.id.edit_text)
        mEditText?.imeOptions = EditorInfo.IME_ACTION_DONE
        mEditText?.isFocusable = true
        mEditText?.setSingleLine()
        mEditText?.isFocusableInTouchMode = true
        mEditText?.requestFocus()

        if (bookmarkUrl != null) {
            mEditText?.setText(bookmarkUrl)
        }

        mEditText?.selectAll()

        builder.setView(layout)

        builder.setCancelable(true)

        val string = mPlayerActivity
                ?.resources
                ?.getString(R.string.save)

        builder.setPositiveButton(string) { _, _ ->
            var value: String? = null
            if (mEditText != null) {
                value = mEditText?.text.toString()
            }
            if (value?.isNotEmpty()!!) {
                onSaveClick(value)
            }
        }

        val dialogContent = mPlayerActivity
                ?.resources
                ?.getString(R.string.cancel)

        builder.setNegativeButton(dialogContent) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        // Pairs with the pauseBy in mHandler, using the same pause reason, so playback resumes
        // however the dialog closes.
        alert.setOnDismissListener { mPlayerActivity?.playerServiceUtil?.resumeBy(PlayerMediaController.PAUSE_BY_PAUSE_BUTTON) }
        alert.show()
    }

    /**
     * Saves a bookmark row from the current path, the name the user typed, the media duration and
     * the scheme type. The duration is 0 when no media player exists. It then refreshes the
     * button's selected state, shows a toast and logs the analytics event.
     */
    private fun onSaveClick(bookmarkUrlName: String?) {
        val duration: Int =
            if (mPlayerActivity?.mediaController != null &&
                mPlayerActivity?.mediaController?.mediaPlayer != null)
                mPlayerActivity?.mediaController?.mediaPlayer?.duration!!
            else
                0

        val streamType: Int? = mPlayerActivity?.schemeType?.schemeType

        mDBHandler?.saveBookmark(
                mPlayerActivity?.playerServiceUtil?.getCurPlayingPath(),
                bookmarkUrlName,
                duration,
                streamType!!
        )

        updateFavourite()

        AppUtil.showToast(
                mPlayerActivity!!,
                mPlayerActivity?.getString(R.string.bookmark_added_successfully)!!
        )

        Analytics.logEvent(Analytics.EventNames.bookmarkAdded())
    }

    /**
     * The preference defaults to true, so subtitles count as enabled until the user turns them
     * off.
     */
    private fun isSubtitleEnable(): Boolean{
        return PreferenceStore
                .getInstance(mPlayerActivity!!)
                .getBoolean(SettingsActivity.SubtitleEnabled, true)
    }

    /**
     * The view is not attached yet, so rootView is this view itself. It is added to the main view
     * at full width and content height, aligned to the parent top, and starts GONE until show() is
     * called.
     */
    private fun initFloatingWindow() {
        val frame = rootView

        val frameParams =
            RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }

        mPlayerActivity
                ?.mainView
                ?.addView(frame, frameParams)

        visibility = View.GONE
    }

    /**
     * Chooses the layout from the orientation at call time. After a rotation, setAnchorView must
     * run again to switch layouts. Only landscape phones with a software navigation bar get the
     * right-side padding.
     */
    private fun makeControllerView(): View? {
        val inflater = mPlayerActivity
                ?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        mRoot =
            if (AppUtil.isLandscape(mPlayerActivity!!))
                inflater.inflate(R.layout.video_titlectrl_layout_lanscap, null)
            else
                inflater.inflate(R.layout.video_titlectrl_layout_portrait, null)


        if (AppUtil.isLandscape(mPlayerActivity!!)) {
            if (AppUtil.isPhone(mPlayerActivity!!)) {
                // if device has a software navigation bar than set padding
                if (AppUtil.hasSoftNavigation(mPlayerActivity!!)) {
                    setPaddingForNavigationBar()
                }
            }
        }

        initTitleView(mRoot)

        return mRoot
    }

    private fun setPaddingForNavigationBar() {
        // setPadding replaces all four sides, so any padding the layout set on mRoot is zeroed
        // except the right side. The right value is the shared AppUtil field, which the VR menu
        // actions also assign.
        mRoot?.setPadding(0, 0, AppUtil.landscapNavigationBarHeight, 0)
    }

    /**
     * Updates the selected state of the favourite / bookmark button
     * for the currently playing path.
     */
    private fun updateFavourite() {
        // Returns early when the database, the activity or the service helper is missing. For
        // streaming schemes, selected means the path has a bookmark row. For all other schemes, it
        // means the path is marked as played.
        if (mDBHandler == null ||
            mPlayerActivity == null) {
            return
        }

        val isPlayed: Boolean

        if (mPlayerActivity?.playerServiceUtil == null) return
        else {
            if (mPlayerActivity?.schemeType != null &&
                mPlayerActivity?.schemeType?.isStreamingType!!) {
                isPlayed = mDBHandler?.isVideoInDatabase(mPlayerActivity?.playerServiceUtil?.getCurPlayingPath())!!
                mFavouriteBtn?.isSelected = isPlayed
                return
            }

            isPlayed = mDBHandler?.isPlayedByPath(mPlayerActivity?.playerServiceUtil?.getCurPlayingPath())!!
            mFavouriteBtn?.isSelected = isPlayed
            clearFavouriteState()
        }
    }

    private fun clearFavouriteState() {
    }

    /**
     * Streaming: an existing bookmark is removed at once, while a missing one only opens the
     * naming dialog through the handler, and saving happens later on Save. Local: flips the played
     * mark. Every completed branch calls updateFavourite to refresh the selected state, and adding
     * a favourite also logs an analytics event.
     */
    private fun toggleFavourite() {
        // first check the details
        if (mDBHandler == null ||
            mPlayerActivity == null) {
            return
        }

        if (mPlayerActivity?.playerServiceUtil == null) {
            return
        }

        if (mPlayerActivity?.schemeType != null &&
            mPlayerActivity?.schemeType?.isStreamingType!!) {

            val path: String? = mPlayerActivity?.playerServiceUtil?.getCurPlayingPath()
            val isBookmarked: Boolean = mDBHandler?.isVideoInDatabase(path)!!

            if (isBookmarked) {
                mDBHandler?.removeVideoRow(path)

                AppUtil.showToast(
                        mPlayerActivity!!,
                        mPlayerActivity!!.getString(R.string.bookmark_removed)
                )

                updateFavourite()
            } else {
                // Going through the handler shows the dialog on a later pass of the message loop,
                // after this click has finished.
                mHandler.sendEmptyMessage(SHOW_SAVE_ONLINE_URL_POPUP)
            }
        } else {
            val path: String? = mPlayerActivity?.playerServiceUtil?.getCurPlayingPath()
            val isPlayed: Boolean = mDBHandler?.isPlayedByPath(path)!!

            if (isPlayed) {
                mDBHandler?.markAsUnplayed(path)

                AppUtil.showToast(
                        mPlayerActivity!!,
                        mPlayerActivity!!.getString(R.string.removed_from_favorite)
                )

                updateFavourite()
            } else {
                mDBHandler?.markAsPlayed(path)

                AppUtil.showToast(
                        mPlayerActivity!!,
                        mPlayerActivity!!.getString(R.string.marked_as_favorite)
                )

                updateFavourite()

                Analytics.logEvent(Analytics.EventNames.favouriteAdded())
            }
        }
    }

    private fun cancelHide() {

    }

    /**
     * Uses the bookmark drawable for streaming schemes and the favourite drawable otherwise.
     * updateFavourite later sets the button's selected state.
     */
    private fun setFavIcon() {
        if(mFavouriteIcon != null) {
            var drawable: Drawable? = null

            if (mPlayerActivity?.schemeType?.isStreamingType!!) {
                drawable = mPlayerActivity?.resources?.getDrawable(R.drawable.selector_bookmark_btn)
            } else {
                drawable = mPlayerActivity?.resources?.getDrawable(R.drawable.selector_favourite_btn)
            }

            mFavouriteIcon?.setBackgroundDrawable(drawable)
        }
    }

    /**
     * The favourite button is hidden while a download list plays and shown for every other scheme.
     */
    private fun setFavouriteBtnVisibility() {
        if (mFavouriteBtn != null) {
            var mVisibility: Int
            val isDownloadingList: Boolean = mPlayerActivity
                    ?.schemeType
                    ?.isDownloadList!!

            mVisibility =
                if(isDownloadingList) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            mFavouriteBtn?.visibility = mVisibility
        }
    }

    /**
     * Shown only when the service helper has a current path. If the button is missing from the
     * layout, the null-safe assignment does nothing.
     */
    private fun updateAppInAppBtn() {
        val mVisibility: Int = if (mAppInAppBtn == null) {
            View.GONE
        } else if (mPlayerActivity?.playerServiceUtil != null &&
                   mPlayerActivity?.playerServiceUtil?.getCurPlayingPath() != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        mAppInAppBtn?.visibility = mVisibility
    }

    /**
     * Visible only when the subtitle controller has a subtitle file and the subtitle preference is
     * on.
     */
    private fun updateSubtitleSettingBtn() {
        if (mPlayerActivity != null &&
            mSubtitleCtrlLayout != null) {
            mSubtitleCtrlLayout?.visibility =
                if (mPlayerActivity?.subtitleController?.hasSubtitleFile!! && isSubtitleEnable())
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    /**
     * Visible only when the activity reports more than one audio track.
     */
    private fun updateMultiAudioBtn() {
        if (mPlayerActivity != null &&
            mMultiAudioCtrlLayout != null) {
            mMultiAudioCtrlLayout?.visibility =
                if (mPlayerActivity?.hasMultiAudio!!)
                    View.VISIBLE
                else
                    View.GONE
        }
    }

    // ---------------------------- [ Option Menu ] ---------------------------- //

    private var menuPopup: PopupMenu? = null

    /**
     * Menu of the most recent popup. prepareOptionMenu sets item visibility on it.
     */
    private var mMenu: Menu? = null

    /**
     * Background play needs platform support, permission from VideoPlayer, and a non-streaming
     * scheme. Sub scene needs a scheme that is neither streaming nor a download list. Delete needs
     * a browser or internal-or-USB scheme. In VR mode, only the toggle opposite to the saved
     * setting shows. For example, VR mode with the setting ON shows "turn off" and hides "turn
     * on". Outside VR mode, both toggles are hidden.
     */
    private fun prepareOptionMenu() {
        mMenu
            ?.findItem(R.id.action_play_in_background)
            ?.isVisible =
                AndroidVersion.supportsBackgroundPlay() &&
                VideoPlayer.isBackgroundAllowed() &&
                !mPlayerActivity
                    ?.schemeType
                    ?.isStreamingType!!

        mMenu
            ?.findItem(R.id.action_create_sub_scene)
            ?.isVisible =
                if (mPlayerActivity?.schemeType != null)
                    !mPlayerActivity?.schemeType?.isStreamingType!! &&
                    !mPlayerActivity?.schemeType?.isDownloadList!!
                else
                    false

        mMenu
            ?.findItem(R.id.action_player_delete)
            ?.isVisible =
                if (mPlayerActivity?.schemeType != null)
                    mPlayerActivity?.schemeType?.isBrowser!! ||
                    mPlayerActivity?.schemeType?.isInternalOrUsb!!
                else
                    false

        if (AppUtil.isVRMode(mPlayerActivity!!)) {
            if (AppUtil.isVRSettingON(mPlayerActivity!!)) {
                mMenu
                    ?.findItem(R.id.action_turn_off_vr_mode)
                    ?.isVisible = true

                mMenu
                    ?.findItem(R.id.action_turn_on_vr_mode)
                    ?.isVisible = false
            } else {
                mMenu
                    ?.findItem(R.id.action_turn_on_vr_mode)
                    ?.isVisible = true

                mMenu
                    ?.findItem(R.id.action_turn_off_vr_mode)
                    ?.isVisible = false
            }
        } else {
            mMenu
                ?.findItem(R.id.action_turn_off_vr_mode)
                ?.isVisible = false

            mMenu
                ?.findItem(R.id.action_turn_on_vr_mode)
                ?.isVisible = false
        }
    }

    /**
     * The audio-track chooser is the WidgetUpdater popup; constructing it is the whole action.
     */
    private fun createMultiAudioSelectDialog() {
        WidgetUpdater(mPlayerActivity!!)
    }

    //  ---------------------------- [ Class Functions ] ---------------------------- //

    fun setAnchorView() {
        // Old children are removed first, so repeated calls, for example after rotation, never
        // stack two title layouts.
        removeAllViews()

        val viewLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        val v = makeControllerView()
        addView(v, viewLayoutParams)

        val res = mPlayerActivity
                ?.resources

        val config = res?.configuration

        // On 12-key devices with D-pad navigation, the new layout takes focus so key navigation
        // starts on the bar.
        if (config != null &&
                config.keyboard == Configuration.KEYBOARD_12KEY &&
                config.navigation == Configuration.NAVIGATION_DPAD
        ) {

            if (v != null) {
                v.requestFocus()
            }
        }
    }

    /**
     * Show window
     */
    fun show(timeout: Int, animate: Boolean) {

        // Every show refreshes the title and the button states, because the playing item may have
        // changed while the bar was hidden.
        cancelHide()

        if (mPlayerActivity != null) {
            updateTitle(mPlayerActivity?.playerServiceUtil?.getCurPlayingPath())
        }

        updateFavourite()

        updateAppInAppBtn()

        setFavouriteBtnVisibility()

        if (AndroidVersion.supportsNewControls()) {
            updateSubtitleSettingBtn()
            updateMultiAudioBtn()
        }

        if (animate) {
            // Fades the bar from fully transparent to opaque over the main view's fade duration.
            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.duration = PlayerMainView.fadeDuration.toLong()
            anim.startNow()
            this.animation = anim
        }

        visibility = View.VISIBLE
    }

    /**
     * Does nothing until the title view exists or when path is null. Download lists take the title
     * of the playlist item at the current index. Local playback uses the file name from the
     * database, and other playback uses the folder name derived from the path. A null or empty
     * result leaves the previous title showing.
     */
    fun updateTitle(path: String?) {
        if (path != null &&
            mTitleText != null) {
            val isDownloadingList =
                mPlayerActivity
                    ?.schemeType
                    ?.isDownloadList!!

            var title: String?

            if (isDownloadingList) {
                title =
                    mPlayerActivity
                        ?.playerServiceUtil
                        ?.getPlaylistItemAt(
                            mPlayerActivity
                                ?.playerServiceUtil
                                ?.getPlaylistIndex()!!)
                        ?.title
            } else {
                if (VideoPlayer.isLocalPlayback()) {
                    title = DBHandler.getInstance(mPlayerActivity!!).getFileNameByPath(path)
                } else {
                    title = DBHandler.getInstance(mPlayerActivity!!).getFolderNameFromPath(path)
                }
            }

            if (!title.isNullOrEmpty()) {
                mTitleText?.setText(title)
            }
        }
    }

    /**
     * Remove the controller window.
     * @param isNeedToAnimate
     */
    fun hide(isNeedToAnimate: Boolean) {
        // Fades the bar out, hides it and closes any open overflow menu. An
        // IllegalArgumentException is logged as a view already removed, and any other exception is
        // swallowed, so hide never throws.
        try {
            if (isNeedToAnimate) {
                val anim = AlphaAnimation(1.0f, 0.0f)
                anim.duration = PlayerMainView.fadeDuration.toLong()
                anim.startNow()
                this.animation = anim
            }

            this.visibility = View.GONE

            menuPopup?.dismiss()
        } catch (ex: IllegalArgumentException) {
            Log.w(TAG, "already removed")
        }
        catch (ex: Exception) { }
    }

    /**
     * Assign Option Menu with their actions
     *
     * @param item Selected menu item
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        // Returns true for every id, including unknown ones, so the popup always treats the click
        // as handled.
        when (item.itemId) {
            R.id.action_create_sub_scene -> {
                if (mPlayerActivity != null) {
                    // Without a pro license and once the sub-scene feature has expired, playback
                    // is paused and the upgrade prompt is shown instead.
                    if (!LicenseChecker.isProLicensed(mPlayerActivity!!) &&
                        AppUtil.isSubSceneFeatureExpired(mPlayerActivity!!)) {
                        mPlayerActivity?.playerServiceUtil?.pauseBy(PlayerMediaController.PAUSE_BY_PAUSE_BUTTON, false)

                        mPlayerActivity?.showSubSceneUpgrade()

                        return true
                    }

                    mPlayerActivity?.isAdShowing = true

                    mPlayerActivity?.prepareSoftClip()

                    // State is saved before SoftClipActivity opens on the current path.
                    mPlayerActivity?.savePlaybackState()

                    mPlayerActivity
                        ?.startActivity(
                            Intent(mPlayerActivity, SoftClipActivity::class.java)
                                .apply {
                                    data =
                                        Uri.parse(mPlayerActivity
                                            ?.playerServiceUtil
                                            ?.getCurPlayingPath()
                                        )
                                }
                        )
                }
            }

            R.id.action_play_in_background -> {
                if (mPlayerActivity != null &&
                    mPlayerActivity?.playerServiceUtil != null) {

                    // The service receives the path, a title made from the folder name, the
                    // position, the scheme type and the playlist index, the last under the
                    // KEY_SUB_SCENE_POS key. The activity then saves its state and releases its
                    // player, the service starts, and all activities finish.
                    val intent = Intent(mPlayerActivity?.applicationContext, AudioPlayService::class.java)
                        .apply {
                            putExtra(Constants.FILE_PATH,
                                mPlayerActivity?.playerServiceUtil?.getCurPlayingPath())

                            putExtra(Constants.KEY_TITLE,
                                mDBHandler?.getFolderNameFromPath(mPlayerActivity?.playerServiceUtil?.getCurPlayingPath()))

                            putExtra(Constants.RESUME_POSITION,
                                mPlayerActivity?.currentPosition as Serializable?)

                            putExtra(Constants.KEY_SCHEME_TYPE,
                                mPlayerActivity?.schemeType?.schemeType as Serializable?)

                            putExtra(Constants.KEY_SUB_SCENE_POS,
                                mPlayerActivity?.playerServiceUtil?.getPlaylistIndex() as Serializable?)
                        }

                    mPlayerActivity?.savePlaybackState()

                    mPlayerActivity?.releasePlayer()

                    mPlayerActivity?.startService(intent)

                    AppUtil.finishAllActivity(true)
                }
            }

            R.id.action_player_delete -> {
                // Repeats the visibility rule of prepareOptionMenu, so the delete happens only for
                // browser or internal-or-USB schemes.
                if (mPlayerActivity?.schemeType != null) {
                    if (mPlayerActivity?.schemeType?.isBrowser!! ||
                        mPlayerActivity?.schemeType?.isInternalOrUsb!!) {
                        mPlayerActivity?.deleteCurrentVideo()
                    }
                }
            }

            R.id.action_share, R.id.action_play_with -> {
                val path = mPlayerActivity?.playerServiceUtil?.getCurPlayingPath()
                if (path != null) {
                    val uri = if (URLUtil.isNetworkUrl(path)) Uri.parse(path) else DBHandler.getInstance(mPlayerActivity!!).getUriByPath(path) ?: Uri.fromFile(File(path))
                    // Share sends the file to another app, while Play With offers other players;
                    // both use the same dialog with a different mode.
                    ShareViaDialog(mPlayerActivity!!, mPlayerActivity!!, uri, if (item.itemId == R.id.action_share)
                        ShareViaDialog.SINGLE_SEND else ShareViaDialog.OTHER_APP_PLAY_OPTION, true)
                }
            }

            R.id.action_settings -> {
                if (mPlayerActivity != null) {
                    val intent = Intent(mPlayerActivity, SettingsActivity::class.java)
                    mPlayerActivity?.startActivity(intent)
                    mPlayerActivity?.onSettingsOpen()
                }
            }

            R.id.action_turn_off_vr_mode -> {
                PreferenceStore
                        .getInstance(mPlayerActivity!!)
                        .setBoolean(PreferenceStore.vrModeKey, false)

                // The VR constant is stored in the same shared field that
                // setPaddingForNavigationBar uses for landscape padding, so later layouts are
                // padded by it.
                AppUtil.landscapNavigationBarHeight = PlaybackConstants.VrMode.OFF

                mPlayerActivity?.applyVrMode(AppUtil.landscapNavigationBarHeight)
            }

            R.id.action_turn_on_vr_mode -> {
                PreferenceStore
                        .getInstance(mPlayerActivity!!)
                        .setBoolean(PreferenceStore.vrModeKey, true)

                // Mirrors the off branch: the preference is set to true, and the VR ON constant
                // goes into the shared padding field before applyVrMode is called.
                AppUtil.landscapNavigationBarHeight = PlaybackConstants.VrMode.ON

                mPlayerActivity?.applyVrMode(AppUtil.landscapNavigationBarHeight)
            }
        }
        return true
    }

    fun show(animate: Boolean) {
        // Uses the main view's default timeout.
        show(PlayerMainView.defaultTimeout, animate)
    }

    // ---------------------------- [ Class Functions ] ---------------------------- //

    override fun onFinishInflate() {
        // Wires mRoot only if it was already inflated. When built in code, this bar gets its
        // layout from setAnchorView instead.
        super.onFinishInflate()

        if (mRoot != null) {
            initTitleView(mRoot)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any touch on the bar keeps the controllers shown for the default timeout and is always
        // consumed.
        showController(PlayerMainView.defaultTimeout, false)
        return true
    }

    // ---------------------------- [ Setter and Getter ] ---------------------------- //

    fun setTimeZone(cal: Calendar) {
        // Copies only the calendar's time zone into the clock format.
        mClockFormat?.timeZone = cal.timeZone
    }

    companion object {
        private var TAG = "PlayerTitleController"

        /**
         * Message code that mHandler recognises. toggleFavourite sends it to open the bookmark
         * dialog.
         */
        private var SHOW_SAVE_ONLINE_URL_POPUP = 1
    }
}
