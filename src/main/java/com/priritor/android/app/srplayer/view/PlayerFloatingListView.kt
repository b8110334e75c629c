/*
 * Shows a right-aligned floating grid over the video player listing other videos or scenes, and
 * lets a tap either jump to a scene or open another video. The player activity calls
 * setPlaylistInfo to choose what to list, resetLayout to inflate the grid, then show and hide to
 * slide the panel in and out. On show, a cursor is fetched from DBHandler or MediaStore depending
 * on the play source and list type, and is wrapped in a SelectListAdapter. Thumbnail updates
 * arrive through ChangeNotifier or ThumbHandler and are funnelled into one coalesced Handler
 * message that refreshes the adapter only while the grid is visible and not scrolling.
 */
package com.priritor.android.app.srplayer.view

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.adapter.SelectListAdapter
import com.priritor.android.app.srplayer.firebase.analytics.Analytics
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.ChangeNotifier
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PlayerConstants
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.ThumbHandler
import java.io.File
import java.util.Locale

/**
 * The context must be the VideoPlayer activity, because the constructor casts it and fails
 * otherwise.
 */
class PlayerFloatingListView(context: Context) : RelativeLayout(context) {
    private var mRoot: View? = null
    private var mListView: GridView? = null
    internal var topMargin = 0
    private var bottomMargin = 0

    /**
     * Fetched once, then reused by later show() calls until onDetachedFromWindow closes it, so a
     * setPlaylistInfo call after the first show does not change the rows.
     */
    private var mCursor: Cursor? = null

    private var mAdapter: SelectListAdapter? = null
    private var mListType: ListType? = null
    private var mBucketId = 0
    private var mSearchString: String? = null

    // to show playlist listview
    private var mPlaylistName: String? = null

    //to handle message
    private var mHandler: Handler? = null
    /**
     * Every player call below goes through this activity, so the view cannot outlive or switch
     * players.
     */
    private val mPlayerActivity: VideoPlayer = context as VideoPlayer
    private val mDBHandler: DBHandler


    /**
     * The click and scroll listeners are assigned in init before any layout is inflated, so they
     * are never null here.
     */
    private fun initListView(view: View?) {
        mListView = view?.findViewById<GridView>(R.id.horizontal_gridview)

        if (mListView == null) {
            return
        }
        mListView?.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)

        mListView?.onWindowFocusChanged(true)
        mListView?.setOnItemClickListener(mOnItemClickListener)
        mListView?.setOnScrollListener(mListScrollListener)
    }

    private fun getCurItemPosition(): Int {
        // Requires a player controller; with none, the !! throws rather than returning a default
        // position.
        return mPlayerActivity!!.getPlayerController()?.getPlaylistIndex()!!;
    }

    private val mListScrollListener: AbsListView.OnScrollListener
    private val mOnItemClickListener: AdapterView.OnItemClickListener

    init {
        mDBHandler = DBHandler.getInstance(context)
        mListScrollListener = object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Thumbnails are reloaded only on a fling ending in idle; any other transition,
                // including fling to touch scroll, just records the new state. mScrollState lives
                // in the companion, so all instances share it.
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                ) {
                    mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    mAdapter?.setThumbData()
                    mAdapter?.notifyDataSetChanged()
                } else {
                    mScrollState = scrollState
                }
            }

            override fun onScroll(
                view: AbsListView?, firstVisibleItem: Int,
                visibleItemCount: Int, totalItemCount: Int
            ) {
            }
        }
        mOnItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?, view: View,
                position: Int, id: Long
            ) {
                // The panel slides out before playback changes, so the new scene or video is not
                // covered by the list.
                hide(true)
                mPlayerActivity!!.getPlayerController()?.setPlaylistIndex(position)

                // This list type decides between playing a scene of the current video and opening
                // a different file.
                val singleClick = mListType!!.isLongClickNormalList()

                if (singleClick) {
                    mPlayerActivity!!.getPlayerController()?.playSubSceneAtPosition(position)
                } else {
                    val tv = view.findViewById<TextView>(R.id.filepath)
                    // An empty path TextView means the row has no file, so the tap does nothing
                    // beyond hiding the panel.
                    if (tv.getText().toString().length > 0) {
                        val playerIntent = Intent(mPlayerActivity, VideoPlayer::class.java)
                        // The shared current path is set before the new player starts, so that
                        // activity can read it.
                        AppUtil.mCurrPlayingPath = tv.getText().toString()
                        playerIntent.putExtra(Constants.FILE_PATH, tv.getText().toString())
                        mPlayerActivity!!.startActivity(playerIntent)

                        Analytics.logEvent(Analytics.EventNames.getFloatingListPlayEvent())
                    }
                }
            }
        }
        ThumbHandler.setContext(context)
        // attachToPlayer runs after the listeners above are assigned, because its layout calls may
        // trigger callbacks.
        attachToPlayer()
    }

    private fun attachToPlayer() {
        // Before the view is attached, getRootView() returns this view itself, so the panel is
        // added to the player's main view.
        val frame = getRootView()
        val lp = LayoutParams(
            mPlayerActivity!!.getResources().getDimensionPixelSize(R.dimen.floatlist_width),
            LayoutParams.WRAP_CONTENT
        )
        lp.addRule(ALIGN_PARENT_RIGHT)
        if (AppUtil.hasSoftNavigation(mPlayerActivity!!)) {
            AppUtil.isPhone(mPlayerActivity!!)
        }
        setLayoutParams(lp)
        requestLayout()

        if (mPlayerActivity!!.getPlayerMainView() != null) {
            mPlayerActivity!!.getPlayerMainView()?.addView(frame, lp)
        }
        // Like the other controllers it starts hidden until show().
        setVisibility(View.INVISIBLE)
    }


    /**
     * A new adapter is built on every show, but it wraps the same cursor unless that cursor has
     * been closed and cleared.
     */
    private fun setupAdapter() {
        if (mCursor == null) {
            fetchCursor()
        }

        if (mCursor != null) {
            val singleClick = mListType!!.isLongClickNormalList()
            // The adapter gets a hidden-header ListType whose mode follows the click behaviour:
            // scene rows for the scene list, delete mode otherwise.
            val mode = if (singleClick) ListType.getSubScene() else ListType.getDelete()

            mAdapter = SelectListAdapter(
                mPlayerActivity, ListType(
                    ListType.getHide(), mode
                ),
                mCursor!!
            )

            if (mListView != null) {
                mListView?.setAdapter(mAdapter)
                // The grid scrolls to the controller's current playlist index, so the playing item
                // is visible when the panel opens.
                mListView?.setSelection(getCurItemPosition())
                val singleClick = mListType!!.isLongClickNormalList()

                // Scene lists take thumbnail updates from ChangeNotifier; other lists take them
                // from ThumbHandler, and both only post the same coalesced message.
                if (singleClick) {
                    setSubSceneImageCacheListener()
                } else {
                    initScrollingView()
                }
            }
        }
    }

    private fun fetchCursor() {
        val db: DBHandler = DBHandler.getInstance(mPlayerActivity!!)
        val psm: PreferenceStore = PreferenceStore.getInstance(mPlayerActivity!!)

        // The user's saved sort order, or the player default, is applied to the DBHandler queries
        // only; the MediaStore branch sorts by name.
        val corSortingMode: Int = psm!!.getInt(PreferenceStore.getPreferenceKey(), PlayerConstants.getDefaultSortOrder())!!

        val source = mPlayerActivity!!.getPlaySource()
        // For browser playback the list type picks the query: search and folder lists filter by
        // bucket, grid, list and playlist-list views query every bucket, and the remaining types
        // use their own tables.
        if (source!!.isBrowser()) {
            //query by search pattern if any
            if (mListType!!.isSearch() || mListType!!.isFolder()) {
                mCursor = db.queryVideos(
                    mBucketId, false,
                    mSearchString, false,
                    -1, corSortingMode
                )
            } else if (mListType!!.isGrid() || mListType!!.isList() || mListType!!
                    .isPlayListList()
            ) {
                mCursor = db.queryVideos(
                    0, true,
                    mSearchString, false,
                    -1, corSortingMode
                )
            } else if (mListType!!.isSelectAttr()) {
                mCursor = db.querySelectAttrList()
            } else if (mListType!!.isPersonalFavouriteList()) {
                mCursor = db.queryPlaylistVideos(mPlaylistName)
            } else if (mListType!!.isShareViaAttr()) {
                mCursor = db.queryShareViaAttrList()
            }
        } else if (mPlayerActivity!!.getPlaySource()!!.isInternalOrUsb()) {
            val path: String? =
                db.getDataPathFromUri(mPlayerActivity!!.getPlayerController()?.getCurPlayingUri())
            if (path != null) {
                val file: File = File(path)
                val parent: File? = file.getParentFile()
                if (parent != null) {
                    val parentPath: String = parent.toString().lowercase(Locale.getDefault())
                    // The bucket is the hashCode of the lowercased parent path, matched against
                    // BUCKET_ID; for example, /sdcard/Movies/a.mp4 gives the hashCode of
                    // "/sdcard/movies".
                    val bucket_id: Int? = parentPath.hashCode()
                    val uri: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    val contentResolver: ContentResolver =
                        mPlayerActivity!!.getContentResolver()

                    val projection: Array<String> =
                        DBHandler.getDefaultVideoColumns()
                    val selection: String = MediaStore.Video.Media.BUCKET_ID + " = '" +
                            bucket_id.toString() + "'"
                    val sortOrder: String =
                        MediaStore.Files.FileColumns.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
                    try {
                        mCursor = contentResolver.query(
                            uri, projection,
                            selection, null,
                            sortOrder
                        )
                    } catch (ex: SQLiteException) {
                        // A failed query leaves mCursor unset, so show() later returns without
                        // displaying anything.
                        if (mCursor != null) {
                            mCursor!!.close()
                            mCursor = null
                        }
                    }
                }
            }
        } else if (mListType!!.isLongClickNormalList()) {
            val id: Long = mPlayerActivity!!.getPlayerController()?.getCurVideoId()!!
            mCursor = db.queryScenesByVideo(id)
        }
    }

    private fun initScrollingView() {
        // Registers on ThumbHandler for each non-scene show. Updates are posted even while
        // scrolling, because the handler itself defers the refresh.
        ThumbHandler.setOnPlayerFloatListUpdatedListener(object : ThumbHandler.OnPlayerFloatListUpdatedListener {
            override fun onUpdated() {
                if (mHandler != null) {
                    // Removing before sending keeps at most one pending refresh, however many
                    // thumbnails finish at once.
                    mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                    mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                }
            }
        })

    }

    companion object {

        private val TAG: String = "PlayerFloatingListView"

        private val HANDLE_NOTIFY_DATA_CHANGED: Int = 100

        /**
         * Shared by every instance and by the static listeners, so it holds the last state seen by
         * any grid.
         */
        private var mScrollState = 0

    }

    /** Added once, on the first show(); it goes when the player's window does. */
    private var mSceneThumbListener: ChangeNotifier.Listener? = null

    private fun setSubSceneImageCacheListener() {
        // Registering only once avoids piling up duplicate listeners on ChangeNotifier across
        // repeated shows.
        if (mSceneThumbListener != null) {
            return
        }
        mSceneThumbListener = object : ChangeNotifier.Listener {
            override fun onChanged() {
                // Scene thumbnail updates are dropped during a fling; the fling-to-idle branch of
                // the scroll listener reloads them afterward.
                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && mHandler != null
                ) {
                    mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                    mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                }
            }
        }
        ChangeNotifier.addListener(mSceneThumbListener!!)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The player is gone: its scene listener and the list's cursor go with it.
        mSceneThumbListener?.let { ChangeNotifier.removeListener(it) }
        mSceneThumbListener = null
        mCursor?.close()
        mCursor = null
    }


    private fun setHandler() {
        // Recreated on every show(); hide() nulls it, which stops the listeners and the retry
        // below from posting further messages.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // A message arriving after the panel is hidden is ignored, so a hidden grid's
                // adapter is never refreshed.
                if (msg.what == HANDLE_NOTIFY_DATA_CHANGED
                    && isShowing()
                ) {
                    if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (mAdapter != null) {
                            mAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                        // While the user scrolls, the refresh is retried every second until the
                        // list is idle, avoiding rebinding rows mid-scroll.
                        mHandler?.sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 1000)
                    }
                }
            }
        }
    }

    /**
     * Only stores the values; they take effect when show() fetches a cursor.
     */
    fun setPlaylistInfo(
        name: String?,
        listType: ListType?,
        bucketId: Int, searchString: String?
    ) {
        mPlaylistName = name
        mListType = listType
        mBucketId = bucketId
        mSearchString = searchString
    }

    fun show(shouldAnimate: Boolean) {
        setHandler()
        setupAdapter()
        // With no cursor or zero rows the panel stays hidden, so an empty list never slides in.
        if(mCursor == null)
            return
        val count = mCursor!!.getCount()
        if (count > 0) {
            if (shouldAnimate) {
                var animation: TranslateAnimation
                if (AppUtil.isLandscape(mPlayerActivity!!)) {
                    // In landscape the panel slides in from its own width to the right of its
                    // final place.
                    animation = TranslateAnimation(
                        width.toFloat(), 0f, 0f, 0f
                    )
                } else {
                    // bottomMargin is never changed from 0 here, so in portrait this slides up
                    // from one panel height below to its final place.
                    animation = TranslateAnimation(
                        0f,  /*left*/0f,  /*right*/
                        (bottomMargin + height).toFloat(),
                        bottomMargin.toFloat()
                    )
                }

                // The slide lasts 400 ms longer than the player main view's fade.
                animation.setDuration((PlayerMainView.fadeDuration + 400).toLong())
                animation.startNow()
                setAnimation(animation)
            }

            setVisibility(View.VISIBLE)
        }
    }

    fun isShowing(): Boolean {
        return getVisibility() == View.VISIBLE
    }

    fun resetLayout() {
        removeAllViews()
        val v = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Any previous inflated content is discarded and the grid reference is replaced by the new
        // one.
        val root = makeControllerView()
        addView(root, v)

        val configuration: Configuration = mPlayerActivity!!.getResources().getConfiguration()

        // Focus is given to the panel only on devices with both a hardware keyboard and D-pad
        // navigation, so those keys can move through the grid.
        if (configuration.keyboard == Configuration.KEYBOARD_QWERTY
            && configuration.navigation == Configuration.NAVIGATION_DPAD
        ) {
            if (root != null) {
                root.requestFocus()
            }
        }
    }

    fun hide(shouldAnimate: Boolean) {
        try {
            if (shouldAnimate) {
                var animation: TranslateAnimation
                // The hide animations mirror the ones in show, ending at the right edge in
                // landscape or one panel height below in portrait.
                if (AppUtil.isLandscape(mPlayerActivity!!)) {
                    animation = TranslateAnimation(
                        0f, width.toFloat(), 0f, 0f
                    )
                } else {
                    animation = TranslateAnimation(
                        0f,  /*left*/0f,  /*right*/
                        bottomMargin.toFloat(),
                        (bottomMargin + height).toFloat()
                    )
                }
                animation.setDuration((PlayerMainView.fadeDuration + 400).toLong())
                animation.startNow()
                setAnimation(animation)
            }
            // After the panel goes, the player returns to immersive mode where the platform
            // supports it, or otherwise leaves fullscreen.
            if (AndroidVersion.isSupported()) {
                mPlayerActivity!!.applyImmersiveMode()
            } else {
                mPlayerActivity!!.setFullScreen(false)
            }
            setVisibility(View.INVISIBLE)
        } catch (e: Exception) {
            Log.w(TAG, "already removed")
        }
        mHandler = null
    }

    protected fun makeControllerView(): View? {
        val inflate =
            mPlayerActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent returns the layout's root, which resetLayout then adds with
        // its own params.
        mRoot = inflate.inflate(R.layout.video_player_floating_list, null)

        initListView(mRoot)

        return mRoot
    }

    fun setAnchorView() {
        // Unlike attachToPlayer, this fills the parent's height and centres vertically, still at
        // the fixed panel width on the right.
        val lp = LayoutParams(
            mPlayerActivity!!.getResources()
                .getDimensionPixelSize(R.dimen.floatlist_width),
            LayoutParams.MATCH_PARENT
        )

        lp.addRule(ALIGN_PARENT_RIGHT)
        lp.addRule(CENTER_VERTICAL)
        if (AppUtil.hasSoftNavigation(mPlayerActivity!!)) {
            AppUtil.isPhone(mPlayerActivity!!)
        }
        setLayoutParams(lp)
        requestLayout()
    }
}
