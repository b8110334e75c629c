/*
 * Shows the cursor from DBHandler.queryAllPlaylists as an expandable list, and opens VideoPlayer
 * at a scene's start and end times when a child row with a file path is tapped. The layout is
 * inflated for the active theme, the list view gets its click, long-click and scroll listeners,
 * and the adapter is built once the activity is created. Refresh requests from ChangeNotifier,
 * ThumbHandler, notifyChanged and onContentChanged all go through one Handler as two message
 * codes. Redraws wait while the list scrolls. Change listeners are registered in onResume and
 * removed in onPause.
 */
package com.priritor.android.app.srplayer.fragments

import android.app.Activity
import android.content.Intent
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
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.adapter.CustomExpandableListAdapter
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.ChangeNotifier
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util.PlayerPreferences
import com.priritor.android.app.srplayer.util2.ThumbHandler

/**
 * Relies on fragment lifecycle order: onAttach sets mActivity, onCreate uses it to get the
 * database, onCreateView inflates and binds the list, and onActivityCreated builds the adapter.
 */
class SubSceneFragment : Fragment() {

    private var mMenu: Menu? = null
    /**
     * Last state reported by the list's scroll listener. The handler and the child listener read
     * it to hold back redraws while the list moves.
     */
    private var mScrollState: Int = 0
    private var mListType: ListType? = null
    /**
     * Closed before each new query and in onDestroyView, so at most one cursor from this fragment
     * is open.
     */
    private var mGroupCursor: Cursor? = null
    /**
     * Starts at 0, so the first real decor width always counts as a change and sizes the empty
     * view.
     */
    private var mGlobalLayoutWidth: Int = 0
    private var mActivity: MajorActivity? = null
    private var emptyData: RelativeLayout? = null
    private var root: View? = null
    internal var mExpandableListAdapter: CustomExpandableListAdapter? = null
    internal var mExpandableListView: ExpandableListView? = null
    /**
     * Created on the first long click and reused for later ones.
     */
    private var mLongClickDialog: ListLongClickDialog? = null
    /**
     * Null until the first onResume and replaced on every resume, so refresh requests made before
     * then are dropped.
     */
    private var mHandler: Handler? = null
    private var mDB: DBHandler? = null
    private var mChildListener: ChangeNotifier.Listener? = null


    /**
     * Detect and update expandable listview empty data width.
     */
    private val mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var width = -1
            try {
                // Stays -1 if mActivity is null or reading the window throws; the listener then
                // does nothing.
                width = mActivity!!.window.decorView.width
            } catch (e1: Exception) {
            }

            if (width != -1) {
                // Only a width change resizes the empty view, e.g. rotating from 1080 to 1920 px
                // wide; layouts with the same width are ignored.
                if (mGlobalLayoutWidth != width) {
                    mGlobalLayoutWidth = width
                    if (mExpandableListView != null) {

                        updateEmptyViewWidth()
                    }
                }
            }
        }
    }

    /**
     * Scroll listener class.
     */
    private val mListScrollListener = (object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                              visibleItemCount: Int, totalItemCount: Int) {

        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            mScrollState = scrollState


        }
    })

    private fun inflateView(inflater: LayoutInflater?): View? {

        /*
             * If we are in dark theme.
			 * Inflate dark layout.
			 * Else
			 * Inflate normal layout
			 */
        root = if (AppUtil.isDarkThemeActive()) {
            // If the inflater is null, root becomes null and the list view is not found.
            inflater?.inflate(R.layout.subscene_layout_theme_dark, null)
        } else {
            inflater?.inflate(R.layout.subscene_layout_theme_light, null)
        }
        // The listener is added each time a view is inflated and removed in onDestroyView.
        val vto = mActivity?.getWindow()?.getDecorView()?.getViewTreeObserver()
        vto?.addOnGlobalLayoutListener(mGlobalLayoutListener)

        // The list view is set up once per view: onDestroyView clears it, so a new root is bound.
        if (mExpandableListView == null) {
            // setupView casts the list's layout params to LinearLayout.LayoutParams, so the list
            // must exist in root and sit in a LinearLayout.
            initListView(root)
            setupView()
        }

        return root
    }

    /**
     * Setup adapter.
     */
    private fun setupAdapter() {
        // Replaces mGroupCursor with a new query and closes the old cursor first.
        fetchGroupCursor()


        // A null or empty cursor shows the no-scenes message. With a cursor but no list view, no
        // adapter is made.
        if (mGroupCursor == null || mGroupCursor!!.count == 0) {
            // Nothing is shown if the fragment has no activity, because the text comes from its
            // resources.
            activity?.resources?.getString(R.string.no_scenes_text)?.let { setEmptyView(it) }
        }
        if (mGroupCursor != null) {


                              if (mExpandableListView != null) {
                // A new adapter is built on each call, so a content change shows the freshly
                // queried cursor.
                mExpandableListAdapter = CustomExpandableListAdapter(mActivity!!,
                        mGroupCursor!!, mListType!!)
                mExpandableListView?.setAdapter(mExpandableListAdapter)
            }
        }

    }


    /**
     * Fetch data from database and set it into group cursor.
     */
    private fun fetchGroupCursor() {
        mGroupCursor?.close()
        // Gives a null cursor if mDB is not set yet; setupAdapter then shows the empty message and
        // builds no adapter.
        mGroupCursor = mDB?.queryAllPlaylists()
    }


    /**
     * Setup custom parameters for expandable list view.
     */
    private fun setupView() {
        // Clears the side margins and sets the top margin from dpToPx of 0.
        val params = mExpandableListView?.getLayoutParams() as LinearLayout.LayoutParams
        params.rightMargin = 0
        params.leftMargin = 0
        params.topMargin = AppUtil.dpToPx(mActivity!!, 0)
        mExpandableListView?.setLayoutParams(params)

    }

    /**
     * Update empty view width.
     */
    private fun updateEmptyViewWidth() {
        // Set by setEmptyView; null until the list has no data to show.
        val emptyView = mExpandableListView?.getEmptyView()

        if (emptyView != null) {
            val layoutParams = emptyView.getLayoutParams()
            // Makes the empty message as wide as the window's decor view.
            layoutParams.width = mGlobalLayoutWidth

            emptyView.setLayoutParams(layoutParams)
        }
    }

    private fun setChildImageCacheListener() {
        mChildListener = object : ChangeNotifier.Listener {
            override fun onChanged() {
                // Skipped during a fling or when not resumed. Touch scrolling still sends the
                // message, and the handler delays it.
                if (!(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) &&
                        isResumed) {

                    if (mHandler != null) {
                        // Removing before sending keeps at most one pending message, so a burst of
                        // thumbnail changes causes one redraw.
                        mHandler!!.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                        mHandler!!.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                    }
                }
            }
        }
        ChangeNotifier.addListener(mChildListener!!)
    }

    private fun setGroupImageCacheListener() {
        // onPause passes null here to unregister, and each onResume passes a new listener.
        ThumbHandler.setOnSubSceneGroupListUpdatedListener(object : ThumbHandler.OnSubSceneGroupListUpdatedListener {
            override fun onUpdated() {

                if (mHandler != null) {
                    mHandler!!.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                    mHandler!!.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                }

            }
        })
    }

    private fun setHandler() {
        // The no-argument Handler uses the Looper of the thread that calls onResume, so messages
        // are handled on the UI thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when {
                    // A message that arrives while not resumed is dropped, not queued again;
                    // onResume sends a fresh one.
                    msg.what == HANDLE_NOTIFY_DATA_CHANGED -> if (this@SubSceneFragment.isResumed) {
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            mExpandableListAdapter?.notifyDataSetChanged()

                        } else {
                            // Delay for 100 ms
                            mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                            // Keeps retrying every 100 ms while the list is not idle. For example,
                            // a scroll of 350 ms causes about three retries before
                            // notifyDataSetChanged runs.
                            mHandler?.sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 100)

                        }
                    }
                    // Queries the database again and replaces the adapter.
                    msg.what == HANDLE_CONTENT_CHANGED -> setupAdapter()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Initialize list view.
     */

    private fun initListView(view: View?) {

        mExpandableListView = view?.findViewById<ExpandableListView>(R.id.expandable_list)

        mExpandableListView?.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        mExpandableListView?.setTextFilterEnabled(false)

        mExpandableListView?.onWindowFocusChanged(true)

        mExpandableListView?.setOnScrollListener(mListScrollListener)

        mExpandableListView?.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {


            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // Each row's tag must be a ViewHolder from the adapter, and the row must hold
                // filepath and filetitle TextViews, or the casts throw.
                val holder = view!!.tag as CustomExpandableListAdapter.ViewHolder

                val pathView = view.findViewById(
                        R.id.filepath) as TextView
                val filepath = pathView.text.toString()
                val titleView = view.findViewById(
                        R.id.filetitle) as TextView
                val filetitle = titleView.text.toString()


                if (mLongClickDialog == null) {
                    mLongClickDialog = ListLongClickDialog(mActivity!!, mListType!!)
                }
                val videoId = holder.videoId
                // The child flag and the sub scene id come from the holder, so the dialog can act
                // on a group or a scene row.
                mLongClickDialog?.createPopup(videoId, filepath, filetitle, null, 0, holder.isChild, holder.subSceneId)
                // Returning true consumes the long press, so no click follows it.
                return true
            }
        })

        // Returning false keeps the default expand and collapse on group taps.
        mExpandableListView?.setOnGroupClickListener { _, _, _, _ -> false }

        mExpandableListView?.setOnGroupExpandListener { }

        mExpandableListView?.setOnGroupCollapseListener { }

        mExpandableListView?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {

            override fun onChildClick(parent: ExpandableListView, v: View, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                val holder = v.tag as CustomExpandableListAdapter.ViewHolder

                val pathView = v.findViewById(
                        R.id.filepath) as TextView
                val filepath = pathView.text.toString()
                val titleView = v.findViewById(
                        R.id.filetitle) as TextView
                val filetitle = titleView.text.toString()

                // Rows with an empty path open nothing.
                if (filepath.isNotEmpty()) {


                    val intent = Intent(mActivity, VideoPlayer::class.java)

                    intent.putExtra(Constants.IntentKeys.FILE_PATH, filepath)
                    intent.putExtra(Constants.IntentKeys.BUCKET_ID, -1)
                    intent.putExtra(Constants.IntentKeys.SEARCH_KEY, "")
                    intent.putExtra(Constants.IntentKeys.LIST_TYPE,
                            ListType.getLargeGrid())

                    // Resume position and start time both use the scene start, so playback begins
                    // there. The end time marks where the scene stops.
                    intent.putExtra(Constants.IntentKeys.RESUME_POSITION, holder.sceneStartTime)
                    intent.putExtra(Constants.IntentKeys.KEY_START_TIME, holder.sceneStartTime)
                    intent.putExtra(Constants.IntentKeys.KEY_END_TIME, holder.sceneEndTime)
                    intent.putExtra(Constants.IntentKeys.KEY_TITLE, filetitle)
                    intent.putExtra(Constants.IntentKeys.KEY_VIDEO_ID, holder.videoId)
                    intent.putExtra(Constants.IntentKeys.KEY_SUB_SCENE_ID, holder.subSceneId)
                    // The child position is the scene's index inside its group.
                    intent.putExtra(Constants.IntentKeys.KEY_SUB_SCENE_POS, childPosition)

                    // Stores the path in a shared AppUtil field before the player starts.
                    AppUtil.mCurrPlayingPath=filepath
                    PlayerPreferences.getInstance(mActivity!!).save(PlayerPreferences.getAutoPlayKey(), AppUtil.THEME_DARK)
                    startActivity(intent)

                }
                // Returns false even after launching the player.
                return false
            }
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Made on each view creation and passed to the adapter and the long-click dialog.
        mListType = ListType(ListType.getLongClickNormalList(), ListType.getShareVia().toLong())
        return inflateView(inflater)
    }

    override fun onAttach(activity: Activity?) {
        // The fragment can only be attached to a MajorActivity; any other host makes this cast
        // throw. mActivity is set before super runs.
        mActivity = activity as MajorActivity
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Needs mActivity, which onAttach has already set by this point.
        mDB = DBHandler.getInstance(mActivity!!)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Shows the video option group, then hides four of its items for this screen.
        menu?.setGroupVisible(R.id.my_video_only_options, true)
        val hide = menu?.findItem(R.id.action_hide)
        if (hide != null) {
            hide.setVisible(false)
        }

        val unhide = menu?.findItem(R.id.action_unhide)
        if (unhide != null) {
            unhide.setVisible(false)
        }

        val viewAs = menu?.findItem(R.id.action_view_as)
        if (viewAs != null) {
            viewAs.setVisible(false)
        }

        val sortBy = menu?.findItem(R.id.action_sortby)
        if (sortBy != null) {
            sortBy.setVisible(false)
        }
        // Kept so that onOptionsItemSelected can pass the current menu to the activity.
        mMenu = menu
        super.onPrepareOptionsMenu(menu)

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears the menu first so that inflating main_menu_split does not add duplicate items.
        menu?.clear()
        activity?.getMenuInflater()?.inflate(R.menu.main_menu_split, menu)
        mMenu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val majorActivity: MajorActivity = activity as MajorActivity

        // Every item is handled by MajorActivity. mMenu must already be set by onCreateOptionsMenu
        // or onPrepareOptionsMenu.
        majorActivity.handleMenuItem(item, mMenu!!)

        return super.onOptionsItemSelected(item)
    }

    /**
     * Method refresh data.
     */
    fun onContentChanged() {
        // Rebuilds the data on the UI thread. Repeated calls before the message runs cause only
        // one rebuild.
        if (mHandler != null) {
            mHandler!!.removeMessages(HANDLE_CONTENT_CHANGED)
            mHandler!!.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
        }
    }

    /**
     * Refresh list UI.
     */
    fun notifyChanged() {
        // Redraws through the same path as the image listeners, so the scroll checks apply here
        // too.
        if (mHandler != null) {
            mHandler!!.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
            mHandler!!.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
        }
    }

    /**
     * This is a method to display empty view when there is no media exist in
     * list.
     */
    fun setEmptyView(msg: String) {

        // root must be set, so this only works after onCreateView; emptyData is looked up once per
        // view.
        if (emptyData == null)
            emptyData = root?.findViewById(R.id.ResultEmpty) as RelativeLayout?

        val emptyText = root!!.findViewById(R.id.EmptyText) as TextView

        emptyText.setVisibility(View.VISIBLE)
        emptyText.setText(msg)

        val listView = this@SubSceneFragment.mExpandableListView
        // The identity check swaps in emptyData only once per view and hides the empty view it
        // replaces.
        if (listView != null && listView.emptyView !== emptyData) {
            listView.emptyView?.visibility = View.GONE
            listView.setEmptyView(emptyData)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both helpers get a context before setupAdapter builds the adapter.
        ThumbHandler.setContext(mActivity!!)
        ChangeNotifier.setContext(mActivity!!)
        setupAdapter()
    }


    override fun onDestroyView() {
        // Matches the listener added in inflateView. Without this, a layout pass after the view is
        // gone would still call into this fragment.
        mActivity?.getWindow()?.getDecorView()?.getViewTreeObserver()?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        // Clearing this lets the next inflateView bind and set up the new list view.
        mExpandableListView = null
        emptyData = null
        mGroupCursor?.close()
        super.onDestroyView()
    }


    override fun onPause() {
        super.onPause()
        // onResume registers both again.
        ChangeNotifier.removeListener(mChildListener!!)
        ThumbHandler.setOnSubSceneGroupListUpdatedListener(null)
    }

    override fun onResume() {
        super.onResume()
        setGroupImageCacheListener()
        setChildImageCacheListener()
        setHandler()
        if (mHandler != null) {
            // Forces a redraw on resume, so changes missed while paused appear.
            mHandler!!.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
            mHandler!!.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
        }
    }


    companion object Companion {
        var TAG = "SubSceneFragment"

        /**
         * Separate codes let a redraw (100) and a full rebuild (1000) be queued and removed
         * independently.
         */
        private val HANDLE_NOTIFY_DATA_CHANGED = 100
        val HANDLE_CONTENT_CHANGED = 1000

    }

}
