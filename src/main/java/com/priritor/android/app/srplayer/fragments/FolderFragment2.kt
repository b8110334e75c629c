/*
 * Shows a single-column grid of playlist names and opens a playlist on tap. The list always starts
 * with two fixed entries, favourites and bookmarks, from string resources, followed by the names
 * returned by the database's scene-playlist query. setupAdapter fills that list and builds a new
 * adapter each time it runs. Refresh requests go through a Handler that exists only between
 * onResume and onStop, and every sender removes any queued message of the same kind first, so a
 * burst of requests becomes one refresh. The lifecycle order matters: onAttach stores the host,
 * onCreate fetches the database, and onCreateView sets listType before setupView and setupAdapter
 * read it with !!.
 */
package com.priritor.android.app.srplayer.fragments

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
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
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.adapter.PlayListAdaptor
import com.priritor.android.app.srplayer.adapter.VideoFolderviewAdapter
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler
import com.priritor.android.app.srplayer.util2.VideoDbHandler

class FolderFragment2 : Fragment() {
    private var menu: Menu? = null
    /* Fields */
    private var rootView: View? = null
    /**
     * Current Orientation of application
     */
    private var orientation: Int = 0
    /**
     * Last decor view width seen by the layout listener, in pixels. It stays 0 until the first
     * layout pass and is copied into the empty view's width.
     */
    private var globalLayoutWidth: Int = 0
    /**
     * Created on the first long click and reused afterwards, so it keeps the listType it was built
     * with.
     */
    private var longClickDialog: ListLongClickDialog? = null
    /**
     * Non-null only from onResume to onStop. Senders use safe calls, so refresh requests made
     * while it is null are dropped.
     */
    private var handler: Handler? = null
    private var db: VideoDbHandler? = null
    /**
     * List type setting information
     */
    var listType: ListType? = null
        /**
         * Only initListType assigns it, and it does so on every onCreateView.
         */
        private set
    /**
     * Shadows Fragment.getActivity inside this class, so the ?. and !! uses below read this field,
     * which is set in onAttach.
     */
    private var activity: MajorActivity? = null

    /* UI Components */
    private var listView: GridView? = null
    private var adapter: PlayListAdaptor? = null
    /**
     * Filled by fetchPlaylistInfo and passed to the adapter. onDestroyView sets it to null, and
     * the next fetch recreates it.
     */
    private var playlistNameArray: java.util.ArrayList<String>? = java.util.ArrayList()

    /* Inflation */
    private fun inflateView(inflater: LayoutInflater?): View? {
        // The dark theme uses the dark layout, and every other theme uses the light one.
        if (AppUtil.isDarkThemeActive()) {
            rootView = inflater?.inflate(R.layout.videogridviewlayout_theme_dark, null)
        } else {
            rootView = inflater?.inflate(R.layout.videogridviewlayout_theme_light, null)
        }
        // Added on each inflation and removed in onDestroyView, so a re-created view registers the
        // listener once per view lifetime.
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        // Setup views
        if (listView == null) {
            setupView(rootView)
        }
        return rootView
    }

    /* List Types */
    private fun applyListType(listType: ListType?) {
        // The parameter is not read, and the adapter is rebuilt from the listType field.
        setupAdapter()
        listView?.numColumns = 1
    }

    private fun initListType() {
        // Replaces any earlier value, so each new view starts from the large-grid setting.
        listType = ListType(ListType.getLargeGrid(), -1L)
    }

    /* Events */
    private fun registerListeners() {

        ThumbHandler.setOnFolderUpdatedListener(object : ThumbHandler.OnFolderUpdatedListener {

            override fun onUpdated() {
                // Updates that arrive before onResume creates the handler, or after onStop clears
                // it, are ignored here.
                if (handler != null) {
                    handler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                    handler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                }
            }
        })
    }

    private fun unregisterListeners() {
        ThumbHandler.setOnFolderUpdatedListener(null)
    }

    /* Updates */

    /**
     * Global layout change listener
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var newWidth = -1
            try {
                // If the activity, window or decor view is null, the !! throws, and the catch
                // leaves -1, which skips the update below.
                newWidth = activity?.window?.decorView?.width!!
            } catch (ignored: Exception) {

            }

            // Example: the first layout at 1080 px differs from the stored 0, so 1080 is stored
            // and applied. Later passes at 1080 px change nothing until the width changes, for
            // example after rotation.
            if (newWidth != -1 && globalLayoutWidth != newWidth) {
                globalLayoutWidth = newWidth
                if (listView != null) {
                    updateEmptyViewWidth()
                    listView?.numColumns = 1
                }
            }
        }
    }

    private fun updateOrientation() {
        orientation = resources.configuration.orientation
    }

    private fun updateEmptyViewWidth() {
        val emptyView = listView?.emptyView
        if (emptyView != null) {
            val lp = emptyView.layoutParams
            // Sizes the empty view to the full decor width so the placeholder spans the screen.
            lp.width = globalLayoutWidth
            emptyView.layoutParams = lp
        }
    }

    private fun setupAdapter() {

        // The names must be gathered before the adapter is constructed from them.
        fetchPlaylistInfo()

        if (playlistNameArray != null) {
            // Requires onAttach and onCreateView to have run. Both have run when this is reached
            // from onActivityCreated.
            adapter = PlayListAdaptor(activity!!, listType!!, playlistNameArray);
            setImageCacheListener()
            listView?.setAdapter(adapter);
        }
    }

    /**
     * Rebuild the adapter whenever it reports a data set change.
     */
    private fun setImageCacheListener() {
        adapter?.setOnNotifyDataSetChangeListener(object : VideoFolderviewAdapter.OnNotifyDataSetChangeListener {
            override fun onChange() {
                // Leads to setupAdapter, which replaces the adapter and attaches a fresh copy of
                // this listener to the new one.
                handler?.removeMessages(HANDLE_CONTENT_CHANGED)
                handler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
            }
        })
    }

    private fun fetchPlaylistInfo() {

        // Queried before the list is cleared, and closed at the end whether or not it held rows.
        var cursor = db?.queryScenePlaylist()

        if (playlistNameArray == null) {
            playlistNameArray = java.util.ArrayList()
        }

        playlistNameArray?.clear()
        // Example: if the query returns one row named "Trip", the list becomes favourites,
        // bookmarks, "Trip", in that order.
        playlistNameArray?.add(activity?.resources?.getString(R.string.favourites)!!)
        playlistNameArray?.add(activity?.resources?.getString(R.string.bookmarks)!!)

        if (cursor != null && cursor.moveToFirst()) {
            do {
                val name = cursor.getString(cursor.getColumnIndex(VideoDbHandler.keyPlaylistName));
                playlistNameArray?.add(name);
            } while (cursor.moveToNext())
        }
        cursor?.close()

    }

    /* VIEWS */

    private fun setHandler() {
        // Created in onResume on the main thread, so it uses the main looper, and adapter calls
        // happen on the UI thread.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val which = msg.what
                if (which == HANDLE_NOTIFY_DATA_CHANGED) {
                    // A notify message that arrives when the fragment is not resumed is dropped
                    // rather than kept for later.
                    if (isResumed) {
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            adapter?.notifyDataSetChanged()
                        } else {
                            // While the grid is scrolling, the refresh is retried every 10 ms. A
                            // 300 ms fling, for example, reposts about 30 times before the adapter
                            // refreshes once the grid is idle.
                            handler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                            handler?.sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 10)
                        }
                    }
                } else if (which == HANDLE_CONTENT_CHANGED) {
                    // Unlike the notify message, a rebuild does not wait for the fragment to be
                    // resumed or for scrolling to stop.
                    setupAdapter()
                }
            }
        }
    }

    private fun clearHandler() {
        if (handler != null) {
            // Only the field is cleared. Messages already queued still reach the old handler,
            // where the isResumed check stops notify refreshes.
            handler = null
        }
    }

    /**
     * Apply setting to gridview. Callback register on scroll and on item clicked.
     */
    private fun setupView(rootView: View?) {
        listView = rootView?.findViewById(R.id.gridview) as GridView?
        listView?.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        listView?.setTextFilterEnabled(false)
        listView?.onWindowFocusChanged(true)
        listView?.setOnScrollListener(scrollListener)
        listView?.setOnItemClickListener(onItemClickListener)

        // listType must already be set, which is why onCreateView calls initListType before
        // inflateView. The long-click menu is only attached for list types other than delete or
        // sub-scene.
        if (!listType?.isDeleteOrSubScene()!!) {
            listView?.setOnItemLongClickListener(onItemLongClickListener)
        }
        // Every code path in this class sets one column, whether on setup, list-type reload, width
        // change or orientation change.
        listView?.numColumns = 1
    }

    /**
     * list scroll event handler.
     */
    private val scrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            //Methd is empty
        }

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isResumed) {
                }
            }
            // Stored in the companion object, so it is shared by all instances and read by the
            // handler to delay refreshes while a scroll is in progress.
            mScrollState = scrollState
        }
    }

    /**
     * Click Event handler of list items.
     */
    private val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val holder: PlayListAdaptor.ViewHolder? = view.tag as PlayListAdaptor.ViewHolder
        var playlistName: String? = null

        if (holder != null) {
            // The playlist name comes from the text shown in the row, not from the list by
            // position.
            playlistName = holder.title?.text.toString()
        }

        var intent = Intent(activity, FolderListActivity::class.java);
        var bundle = Bundle();
        // A bucket id of -1 together with a playlist name tells FolderListActivity to open a
        // playlist rather than a folder.
        bundle.putInt(Constants.BUCKET_ID, -1);
        bundle.putString(Constants.PLAYLIST_NAME, playlistName)
        intent.putExtras(bundle)
        startActivity(intent);
        noop()
    }

    /**
     * Long Click event handler of list items.
     */
    private val onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->

        val holder: PlayListAdaptor.ViewHolder? = view.tag as PlayListAdaptor.ViewHolder
        var playlistName: String? = null

        if (holder != null) {
            playlistName = holder.title?.text.toString()
        }

        if (longClickDialog == null) {
            longClickDialog = ListLongClickDialog(activity!!, listType!!)
        }
        // Only the playlist name is given, and the other arguments are -1, null or false.
        longClickDialog?.createPopup(-1L, null, playlistName, null, -1L, false, -1)
        // Returning true consumes the long press, so no item click follows it.
        true
    }

    /* public Methods */

    /**
     * Reapplies the current list type to the grid
     */
    fun reloadListType() {
        applyListType(listType)
    }

    /**
     * Asks the gridview adapter to refresh its data
     */
    fun notifyChanged() {
        handler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
        handler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
    }

    /* Life Cycle */
    override fun onAttach(activity: Activity?) {
        // Throws ClassCastException if the host is not a MajorActivity.
        this.activity = activity as MajorActivity
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity?.setFragment(this)
        setHasOptionsMenu(true)
        // The activity!! here is the field set in onAttach.
        db = VideoDbHandler.getInstance(activity!!);
    }

    /**
     * Inflate the layout with the default list type settings and initialize the GridView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
             savedInstanceState: Bundle?): View? {

        // Runs before inflation because setupView reads listType.
        initListType()
        return inflateView(inflater);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ThumbHandler gets its context before the adapter is built.
        ThumbHandler.setContext(activity!!);
        setupAdapter()
    }

    /* Options */
    /**
     * Initialize the options menu from resource
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        menu.clear()
        // Clears the existing items first, so only the items from main_menu_split appear.
        getActivity()?.menuInflater?.inflate(R.menu.main_menu_split, menu)
        this.menu = menu
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Shows the options group but hides four of its actions for this screen.
        menu?.setGroupVisible(R.id.my_video_only_options, true);
        menu?.findItem(R.id.action_hide)?.setVisible(false)
        menu?.findItem(R.id.action_unhide)?.setVisible(false)
        menu?.findItem(R.id.action_view_as)?.setVisible(false)
        menu?.findItem(R.id.action_sortby)?.setVisible(false)
        this.menu = menu;
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Checks if user selected any menu item and consumes it appropriately. Handler of options
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activity = getActivity() as MajorActivity
        // The menu!! relies on onCreateOptionsMenu having stored the menu. The return value comes
        // from the base class, not from handleMenuItem.
        activity.handleMenuItem(item, menu!!)
        return super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A refresh runs only when the orientation differs from the value that updateOrientation
        // stored in onResume, for example when going from portrait to landscape.
        if (newConfig == null || newConfig.orientation != orientation) {
            orientation = newConfig!!.orientation
            listView?.numColumns = 1
            handler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
            handler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
        }
    }

    /**
     * Register for folder updates and set up the message handler
     */
    override fun onResume() {
        super.onResume()
        updateOrientation()
        // The listener is registered before the handler exists, and its null check covers that
        // gap. The notify that follows makes every resume refresh the grid.
        registerListeners()
        setHandler()
        handler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
        handler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
    }

    /**
     * Drop the message handler when the fragment stops
     */
    override fun onStop() {
        super.onStop()
        clearHandler()
    }

    /**
     * Remove the folder update listener
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removed in onDestroy rather than onStop, so updates that arrive after onStop are
        // received and ignored because the handler is null.
        unregisterListeners()
    }

    override fun onDestroyView() {
        // Pairs with the addition in inflateView. The nulls that follow make the next onCreateView
        // rebind a new grid and list.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        listView = null
        adapter = null
        playlistNameArray = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Static state shared by all instances and written only by the scroll listener.
         */
        private var mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE

        val HANDLE_CONTENT_CHANGED = 1000
        private val HANDLE_NOTIFY_DATA_CHANGED = 100

        /**
         * SQL condition that matches rows whose _data column is non-empty after trimming.
         */
        val DEFAULT_WHERE_CLAUSE_FOLDER_VIEW = "length(trim(_data)) > 0"
        var TAG = "FolderFragment"
    }

    private fun noop() {
    }
}
