/*
 * Shows one video list in a single-column grid: a folder's videos, a named playlist, the
 * favourites or the online bookmarks, chosen from the fragment arguments in initArgs. Each reload
 * goes through updateListView, which closes the old cursor, queries DBHandler through fetchCursor
 * and binds either a VideoFolderListAdapter or an OnlineFavouriteListAdapter. A Handler created in
 * onResume and dropped in onStop carries two messages: HANDLE_CONTENT_CHANGED queries again, while
 * HANDLE_NOTIFY_DATA_CHANGED only redraws rows and waits while the list scrolls. A broadcast
 * receiver, the thumbnail listener and the folder adapter's change listener all feed those
 * messages, and a tap hands the row's path to a player.
 */
package com.priritor.android.app.srplayer.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.adapter.OnlineFavouriteListAdapter
import com.priritor.android.app.srplayer.adapter.VideoFolderListAdapter
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.firebase.analytics.MyTrackerHash
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.scheme.VideoSchemeType
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.ThumbHandler

class FolderListFragment : Fragment() {
    /**
     * Looked up lazily from root in setEmptyView and then set as the grid's empty view; cleared in
     * onDestroyView.
     */
    private var emptyData: RelativeLayout? = null
    private var root: View? = null
    private var mStatusReceiver: BroadcastReceiver? = null
    private var mBucketDisplayName: String? = null
    private var mPlaylistName: String? = null
    /**
     * Last scroll state reported by mListScrollListener; redraw messages and thumbnail updates are
     * held back or dropped according to it.
     */
    private var mScrollState: Int = 0
    /**
     * Orientation last seen, compared in onConfigurationChanged so that only a real rotation
     * triggers a new query.
     */
    private var mOrientation: Int = 0
    /**
     * Decor view width in pixels from mGlobalLayoutListener, applied to the empty view; zero until
     * the first layout pass.
     */
    private var mGlobalLayoutWidth: Int = 0
    private var mActivity: FolderListActivity? = null
    /**
     * Non-null only between onResume and onStop; callers check it and otherwise drop the request,
     * except the folder adapter's listener, which reloads at once.
     */
    private var mHandler: Handler? = null
    /**
     * Owned by the fragment: fetchCursor and onDestroyView close it before replacing it or
     * leaving.
     */
    private var mCursor: Cursor? = null
    private var mDB: DBHandler? = null
    /**
     * Built once in initArgs; its predicates pick the query, the adapter, the empty text and the
     * list type handed to the player.
     */
    var listType: ListType? = null
        private set
    private var mListView: GridView? = null
    private var mAdapter: VideoFolderListAdapter? = null
    private var mBookMarkAdapter: OnlineFavouriteListAdapter? = null
    /**
     * Stays -1 when there are no arguments; with arguments present but no BUCKET_ID it becomes 0.
     */
    private var mBucketId: Int = -1
    /**
     * Created on the first long press and reused afterwards, always with the listType it was built
     * with.
     */
    private var mLongClickDialog: ListLongClickDialog? = null

    /**
     * Inflates a theme-specific layout with no parent, so the root gets no layout params from a
     * container. The global-layout listener is added on each view creation and removed in
     * onDestroyView. The grid is wired only when mListView is null, which holds again after
     * onDestroyView clears it.
     */
    private fun setupView(inflater: LayoutInflater?): View? {
        root = if (AppUtil.isDarkThemeActive()) {
            inflater?.inflate(R.layout.videogridviewlayout_theme_dark, null)
        } else {
            inflater?.inflate(R.layout.videogridviewlayout_theme_light, null)
        }
        mActivity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
        if (mListView == null) initListView(root)
        return root
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = setupView(inflater)

    override fun onAttach(activity: Activity?) {
        // The cast throws ClassCastException for any other host activity, so this fragment can
        // only be attached to FolderListActivity.
        mActivity = activity as FolderListActivity
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        // initArgs creates listType, so it must run before anything reads listType.
        initArgs()
        mDB = DBHandler.getInstance(mActivity!!)
        // The order type and direction are the ones FolderListActivity's menu stores (and, until
        // one is stored, shows checked).
        mCurrentOrderByType = PreferenceStore.getInstance(mActivity!!).getInt(PreferenceStore.sortByKey, Constants.SORTBY_NAME)
        mCurrentSortOrder = PreferenceStore.getInstance(mActivity!!).getInt(PreferenceStore.sortOrderKey, Constants.SORT_ORDER_ASC)
        // Registered here and unregistered in onDestroy, so the receiver spans the whole
        // fragment's life and not just the view's.
        registerReceiver()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ThumbHandler.init runs before updateListView builds the first adapter.
        ThumbHandler.init(mActivity!!)
        updateListView()
    }

    /**
     * Coalesces reload requests: removing any queued HANDLE_CONTENT_CHANGED first means several
     * calls before the looper runs lead to a single query. With no handler, before onResume or
     * after onStop, the request is dropped.
     */
    fun onContentChanged() {
        if (mHandler != null) {
            mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
            mHandler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
        }
    }

    /** Re-reads the sort column after FolderListActivity's menu stored a new one. */
    fun resetList() = setCurrentOrderByType()

    /** Queries the list again, in the sort order and direction now stored. */
    fun reloadList() = onContentChanged()

    /** Queries the list again after an item action changed its rows. */
    fun refreshList() = onContentChanged()

    /**
     * Reads only the sort column; mCurrentSortOrder keeps the value read in onCreate. The value
     * goes into the shared companion field, so the next updateListView of any instance uses it.
     */
    fun setCurrentOrderByType() {
        mCurrentOrderByType = PreferenceStore.getInstance(mActivity!!).getInt(PreferenceStore.sortByKey, Constants.SORTBY_NAME)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener on ThumbHandler so thumbnail updates no longer call into this
        // fragment.
        removeImageCacheListener()
        unregisterReceiver()
    }

    override fun onDestroyView() {
        mActivity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        // The adapters and the grid are dropped with the view; the next view creation rewires the
        // grid in setupView, and updateListView builds a fresh adapter.
        mAdapter = null
        mBookMarkAdapter = null
        mListView = null
        emptyData = null
        if (mCursor != null) {
            if (!mCursor?.isClosed!!) {
                mCursor?.close()
                mCursor = null
            }
        }
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only a change of orientation, for example portrait to landscape, resets the columns and
        // queues a new query; other configuration changes keep the current list.
        if (newConfig == null || newConfig.orientation != mOrientation) {
            mOrientation = newConfig?.orientation!!
            setNumberOfColumns(true)
            if (mHandler != null) {
                mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
                mHandler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // active is a companion field, so every instance of this fragment shares it.
        active = true
        // Refreshed on resume so that a rotation made while the fragment was paused is not later
        // seen as a change.
        updateOrientation()
        setImageCacheListener()
        // A new Handler is created on every resume, paired with destroyHandler in onStop.
        setHandler()
        // Redraws rows on resume without a new query, so thumbnails or states that changed while
        // the fragment was away show up.
        if (mHandler != null) {
            mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
            mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
        }
    }

    override fun onStop() {
        super.onStop()
        // After this, handler-based requests are dropped until the next onResume.
        destroyHandler()
    }

    /**
     * Starts the full-screen player with the path the click listener stored in
     * AppUtil.mCurrPlayingPath just before. It also records the tapped position and sets
     * isItemClicked.
     */
    private fun playVideo(videoId: Long, position: Int) {
        val intent = Intent(mActivity, VideoPlayer::class.java)
        intent.putExtra(Constants.FILE_PATH, AppUtil.mCurrPlayingPath)
        intent.putExtra(Constants.KEY_VIDEO_ID, videoId)
        intent.putExtra(Constants.BUCKET_ID, mBucketId)
        intent.putExtra(Constants.LIST_TYPE, makeListType())
        intent.putExtra(Constants.PLAYLIST_NAME, mPlaylistName)
        intent.putExtra(Constants.SEARCH_KEY, "")
        // KEY_SUB_SCENE_POS is added only for the bookmark list. Otherwise the extra is absent.
        if (listType?.isShareViaAttr()!!) intent.putExtra(Constants.KEY_SUB_SCENE_POS, true)
        isItemClicked = true
        // The grid position, not a playlist id, is what gets stored under keyPlaylistId.
        PreferenceStore.getInstance(mActivity!!).saveInt(PreferenceStore.keyPlaylistId, position)
        startActivity(intent)
    }

    private fun unregisterReceiver() {
        // The null check and the reset make a second call do nothing.
        if (mStatusReceiver != null) {
            mActivity?.unregisterReceiver(mStatusReceiver)
            mStatusReceiver = null
        }
    }

    private fun removeImageCacheListener() {
        ThumbHandler.setOnFolderListUpdatedListener(null)
    }

    /**
     * Without arguments the list is the folder list. A playlist name equal to FAVOURITE_PLAYLIST
     * or BOOKMARK_PLAYLIST overrides whatever LIST_TYPE was passed; any other name keeps the
     * passed type.
     */
    private fun initArgs() {
        var defaultListType = ListType.getFolderList()
        val args = arguments
        if (args != null) {
            defaultListType = args.getInt(Constants.LIST_TYPE, defaultListType)
            mBucketId = args.getInt(Constants.BUCKET_ID, 0)
            mBucketDisplayName = args.getString(Constants.BUCKET_NAME)
            mPlaylistName = args.getString(Constants.PLAYLIST_NAME)

            if (mPlaylistName != null) {
                if (mPlaylistName == AppUtil.FAVOURITE_PLAYLIST) {
                    defaultListType = ListType.getSelect()
                } else if (mPlaylistName == AppUtil.BOOKMARK_PLAYLIST) {
                    defaultListType = ListType.getShareVia()
                }
            }
        }
        // The second constructor argument is always 0L here.
        listType = ListType(defaultListType, 0L)
    }

    private fun setHandler() {
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                if (what == HANDLE_NOTIFY_DATA_CHANGED) {
                    // When the fragment is not resumed the redraw is dropped with no retry;
                    // onResume sends a fresh one.
                    if (isResumed) {
                        // Adapters are only refreshed while the list is idle
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (listType?.isShareViaAttr()!!) {
                                if (mBookMarkAdapter != null) mBookMarkAdapter?.notifyDataSetChanged()
                            } else {
                                if (mAdapter != null) mAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            // While the list scrolls or flings, the redraw is retried every 100 ms
                            // until it settles, with at most one such message queued.
                            mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                            mHandler?.sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 100)
                        }
                    }
                } else if (what == HANDLE_CONTENT_CHANGED && isAdded) {
                    // A reload still queued when the fragment is gone is dropped with it.
                    updateListView()
                }
            }
        }
    }

    private fun destroyHandler() {
        // Only drops the reference; after this, every mHandler check sees null.
        if (mHandler != null) mHandler = null
    }

    private fun registerReceiver() {
        mStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // ACTION_UPDATE_LIST only redraws rows; it does not query the cursor again.
                if (intent.action == Constants.ACTION_UPDATE_LIST) {
                    if (mHandler != null) {
                        mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                        mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(Constants.ACTION_UPDATE_LIST)
        mActivity?.registerReceiver(mStatusReceiver, filter)
    }

    private fun initListView(root: View?) {
        // A null root gives a null grid, and every following ?. call on it is skipped.
        mListView = if (root != null) root.findViewById<View>(R.id.gridview) as GridView else null
        mListView?.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        mListView?.isTextFilterEnabled = false
        mListView?.onWindowFocusChanged(true)
        mListView?.setOnScrollListener(mListScrollListener)
        mListView?.onItemClickListener = mOnItemClickListener
        // Long press is wired only when isDeleteOrSubScene is false; comparing with false also
        // skips it when listType is null.
        if (listType?.isDeleteOrSubScene() == false) mListView?.onItemLongClickListener = mOnLongClickListener
        // False marks a call made outside a configuration change; the method sets one column
        // either way.
        setNumberOfColumns(false)
    }

    private fun setImageCacheListener() {
        ThumbHandler.setOnFolderListUpdatedListener(object : ThumbHandler.OnFolderListUpdatedListener {
            override fun onUpdated() {
                // Thumbnail updates during a fling are dropped, not deferred; touch scrolling and
                // the idle state still schedule a redraw.
                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (isResumed && mHandler != null) {
                        mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                        mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                    }
                }
            }
        })
    }

    private fun updateOrientation() {
        mOrientation = resources.configuration.orientation
    }

    private fun updateEmptyViewWidth() {
        // Stretches the empty view to the last measured decor width, so the empty message spans
        // the window.
        val emptyView = mListView?.getEmptyView()
        if (emptyView != null) {
            val lp = emptyView.layoutParams
            lp.width = mGlobalLayoutWidth
            emptyView.layoutParams = lp
        }
    }

    /**
     * This closes the old cursor, re-queries with the shared order type and builds a fresh
     * adapter. After a non-null cursor, exactly one of mAdapter and mBookMarkAdapter is non-null,
     * matching isShareViaAttr.
     */
    private fun updateListView() {
        // orderType comes from the companion field, so every instance uses the sort column last
        // read from preferences.
        fetchCursor(mCurrentOrderByType)

        if (mCursor != null) {
            if (listType?.isShareViaAttr()!!) {
                mBookMarkAdapter = OnlineFavouriteListAdapter(mActivity!!, mCursor, listType!!)
                mAdapter = null
            } else {
                mAdapter = VideoFolderListAdapter(mActivity!!, listType!!, mPlaylistName, mCursor!!)
                mBookMarkAdapter = null
            }
            setupAdapter()
            if (mListView != null) {
                if (listType?.isShareViaAttr()!!) {
                    mListView?.setAdapter(mBookMarkAdapter)
                } else {
                    mListView?.setAdapter(mAdapter)
                }
            }
        }
        // A null cursor or zero rows puts the empty view in place; with rows present the empty
        // view is left as it is.
        if (mCursor == null || mCursor?.getCount() ?: 0 <= 0) setEmptyView()
    }

    private fun setupAdapter() {
        if (listType?.isShareViaAttr()!!) {
            mBookMarkAdapter?.setOnNotifyDataSetChangeListener(object : OnlineFavouriteListAdapter.OnNotifyDataSetChangeListener {
                override fun onChange() {

                }
            })
        } else {
            // A content change from the folder adapter reloads the whole list through the handler,
            // or at once while the fragment is stopped and has none. The bookmark adapter's
            // listener does nothing.
            mAdapter?.setOnNotifyDataSetChangeListener(object : VideoFolderListAdapter.OnNotifyDataSetChangeListener {
                override fun onChange() {
                    if (mHandler != null) {
                        mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
                        mHandler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
                    } else updateListView()
                }
            })
        }
    }

    /**
     * Picks the empty message by testing isGrid, isSelectAttr and isShareViaAttr in that order; a
     * type matching none of them gets the search_empty text.
     */
    private fun setEmptyView() {
        if (emptyData == null) emptyData = root?.findViewById(R.id.ResultEmpty)
        val emptyText: TextView? = root?.findViewById<TextView>(R.id.EmptyText)!!
        if (emptyText != null) {
            emptyText.visibility = View.VISIBLE
            if (listType?.isGrid()!!) {
                emptyText.text = resources.getString(R.string.empty_playlist)
            } else if (listType?.isSelectAttr()!!) {
                emptyText.text = resources.getString(R.string.personal_empty)
            } else if (listType?.isShareViaAttr()!!) {
                emptyText.text = resources.getString(R.string.online_empty)
            } else {
                emptyText.text = resources.getString(R.string.search_empty)
            }
        }
        // Swaps the empty view only when it differs, hiding the previous one so that two empty
        // views never show together.
        if (mListView != null && mListView?.getEmptyView() !== emptyData) {
            if (mListView?.getEmptyView() != null) mListView?.getEmptyView()?.visibility = View.GONE
            mListView?.setEmptyView(emptyData)
        }
    }

    /**
     * Always one column; isFromConfig is not read, so a rotation and a width change both end with
     * the same single column.
     */
    private fun setNumberOfColumns(isFromConfig: Boolean) {
        mListView?.numColumns = 1
    }

    /**
     * Types are tested in order, and the first match runs its query; a type matching none runs no
     * query. Only the folder query takes orderType.
     */
    private fun fetchCursor(orderType: Int) {
        if (mCursor != null) {
            if (!mCursor?.isClosed!!) {
                mCursor?.close()
                mCursor = null
            }
        }
        if (listType?.isFolderList()!!) {
            // Passes the bucket id and the order type; the other arguments are fixed.
            mCursor = mDB?.queryFolderVideos(mBucketId, false, null, false, -1, orderType)
        } else if (listType?.isGrid()!!) {
            mCursor = mDB?.queryPlaylistItems(mPlaylistName)
        } else if (listType?.isSelectAttr()!!) {
            mCursor = mDB?.queryFavouriteVideos()
        } else if (listType?.isShareViaAttr()!!) {
            mCursor = mDB?.queryOnlineBookmarks()
        }
    }

    /**
     * This maps the current list type to the one the player builds its playlist from (a folder, a
     * playlist, the bookmarks). The playlist and bookmark branches log an analytics event on every
     * call.
     */
    private fun makeListType(): Int = when {
        listType!!.isFolderList() -> ListType.getFolder()
        listType!!.isGrid() -> {
            MyTrackerHash.logEvent(MyTrackerHash.AnalyticsEvents.folderList)
            ListType.getLargeGrid()
        }
        listType!!.isShareViaAttr() -> {
            MyTrackerHash.logEvent(MyTrackerHash.AnalyticsEvents.playlist)
            ListType.getSearch()
        }
        else -> listType!!.listType
    }

    /**
     * Reacts only to width changes, for example 1080 to 1920 px after a rotation; a repeated
     * layout at the same width does nothing. An exception while reading the width leaves -1 and
     * skips the update.
     */
    private val mGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var actualWidth = -1
            try {
                actualWidth = mActivity?.window?.decorView?.width!!
            } catch (e: Exception) {
            }
            if (actualWidth != -1 && mGlobalLayoutWidth != actualWidth) {
                mGlobalLayoutWidth = actualWidth
                if (mListView != null) {
                    updateEmptyViewWidth()
                    setNumberOfColumns(false)
                }
            }
        }
    }

    private val mListScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItems: Int) {
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed) {
            }
            // Only the latest state is kept; the handler and the thumbnail listener read it to
            // delay or drop redraws.
            mScrollState = scrollState
        }
    }
    private val mOnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            val pathView = view.findViewById<View>(R.id.filepath) as TextView
            val currentPath = pathView.text.toString()
            // Rows with no path text are ignored.
            if (currentPath == "" || currentPath.length == 0) return

            // Routing order: a running background play service gets the new video; otherwise popup
            // mode starts the popup service; otherwise playVideo starts the full player. The first
            // two pass the resume position stored for the path.
            if (AppUtil.isBackgroundPlayServiceRunning(mActivity!!)) AppUtil.sendReqForNewVideo(mActivity!!, currentPath, mDB?.getResumeByPath(currentPath)?.toInt()!!, VideoSchemeType.getDownloadListType())
            else if (AppUtil.getDefaultPlayerMode(mActivity!!) == Constants.POPUP_PLAYER)
                AppUtil.startPopupPlayerService(mActivity!!, currentPath, mDB?.getResumeByPath(currentPath)?.toInt()!!, VideoSchemeType.getDownloadListType(), -1, -1, position)
            else {
                // Must be set before playVideo, which copies it into the intent.
                AppUtil.mCurrPlayingPath = currentPath
                playVideo(id, position)
            }
        }
    }
    private val mOnLongClickListener = object : AdapterView.OnItemLongClickListener {
        override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
            var videoId: Long = 0
            var videoTitle = ""
            // The path comes from the row view for both list kinds; for bookmarks the title is
            // then replaced from the holder.
            val videoPath = (view.findViewById<View>(R.id.filepath) as TextView).text.toString()
            val videoTitleView = view.findViewById<View>(R.id.filetitle) as TextView
            videoTitle = videoTitleView.text.toString()
            if (mLongClickDialog == null) mLongClickDialog = ListLongClickDialog(mActivity!!, listType!!)
            if (listType?.isShareViaAttr()!!) {
                // The view tag's holder type must match the adapter that built the row, which is
                // chosen by the same isShareViaAttr test.
                val holder = view.tag as OnlineFavouriteListAdapter.BookmarkViewHolder
                videoId = holder.videoId
                videoTitle = holder.title.text.toString()
            } else {
                val holder = view.tag as VideoFolderListAdapter.ViewHolder
                videoId = holder.videoId
            }
            mLongClickDialog?.createPopup(videoId, videoPath, videoTitle,
                    mPlaylistName, 0, false, -1)
            // Returning true consumes the press, so no item click follows it.
            return true
        }
    }

    companion object {
        /**
         * Set true by playVideo when the full player starts; it is not reset here.
         */
        var isItemClicked = false
        /** Whether a folder list is in front; FolderListActivity clears it when it pauses. */
        var active = false
        /**
         * HANDLE_CONTENT_CHANGED triggers a new query, while HANDLE_NOTIFY_DATA_CHANGED only
         * redraws the rows already bound.
         */
        val HANDLE_CONTENT_CHANGED = 1000
        private val HANDLE_NOTIFY_DATA_CHANGED = 100
        val DEFAULT_WHERE_CLAUSE_FOLDER_VIEW = "length(trim(_data)) > 0"
        val THEME_DARK = 1
        var TAG = "FolderListFragment"
        /**
         * Shared by all instances and overwritten from preferences in onCreate, so these initial
         * values last only until the first fragment is created.
         */
        var mCurrentOrderByType = Constants.SORTBY_SIZE
        var mCurrentSortOrder = Constants.SORT_ORDER_DES
    }
}
