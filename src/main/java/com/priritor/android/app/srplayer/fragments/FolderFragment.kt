/*
 * Lists the video folders from a database query in a single-column grid, opening
 * FolderListActivity for the tapped folder and a popup for a long-pressed one. Refreshes go
 * through a main-thread Handler: HANDLE_CONTENT_CHANGED queries again and builds a new adapter,
 * while HANDLE_NOTIFY_DATA_CHANGED only redraws the current one and waits while the grid scrolls.
 * The handler lives from onResume to onStop, so requests outside that span are dropped. onAttach
 * must store the host before onCreate reads it, and onCreateView must build the grid before
 * onActivityCreated fills it. The fragment owns the cursor and closes it on each new query and in
 * onDestroyView.
 */
package com.priritor.android.app.srplayer.fragments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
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
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.adapter.VideoFolderviewAdapter
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler

class FolderFragment : Fragment() {

    private var root: View? = null
    private var mDB: DBHandler? = null
    private var mCursor: Cursor? = null

    private var mListType: ListType? = null

    private var mAdapter: VideoFolderviewAdapter? = null
    private var mLongClickDialog: ListLongClickDialog? = null
    private var mMenu: Menu? = null
    //Global Layout width
    private var mGlobalLayoutWidth: Int = 0
    private var mActivity: MajorActivity? = null
    // Empty View
    private var emptyData: RelativeLayout? = null
    /**
     * Reacts to changes in the decor view's width: the empty view is stretched to the new width
     * and the grid is set back to one column.
     */
    private val mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var w = -1
            try {
                // If the activity, window or decor view is null, the !! throws, the exception is
                // swallowed and w stays -1, so the listener does nothing.
                w = mActivity?.window?.decorView?.width!!
            } catch (e: Exception) {
            }

            if (w != -1)
                if (mGlobalLayoutWidth != w) {
                    mGlobalLayoutWidth = w
                    if (mListView != null) {
                        updateEmptyViewWidth()
                        mListView?.numColumns = 1
                    }
                }
        }
    }
    private var mOrientation: Int = 0
    private var mHandler: Handler? = null
    private var mListView: GridView? = null
    private val mListScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed) {
            }

            // The last scroll state is kept in the companion, so it is shared by every instance,
            // and the handler reads it to hold back redraws during a scroll.
            mScrollState = scrollState
        }
    }

    private val mOnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val cursor = mAdapter?.getItem(position) as Cursor

            // A closed or empty cursor opens nothing; otherwise the row's bucket_id and
            // bucket_display_name go to FolderListActivity as extras.
            if (!cursor.isClosed && cursor.count > 0) {
                val folderId = cursor.getInt(cursor.getColumnIndexOrThrow("bucket_id"))
                val folderName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"))
                val intent = Intent(mActivity, FolderListActivity::class.java)
                val bundle = Bundle()
                bundle.putInt(Constants.BUCKET_ID, folderId)
                bundle.putString(Constants.BUCKET_NAME, folderName)
                intent.putExtras(bundle)

                startActivity(intent)
                applyAnimation()
            }
        }
    }
    private val mOnLongClickListener = object : AdapterView.OnItemLongClickListener {
        override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
            // The bucket id comes from the row's view holder, while duration and title are read
            // from the row's text views as displayed.
            val holder = view.tag as VideoFolderviewAdapter.ViewHolder
            var bucketId: Long = 0
            bucketId = holder.getBucketId()

            val tvDuration = view
                    .findViewById<View>(R.id.fileduration) as TextView
            val tvTitle = view
                    .findViewById<View>(R.id.filetitle) as TextView
            val duration = tvDuration.text.toString()
            val title = tvTitle.text.toString()
            // The dialog is built once and reused, so it keeps the list type it was created with.
            if (mLongClickDialog == null)
                mLongClickDialog = ListLongClickDialog(mActivity!!, getListType()!!)

            mLongClickDialog?.createPopup(-1, duration, title, null, bucketId, false, -1)
            // Returning true consumes the long press, so no item click follows it.
            return true
        }
    }

    /**
     * Inflates the layout for the active theme with no parent, hooks the width listener onto the
     * decor view and finds the grid only when none is held; onDestroyView clears mListView, so a
     * recreated view gets its grid wired again.
     */
    private fun setupView(inflater: LayoutInflater?): View? {

        if (AppUtil.isDarkThemeActive())
            root = inflater?.inflate(R.layout.videogridviewlayout_theme_dark, null)
        else
            root = inflater?.inflate(R.layout.videogridviewlayout_theme_light, null)

        if (mActivity != null && mActivity!!.window != null && mActivity!!.window.decorView != null) {
            val vto = mActivity!!.window.decorView.viewTreeObserver
            if (vto != null)
                vto.addOnGlobalLayoutListener(mGlobalLayoutListener)
        }

        if (mListView == null) {
            initListView(root)
        }

        return root
    }

    private fun initArgs() {
        mListType = ListType(ListType.getFolder(), -1L)
    }

    private fun unRegisterListeners() {
        ThumbHandler.setOnFolderUpdatedListener(null)
    }

    private fun setContentChangeListener() {
        // The folder listener is set on ThumbHandler itself, set in onResume and cleared in
        // onDestroy. Removing any pending message before sending merges bursts of updates into one
        // redraw.
        ThumbHandler.setOnFolderUpdatedListener(object : ThumbHandler.OnFolderUpdatedListener {
            override fun onUpdated() {
                if (mHandler != null) {
                    mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                    mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                }
            }
        })
    }

    private fun updateOrientation() {
        // Throws if the activity or its configuration is null.
        mOrientation = mActivity?.resources?.configuration?.orientation!!
    }

    private fun updateEmptyViewWidth() {
        val emptyView = mListView?.emptyView

        if (emptyView != null) {
            //get view layout parameters
            val emptyViewParameters = emptyView.layoutParams
            // The empty view takes the decor view's width as measured by the layout listener.
            emptyViewParameters.width = mGlobalLayoutWidth
            emptyView.layoutParams = emptyViewParameters
        }

    }

    /**
     * Each call queries again and builds a new adapter over the new cursor; view!! requires the
     * fragment's view to exist. When the query returns null or zero rows, the empty view is
     * installed, e.g. 0 folders gives an empty grid with the empty view shown.
     */
    private fun setupAdapter() {
        this.fetchCursor()

        mCursor?.let {
            mAdapter = VideoFolderviewAdapter(mActivity!!, mListType!!, it, view!!)

            setImageCacheListener()

            if (mListView != null)
                mListView?.adapter = mAdapter
        }

        if (mCursor == null || mCursor!!.count <= 0)
            setEmptyView()
    }

    /**
     * Public entry for a full reload; repeated calls before the handler runs collapse into one
     * message.
     */
    fun onContentChanged() {
        if (mHandler != null) {
            mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
            mHandler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
        }
    }

    /**
     * Public entry for a redraw without querying again.
     */
    fun notifyChanged() {
        if (mHandler != null) {
            mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
            mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
        }
    }

    private fun setImageCacheListener() {
        // A change reported by the adapter leads to a full query, not just a redraw.
        mAdapter?.setOnNotifyDataSetChangeListener(object : VideoFolderviewAdapter.OnNotifyDataSetChangeListener {
            override fun onChange() {
                if (mHandler != null) {
                    mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
                    mHandler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
                }
            }
        })
    }

    private fun fetchCursor() {
        // The previous cursor is closed before it is replaced, so only one open cursor is held at
        // a time.
        if (mCursor != null && !mCursor?.isClosed!!) {
            mCursor?.close()
            mCursor = null
        }

        mCursor = mDB?.queryFolderVideos()
    }

    private fun applyAnimation() {
        // No transition animation is applied.
    }

    fun getListType(): ListType? {
        return mListType
    }

    /**
     * Caches the ResultEmpty layout, shows the empty text and makes the layout the grid's empty
     * view. The identity check avoids hiding and resetting it when it is already set, and any
     * other empty view is hidden first.
     */
    private fun setEmptyView() {
        if (emptyData == null)
            emptyData = root?.findViewById<RelativeLayout>(R.id.ResultEmpty)

        val tvEmptyText = root?.findViewById<TextView>(R.id.EmptyText)!!
        tvEmptyText.visibility = View.VISIBLE
        tvEmptyText.setText(R.string.search_empty)

        if (mListView != null)
            if (mListView?.emptyView !== emptyData) {
                if (mListView?.emptyView != null)
                    mListView?.emptyView?.visibility = View.GONE
                mListView?.emptyView = emptyData
            }
    }

    private fun setHandler() {
        // Created in onResume, so it runs on the main thread. A redraw while not resumed is
        // dropped; while scrolling it is pushed back 100 ms at a time, e.g. a 350 ms fling retries
        // about four times before notifyDataSetChanged runs.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == HANDLE_NOTIFY_DATA_CHANGED) {
                    if (isResumed) {
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (mAdapter != null)
                                mAdapter?.notifyDataSetChanged()
                        } else {
                            mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                            mHandler?.sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 100L)
                        }
                    }
                } else if (msg.what == HANDLE_CONTENT_CHANGED) {
                    setupAdapter()
                }
            }
        }
    }

    private fun destroyHandler() {
        // With the handler cleared after onStop, onContentChanged, notifyChanged and the update
        // listeners post nothing until onResume creates a new one, and what it still held is
        // dropped: MajorActivity asks for the content again when the fragments resume.
        mHandler?.removeCallbacksAndMessages(null)
        if (mHandler != null)
            mHandler = null
    }

    /**
     * The long-click popup is attached only when the list type is not a delete or sub scene; the
     * grid is always a single column.
     */
    private fun initListView(root: View?) {
        mListView = root?.findViewById<GridView>(R.id.gridview)
        mListView?.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        mListView?.isTextFilterEnabled = false
        mListView?.onWindowFocusChanged(true)
        mListView?.setOnScrollListener(mListScrollListener)
        mListView?.onItemClickListener = mOnItemClickListener

        if (!mListType?.isDeleteOrSubScene!!) {
            mListView?.onItemLongClickListener = mOnLongClickListener
        }

        mListView?.numColumns = 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.initArgs()
        return setupView(inflater)
    }

    override fun onAttach(activity: Activity?) {
        // Throws if the host is not a MajorActivity; it is stored before super so that onCreate
        // can use it.
        mActivity = activity as MajorActivity
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment with the host so it can reach onContentChanged and
        // notifyChanged.
        mActivity?.setFolderFragment(this)

        setHasOptionsMenu(true)
        mDB = DBHandler
                .getInstance(mActivity!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ThumbHandler is initialised before the first adapter is built.
        ThumbHandler.init(mActivity!!)
        setupAdapter()
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu?.setGroupVisible(R.id.my_video_only_options, true)
        // Hide and unhide are offered only when AppUtil.isAllTabSet is true.
        menu?.findItem(R.id.action_hide)?.isVisible = AppUtil.isAllTabSet
        menu?.findItem(R.id.action_unhide)?.isVisible = AppUtil.isAllTabSet

        // make VIEW BY and SORT BY menu item invisible
        val miViewBy = menu?.findItem(R.id.action_view_as)
        miViewBy?.isVisible = false
        val miSortBy = menu?.findItem(R.id.action_sortby)
        miSortBy?.isVisible = false

        mMenu = menu

        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // The menu is cleared first so that inflating again does not add duplicate items.
        menu?.clear()

        activity?.menuInflater?.inflate (R.menu.main_menu_split, menu)

        mMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        (activity as MajorActivity).handleMenuItemSelected(
                item!!, mMenu!!)
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterListeners()
    }

    override fun onDestroyView() {
        // Removes the width listener and drops the references to views and to the adapter, then
        // closes the cursor so a later onCreateView starts fresh.
        mActivity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        mListView = null
        emptyData = null
        mAdapter = null
        if (mCursor != null && !mCursor?.isClosed!!) {
            mCursor?.close()
            mCursor = null
        }
        super.onDestroyView()
    }

    override fun onConfigurationChanged(config: Configuration?) {
        super.onConfigurationChanged(config)

        // Only a real orientation change resets the columns and asks for a redraw.
        if (config == null || config.orientation != mOrientation) {
            mOrientation = config?.orientation!!

            if (mListView != null) {
                mListView?.numColumns = 1
            }

            if (mHandler != null) {
                mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        updateOrientation()

        // The shared flag is true only between onResume and onPause of this fragment.
        isMyVideoListResumed = true

        setContentChangeListener()

        // The handler must exist before the first redraw request below, otherwise that request
        // would be skipped.
        setHandler()

        if (mHandler != null) {
            mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
            mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
        }
    }

    override fun onPause() {
        super.onPause()

        isMyVideoListResumed = false
    }

    override fun onStop() {
        super.onStop()
        destroyHandler()
    }

    companion object {
        var TAG = "FolderFragment"
        private const val THEME_DARK = 1
        var isMyVideoListResumed = false
            private set
        /**
         * Starts idle, so redraws are not delayed before the first scroll.
         */
        private var mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE
        /**
         * The two what codes differ and route messages in handleMessage; only the reload code is
         * public.
         */
        val HANDLE_CONTENT_CHANGED = 1000
        private val HANDLE_NOTIFY_DATA_CHANGED = 100
        private const val DEFAULT_WHERE_CLAUSE_FOLDER_VIEW = "length(trim(_data)) > 0"
    }
}
