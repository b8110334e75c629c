/*
 * A singleton that holds app-wide constants, player state shared across activities, and small
 * helpers for theme, screen geometry, system UI flags, ad and upgrade counters, and popup-service
 * intents. The counter methods each read an int from PlayerPreferences, add one, then either reset
 * it at a threshold or store it back, so every call advances the count. setCurrentTheme(context)
 * turns the saved preference, possibly by hour of day, into mCurrentTheme and applies the style,
 * so it must run before getCurrentTheme or isDarkThemeActive reflect the preference. Every mutable
 * field lives on the object and is shared by all callers in the process.
 */
package com.priritor.android.app.srplayer.util2

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ShapeDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.support.v7.app.ActionBar
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.Toast
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.activity.HelpActivity
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.activity.SearchActivity
import com.priritor.android.app.srplayer.activity.SelectListActivity
import com.priritor.android.app.srplayer.hoverapp.PopUpVideoService
import com.priritor.android.app.srplayer.player.FFMpegPlayer
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.player.VideoResolution
import java.text.SimpleDateFormat
import java.util.Calendar

object AppUtil {
    var TAG = "AppUtil"
    val PACKAGE_NAME_PRO = "com.priritor.android.app.srplayer.pro"
    val PACKAGE_NAME_ADS = "com.priritor.android.app.srplayer"
    val THEME_DARK = 0
    val THEME_LIGHT = 1
    val THEME_AUTO = 2
    /**
     * Style resource ids passed to Context.setTheme; setCurrentTheme(context) maps the THEME_DARK
     * and THEME_LIGHT preference values onto them.
     */
    val ID_THEME_DARK = R.style.Custom_Theme_AppCompat_Dark_GB
    val ID_THEME_LIGHT = R.style.Custom_Theme_AppCompat_Light_GB
    /**
     * Compared, ignoring case, with the screen_type string resource to classify the device; which
     * value that resource holds depends on the resource qualifiers that match the device.
     */
    val DEVICE_TYPE_TABLET_7_INCH = "7-inch-tablet"
    val DEVICE_TYPE_TABLET_10_INCH = "10-inch-tablet"
    val DEVICE_TYPE_PHONE = "phone"
    val SHAREVIA_MAX_ITEM_LIMIT = 30
    val MIN_BRIGHTNESS_LEVEL = 17

    // 0 == select mode, 1 == dragdrop mode
    val DELETE_MODE_SELECT = 0
    val DELETE_MODE_DRAGDROP = 1

    //Ads related constants
    val PLAYER_VISIT_ADS_SHOW_THRESOLD = 4 //after this many player launches, show ads and reset this counter
    val NEXT_PREV_ADS_SHOW_THRESOLD = 10 //after 10 next prev operation performed, show ads and reset this counter
    val LAUNCH_FROM_LIST = 100
    val LAUNCH_FROM_OTHER = 200

    val ARG_PLAYLIST_NAME = "arg_playlist_name"

    // Built-in playlists, not counted as user playlists
    val FAVOURITE_PLAYLIST = "Favourites"
    val BOOKMARK_PLAYLIST = "Bookmarks"
    /**
     * Package names looked up through PackageManager by hasMxPlayerFree and hasMxPlayerPro; the
     * two class names are fully qualified classes inside those packages.
     */
    val PACKAGE_MXVP_FREE = "com.mxtech.videoplayer.ad"
    val PACKAGE_MXVP_PRO = "com.mxtech.videoplayer.pro"
    val MXVP_FREE_PLAYBACK_CLASS = "com.mxtech.videoplayer.ad.ActivityScreen"
    val MXVP_PRO_PLAYBACK_CLASS = "com.mxtech.videoplayer.ActivityScreen"
    val GRIDVIEW_SPACING_DP = 10
    val BELOW_TITLE = 1
    val ABOVE_CONTROLS = 0

    // indexes into the array returned by getWidthAndHeight
    val WIDTH = 0
    val HEIGHT = 1

    /**
     * Process-wide player handles and the path of the current item, held here so separate screens
     * reach the same instances; nothing in this object clears them.
     */
    var mMediaPlayer: MediaPlayer? = null
    var mMediaPlayer_right: MediaPlayer? = null
    var mFFMpegPlayer: FFMpegPlayer? = null
    var mCurrPlayingPath: String? = null
    var mCurrPlayingSubSceneId = 0
    var playerType = 0
    var THEME_DIALOG = android.R.style.Theme_DeviceDefault
    /**
     * Stays at 15 until setDeviceVolumeMaxLevel replaces it with the music stream's maximum;
     * maxSystemVolume reads it.
     */
    var deviceVolumeMaxLevel = 15
    /**
     * setCurrentTheme(context) resolves THEME_AUTO to dark or light before storing a value here;
     * the Int overload stores whatever it is given.
     */
    private var mCurrentTheme = THEME_LIGHT
    var currentViewType = MajorActivity.VIEW_TYPE_LIST
    var currentPage = MajorActivity.TAB_ALL
    var deleteMode = DELETE_MODE_SELECT
    var portraitNavigationBarHeight = 0
    var landscapNavigationBarHeight = 0
    /**
     * These nullable backing fields start as false, and the setters assign them only non-null
     * Boolean parameters, so the !! in the getters below sees a value.
     */
    private var mIsControllerShowing: Boolean? = false
    private var mIsMiniControllerShowing: Boolean? = false
    private var mLockStatus: Boolean? = false
    var isThumbnailShow = true
    private var mSelectAllBoxState: Boolean? = false
    private var simpleDateFormat: SimpleDateFormat? = null
    private var time: String? = null
    private var calendar: Calendar? = null

    var isControllerShowing: Boolean
        get() = mIsControllerShowing!!
        set(isShowing) {
            mIsControllerShowing = isShowing
        }

    var isMiniControllerShowing: Boolean
        get() = mIsMiniControllerShowing!!
        set(isShowing) {
            mIsMiniControllerShowing = isShowing
        }

    val isPlayerLocked: Boolean
        get() = mLockStatus!!

    val isSelectAllChecked: Boolean
        get() = mSelectAllBoxState!!

    /**
     * Each tab check compares currentPage with a MajorActivity constant; currentPage starts at
     * TAB_ALL, so isAllTabSet is true until a caller changes it.
     */
    val isAllTabSet: Boolean
        get() = currentPage == MajorActivity.TAB_ALL

    val isFolderTabSet: Boolean
        get() = currentPage == MajorActivity.TAB_FOLDER

    val isPlaylistTabSet: Boolean
        get() = currentPage == MajorActivity.TAB_PLAYLIST

    /**
     * Detects on-screen navigation keys. From API 17 it compares the full display size from
     * getRealMetrics with the app-usable size from getMetrics, which leaves out the bar; for
     * example, real 1080x1920 against usable 1080x1794 gives true. Older versions infer soft keys
     * when the device has neither a permanent menu key nor a hardware back key.
     */
    private fun hasSoftKeys(context: Context): Boolean {
        val hasSoftwareKey: Boolean
        if (AndroidVersion.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val d = windowManager.defaultDisplay

            val realDisplayMetrics = DisplayMetrics()
            d.getRealMetrics(realDisplayMetrics)

            val realHeight = realDisplayMetrics.heightPixels
            val realWidth = realDisplayMetrics.widthPixels

            val displayMetrics = DisplayMetrics()
            d.getMetrics(displayMetrics)

            val displayHeight = displayMetrics.heightPixels
            val displayWidth = displayMetrics.widthPixels

            hasSoftwareKey = realWidth > displayWidth || realHeight > displayHeight
        } else {
            // hasPermanentMenuKey is used only from API 14; below that, a menu key is assumed
            // unless AndroidVersion.isHoneycomb() is true.
            val hasMenuKey = if (AndroidVersion.sdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ViewConfiguration.get(context).hasPermanentMenuKey()
            else
                !AndroidVersion.isHoneycomb()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            hasSoftwareKey = !hasMenuKey && !hasBackKey
        }
        return hasSoftwareKey
    }

    /**
     * Returns the screen_type string resource, which isTablet, isPhone and the size checks compare
     * against the DEVICE_TYPE_ constants.
     */
    private fun getDeviceType(context: Context): String {
        return context.resources.getString(R.string.screen_type)
    }

    /**
     * True when getPackageInfo finds the package; NameNotFoundException is swallowed, so a missing
     * package, or a null PackageManager, gives false.
     */
    private fun hasMxPlayerPro(context: Context): Boolean {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo? = null
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(PACKAGE_MXVP_PRO, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return if (packageInfo != null) {
            true
        } else {
            false
        }
    }

    /**
     * Formats the current hour with pattern HH (00–23) and parses it back to an int, then tests
     * two inclusive ranges bounded by the Constants hour values. Any exception returns false,
     * which makes the auto theme choose light. As a side effect it overwrites the shared calendar,
     * simpleDateFormat and time fields.
     */
    private fun isNightTime(): Boolean {
        return try {
            calendar = Calendar.getInstance()
            simpleDateFormat = SimpleDateFormat("HH")
            time = if (simpleDateFormat != null) simpleDateFormat!!.format(calendar?.getTime()) else null
            val hour = Integer.parseInt(time)
            (hour >= Constants.TIME_00HR && hour <= Constants.TIME_7HR || hour >= Constants.TIME_19HR && hour <= Constants.TIME_23HR)
        } catch (e: Exception) {
            false
        }

    }

    /**
     * Fits the video's longer side to windowWidth and keeps its aspect ratio. Landscape 1920x1080
     * with windowWidth 600 gives 600 by 600/1.778 = 337. Portrait 1080x1920 gives 337 by 600.
     * Square videos take the else branch and give windowWidth by windowWidth. A zero dimension
     * falls back to popup_window_min_width, with a height of half that.
     */
    private fun getWidthAndHeight(context: Context, windowWidth: Int, videoWidth: Int, videoHeight: Int): IntArray {
        val resultSize = intArrayOf(0, 0)
        if (videoWidth == 0 || videoHeight == 0) {
            resultSize[WIDTH] = context.resources.getDimension(R.dimen.popup_window_min_width).toInt()
            resultSize[HEIGHT] = resultSize[WIDTH] / 2
            return resultSize
        }
        if (videoWidth > videoHeight) {
            resultSize[WIDTH] = windowWidth
            resultSize[HEIGHT] = (resultSize[WIDTH] / (videoWidth.toFloat() / videoHeight)).toInt()
        } else {
            resultSize[WIDTH] = (windowWidth / (videoHeight.toFloat() / videoWidth)).toInt()
            resultSize[HEIGHT] = windowWidth
        }
        return resultSize
    }

    /**
     * Returns layout flags that let content extend under the navigation and status bars only when
     * isHoneycomb and isIceCreamSandwich are false and isJellyBeanOrLater is true; otherwise 0,
     * meaning no flags.
     */
    fun getCombinedSystemUIFlagForNavBarHiding(): Int {
        return if (!AndroidVersion.isHoneycomb() && !AndroidVersion.isIceCreamSandwich() &&
                AndroidVersion.isJellyBeanOrLater()) {
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else 0
    }

    /**
     * Checks run in order: Honeycomb gives LOW_PROFILE, which dims the bars; ICS gives
     * HIDE_NAVIGATION; Jelly Bean or later adds layout-under-navigation and FULLSCREEN to
     * HIDE_NAVIGATION; anything else gives LOW_PROFILE.
     */
    fun getCombinedSystemUIFlagForNavBarShowing(): Int {
        return if (!AndroidVersion.isHoneycomb()) {
            if (AndroidVersion.isIceCreamSandwich()) {
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } else if (AndroidVersion.isJellyBeanOrLater()) {
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } else {
                View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
        } else View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    /**
     * Returns HIDE_NAVIGATION when not on Honeycomb and on ICS or later; otherwise LOW_PROFILE,
     * which dims the bars rather than hiding them.
     */
    fun getMainSystemUIFlagForNavBarHiding(): Int {
        return if (!AndroidVersion.isHoneycomb() && (AndroidVersion.isIceCreamSandwich() ||
                        AndroidVersion.isJellyBeanOrLater())) {
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else View.SYSTEM_UI_FLAG_LOW_PROFILE

    }


    /**
     * Reads the saved player mode, or Constants.FULL_SCREEN_PLAYER when nothing is stored.
     */
    fun getDefaultPlayerMode(context: Activity): Int {
        return PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_PLAYER_MODE, Constants.FULL_SCREEN_PLAYER)
    }

    /**
     * Resolves the saved theme (default THEME_AUTO) to a style id, records the matching THEME_
     * constant, then applies the style. Any value other than auto or dark is treated as light. An
     * Activity must call setTheme before its views are inflated for the style to apply to them.
     */
    fun setCurrentTheme(context: Context) {
        var nTheme: Int
        val savedTheme = PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_THEME, THEME_AUTO)

        if (savedTheme == THEME_AUTO) {
            if (isNightTime()) {
                nTheme = ID_THEME_DARK
                setCurrentTheme(THEME_DARK)
            } else {
                nTheme = ID_THEME_LIGHT
                setCurrentTheme(THEME_LIGHT)
            }
        } else if (savedTheme == THEME_DARK) {
            nTheme = ID_THEME_DARK
            setCurrentTheme(THEME_DARK)
        } else {
            nTheme = ID_THEME_LIGHT
            setCurrentTheme(THEME_LIGHT)
        }
        context.setTheme(nTheme)

    }

    /**
     * Stores the value unchecked; isDarkThemeActive compares it only with THEME_DARK.
     */
    fun setCurrentTheme(theme: Int) {
        mCurrentTheme = theme
    }

    fun getCurrentTheme(): Int {
        return mCurrentTheme
    }

    fun isDarkThemeActive(): Boolean {
        return mCurrentTheme == THEME_DARK
    }

    /**
     * setLockStatus and setSelectAllBoxState are the only writers of the fields read by
     * isPlayerLocked and isSelectAllChecked.
     */
    fun setLockStatus(isLocked: Boolean) {
        mLockStatus = isLocked
    }

    fun setSelectAllBoxState(isChecked: Boolean) {
        mSelectAllBoxState = isChecked
    }

    fun openPlayStoreListing(context: Context, pkgName: String) {
        try {
            val uri = Uri.parse("market://details?id=$pkgName")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Broadcasts to a popup service that is already listening for ACTION_NEW_VIDEO rather than
     * starting one; with no receiver registered, nothing acts on it. startPopupPlayerService is
     * the call that launches the service.
     */
    fun sendReqForNewVideo(context: Context, videoPath: String, position: Int, schemeType: Int) {
        val popupRequestIntent = Intent(PopUpVideoService.ACTION_NEW_VIDEO)
        popupRequestIntent.putExtra(Constants.KEY_NEW_FILE_PATH, videoPath)
        popupRequestIntent.putExtra(Constants.RESUME_POSITION, position)
        popupRequestIntent.putExtra(Constants.KEY_SCHEME_TYPE, schemeType)
        context.sendBroadcast(popupRequestIntent)
    }

    /**
     * Starts PopUpVideoService with an explicit intent that carries the file path, resume
     * position, scheme type, width, height and video id as extras.
     */
    fun startPopupPlayerService(context: Context, popupFilePath: String, position: Int, schemeType: Int, width: Int, height: Int, videoId: Int) {
        val intent = Intent(context, PopUpVideoService::class.java)
        intent.putExtra(Constants.KEY_POPUP_FILE_PATH, popupFilePath)
        intent.putExtra(Constants.RESUME_POSITION, position)
        intent.putExtra(Constants.KEY_SCHEME_TYPE, schemeType)
        intent.putExtra(Constants.POPUP_PLAYER_VIDEO_WIDTH, width)
        intent.putExtra(Constants.POPUP_PLAYER_VIDEO_HEIGHT, height)
        intent.putExtra(Constants.KEY_VIDEO_ID, videoId)
        context.startService(intent)
    }

    /**
     * Paints a ShapeDrawable with colorPrimary and sets it as the bar background; a null action
     * bar is ignored.
     */
    fun setActionBarBg(actionbar: ActionBar?, context: Context) {
        if (actionbar != null) {
            val colorDrawable = ShapeDrawable()
            colorDrawable.paint.color = context.resources.getColor(R.color.colorPrimary)
            actionbar.setBackgroundDrawable(colorDrawable)
        }
    }

    /**
     * Public entry point: fits the video into the popup_window_init_width dimension through the
     * private overload; index the result with WIDTH and HEIGHT.
     */
    fun getWidthAndHeight(context: Context, videoWidth: Int, videoHeight: Int): IntArray {
        val w = context.resources.getDimension(R.dimen.popup_window_init_width).toInt()
        return getWidthAndHeight(context, w, videoWidth, videoHeight)
    }

    /**
     * Multiplies by display density and rounds: at density 2.0, 10 dp gives 20 px; at 1.5, 15 dp
     * gives 22.5, rounded to 23.
     */
    fun dpToPx(context: Context, dp: Long): Int {
        val r = context.resources
        return Math.round(r.displayMetrics.density * dp)
    }

    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Null, "Favourites" and "Bookmarks" are excluded and every other name counts; the comparison
     * is case-sensitive.
     */
    fun isUserPlaylist(playlistName: String?): Boolean {
        val isUserPlaylist = playlistName != null && playlistName != FAVOURITE_PLAYLIST && playlistName != BOOKMARK_PLAYLIST
        return isUserPlaylist
    }

    /**
     * Starting from 0, calls one to nine store counts 1–9 and return false. The tenth call returns
     * true and zeroes both this count and the player-launch count. Only exact equality triggers
     * it.
     */
    fun isTimeForAdsNextPrev(context: Context): Boolean {
        var timeForAds = false
        val counterAdsBetweenNextPrev = 1 + PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_NEXT_PREV_COUNT, 0)
        if (counterAdsBetweenNextPrev == NEXT_PREV_ADS_SHOW_THRESOLD) {
            timeForAds = true
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_NEXT_PREV_COUNT, 0)
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_PLAYER_LAUNCH_COUNT, 0)
        } else {
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_NEXT_PREV_COUNT, counterAdsBetweenNextPrev)
        }
        return timeForAds
    }

    /**
     * Same scheme with a threshold of 4: the fourth launch since the last reset returns true. Both
     * counters are zeroed, so an ad from either path restarts the other count too.
     */
    fun isTimeForAdsPlayerLaunch(context: Context): Boolean {
        var timeForAds = false
        val counterPlayerLaunch = 1 + PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_PLAYER_LAUNCH_COUNT, 0)
        if (counterPlayerLaunch == PLAYER_VISIT_ADS_SHOW_THRESOLD) {
            timeForAds = true
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_PLAYER_LAUNCH_COUNT, 0)
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_NEXT_PREV_COUNT, 0)
        } else {
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_PLAYER_LAUNCH_COUNT, counterPlayerLaunch)
        }
        return timeForAds
    }

    /**
     * Uses NEXT_PREV_ADS_SHOW_THRESOLD (10) with its own counter, which only this method resets;
     * every tenth call returns true.
     */
    fun isTimeToShowUpgradeMessage(context: Context): Boolean {
        var timeForUpgrade = false
        val upgradeMsgCounter = 1 + PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_UPGRADE_MSG_COUNT, 0)
        if (upgradeMsgCounter == NEXT_PREV_ADS_SHOW_THRESOLD) {
            timeForUpgrade = true
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_UPGRADE_MSG_COUNT, 0)
        } else {
            PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_UPGRADE_MSG_COUNT, upgradeMsgCounter)
        }
        return timeForUpgrade
    }

    /**
     * Adds one to a persisted usage count with no upper bound; isSubSceneFeatureExpired compares
     * that count with Constants.SUB_SCENE_FREE_THRESHOLD.
     */
    fun incrementSubSceneCount(context: Context) {
        val currentCount = 1 + PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_SUB_SCENE_COUNT, 0)
        PlayerPreferences.getInstance(context).putInt(PlayerPreferences.KEY_SUB_SCENE_COUNT, currentCount)
    }

    /**
     * Uses >=, and nothing in this object lowers the count, so once true it stays true.
     */
    fun isSubSceneFeatureExpired(context: Context): Boolean {
        return PlayerPreferences.getInstance(context).getInt(PlayerPreferences.KEY_SUB_SCENE_COUNT, 0) >= Constants.SUB_SCENE_FREE_THRESHOLD
    }

    /**
     * Finishes whatever activity each of six static references holds; the safe call skips a
     * reference that is null. Passing true also clears VideoPlayer.isOpenList before the player is
     * finished.
     */
    fun finishAllActivity(resetOpenListVar: Boolean) {
        if (resetOpenListVar)
            VideoPlayer.isOpenList = false

        var activity: Activity? = VideoPlayer.instance
        activity?.finish()

        activity = MajorActivity.instance
        activity?.finish()

        activity = FolderListActivity.mActivity
        activity?.finish()

        activity = SearchActivity.currentActivity
        activity?.finish()

        activity = SelectListActivity.instance
        activity?.finish()

        activity = HelpActivity.getInstance()
        activity?.finish()

    }

    /**
     * Shares a plain-text message through a chooser; any exception, such as no app to handle it,
     * is ignored silently.
     */
    fun shareApp(context: Context) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\nCheck out this awesome application\nhttps://play.google.com/store/apps/details?id=" + PACKAGE_NAME_ADS)
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_app_via)))
        } catch (e: Exception) {
        }

    }


    /**
     * Display width and height give the app-usable size in the current rotation, so they swap when
     * the device rotates and leave out a navigation bar, unlike getRealMetrics in hasSoftKeys.
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return display.width
    }

    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return display.height
    }

    // Landscape when the natural (unrotated) orientation of the device is landscape
    fun getDeviceDefaultOrientation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val configuration = context.resources.configuration
        val rotation = windowManager.defaultDisplay.rotation

        // A landscape configuration at rotation 0 or 180, or a portrait one at 90 or 270, means
        // the unrotated display is landscape. A phone at ROTATION_90 showing landscape gives
        // portrait.
        return if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                        (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        configuration.orientation == Configuration.ORIENTATION_PORTRAIT))
            Configuration.ORIENTATION_LANDSCAPE
        else
            Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Reads only the configuration's orientation, so reverse landscape also counts as landscape.
     */
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Scans up to 100 running services and matches by substring of the ComponentName text. From
     * API 26, getRunningServices returns only the caller's own services.
     */
    fun isBackgroundPlayServiceRunning(mContext: Context): Boolean {
        val manager = mContext
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = manager.getRunningServices(100)
        return serviceList.indices.any {
            serviceList[it].service.toString().contains(Constants.BACKGROUND_SERVICE_NAME)
        }
    }

    /**
     * Same scan as above, matching Constants.POPUP_SERVICE_NAME instead.
     */
    fun isPlayBackServiceRunning(mContext: Context): Boolean {
        val manager = mContext
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = manager.getRunningServices(100)
        return serviceList.indices.any {
            serviceList[it].service.toString().contains(Constants.POPUP_SERVICE_NAME)
        }
    }


    /**
     * Looks up the platform's navigation_bar_height dimen by name at runtime; getIdentifier
     * returns 0 when it does not exist, which gives 0. The result is the resource's size and does
     * not show whether a bar is actually displayed.
     */
    fun getNavigationBarHeightPortrait(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }


    /**
     * Same lookup for the platform's landscape navigation-bar height dimen.
     */
    fun getNavigationBarHeightLandscape(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * hasSoftNavigation and reallyHasSoftNavigation both end in hasSoftKeys, so they return the
     * same result.
     */
    fun hasSoftNavigation(context: Context): Boolean {
        return reallyHasSoftNavigation(context)
    }


    fun reallyHasSoftNavigation(context: Context): Boolean {
        return hasSoftKeys(context)
    }


    /**
     * Calls getDeviceType up to twice and is true for either tablet string, ignoring case.
     */
    fun isTablet(context: Context): Boolean {
        return if (getDeviceType(context).equals(DEVICE_TYPE_TABLET_7_INCH, ignoreCase = true)
                || getDeviceType(context).equals(DEVICE_TYPE_TABLET_10_INCH, ignoreCase = true)) {
            true
        } else false
    }

    /**
     * Reads KEY_LARGE_GRID, or false when it is unset.
     */
    fun isSupportLargeGrid(context: Context): Boolean {
        return if (PlayerPreferences.getInstance(context).getBoolean(PlayerPreferences.KEY_LARGE_GRID, false)) {
            true
        } else {
            false
        }
    }

    fun isPhone(context: Context): Boolean {
        return if (getDeviceType(context).equals(DEVICE_TYPE_PHONE, ignoreCase = true)) {
            true
        } else false
    }

    fun is10InchTablet(context: Context): Boolean {
        return if (getDeviceType(context).equals(DEVICE_TYPE_TABLET_10_INCH, ignoreCase = true)) {
            true
        } else false
    }

    fun is7InchTablet(context: Context): Boolean {
        return if (getDeviceType(context).equals(DEVICE_TYPE_TABLET_7_INCH, ignoreCase = true)) {
            true
        } else false
    }

    /**
     * Returns true exactly when screen_type is the phone string; hasSoftKeys is not consulted, so
     * tablets return false.
     */
    fun isNavigationBarReallyExist(context: Context): Boolean {
        return isPhone(context)
    }

    /**
     * Replaces the default of 15 with the device's STREAM_MUSIC maximum; call it before reading
     * maxSystemVolume to get the device's real value.
     */
    fun setDeviceVolumeMaxLevel(mContext: Context) {
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        deviceVolumeMaxLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * The free package is checked first and short-circuits the check for the pro package.
     */
    fun hasMxPlayerInstalled(context: Context): Boolean {
        return if (hasMxPlayerFree(context) || hasMxPlayerPro(context)) {
            true
        } else {
            false
        }
    }

    fun hasMxPlayerFree(context: Context): Boolean {
        val packageManager = context.packageManager
        var packageInfo: PackageInfo? = null
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(PACKAGE_MXVP_FREE, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return if (packageInfo != null) {
            true
        } else {
            false
        }
    }

    /**
     * These three checks return false for any context.
     */
    fun isVRMode(context: Context): Boolean {
        return false
    }

    fun isVRSettingON(context: Context): Boolean {
        return false
    }

    fun isSWPlayer(context: Context): Boolean {
        return false
    }

    // Player state read by the player views
    val maxSystemVolume: Int
        get() = deviceVolumeMaxLevel
    /**
     * Aliases of HEIGHT and WIDTH for indexing the array returned by getWidthAndHeight.
     */
    val heightIndex = HEIGHT
    val widthIndex = WIDTH
    // The size of the playing video, set by the player once known
    var videoResolution: VideoResolution? = null

    /**
     * Returns false for any player; isResolutionApplied ignores its player argument too and
     * reports only whether videoResolution has been set.
     */
    fun isResolutionSelected(player: VideoPlayer): Boolean = false

    fun isResolutionApplied(player: VideoPlayer): Boolean = videoResolution != null

    /**
     * Any configuration that is not landscape, including an undefined one, counts as portrait.
     */
    fun isPortrait(context: Context): Boolean = !isLandscape(context)

    /**
     * Landscape with the display at ROTATION_270, which on a device whose unrotated display is
     * portrait means it is turned the opposite way from ROTATION_90.
     */
    fun isReverseLandscape(context: Context): Boolean =
            isLandscape(context) && (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation == Surface.ROTATION_270

    /**
     * Portrait with the display at ROTATION_180, which on a device whose unrotated display is
     * portrait means it is upside down.
     */
    fun isReversePortrait(context: Context): Boolean =
            isPortrait(context) && (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation == Surface.ROTATION_180
}
