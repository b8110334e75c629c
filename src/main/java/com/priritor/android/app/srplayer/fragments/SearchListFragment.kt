/*
 * Shows the videos that match the text typed into a search box, as a grid or as a one-column list,
 * and opens the tapped video in the player, the popup service or the background service. Each
 * change to the query is stored in the shared mSearchString and posts HANDLE_NOTIFY_DATA_CHANGED.
 * The handler then calls changeListView, which closes the old cursor, queries the database again
 * and attaches a new adapter. Thumbnail updates and ACTION_UPDATE_LIST broadcasts post
 * HANDLE_CONTENT_CHANGED instead, which only redraws the existing adapter, and only while the
 * fragment is resumed and the list is idle. mHandler exists only from onResume to onPause. The
 * column count is worked out again whenever the window width or the orientation changes.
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
import android.support.v7.widget.SearchView
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.SearchActivity
import com.priritor.android.app.srplayer.adapter.SelectListAdapter
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.scheme.VideoSchemeType
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.ThumbHandler

/**
 * Implements OnQueryTextListener so that the SearchView wired in setUpSearchView reports each
 * keystroke to onQueryTextChange.
 */
class SearchListFragment : Fragment(), SearchView.OnQueryTextListener {

    /**
     * Owned by this fragment: fetchCursor closes the previous cursor before replacing it, and
     * onDestroyView closes the last one; the current adapter reads from it.
     */
    private var cursor: Cursor? = null
    /**
     * Set in initArgs and dereferenced with !! by initListView, setNumberOfColumns and
     * fetchCursor, so it must be assigned before the view is built.
     */
    var listType: ListType? = null
    private var mActivity: SearchActivity? = null
    private var mListView: GridView? = null
    private var mAdapter: SelectListAdapter? = null
    /**
     * Last scroll state reported by the grid; refreshes are postponed while it is not idle and
     * skipped during a fling.
     */
    private var mScrollState: Int = 0
    /**
     * Orientation recorded in onResume, so onConfigurationChanged reacts only when the orientation
     * actually differs.
     */
    private var mOrientation: Int = 0
    /**
     * Last decor width seen by the global layout listener; it starts at 0, so the first measured
     * width always counts as a change.
     */
    private var mGlobalLayoutWidth: Int = 0
    private var mSearchView: SearchView? = null
    private var mSearchRoot: View? = null
    private var emptySearch: LinearLayout? = null
    /**
     * Created on the first long press and reused afterwards.
     */
    private var mLongClickDialog: ListLongClickDialog? = null

    private var mStatusReceiver: BroadcastReceiver? = null
    private var mDB: DBHandler? = null
    private var root: View? = null
    /**
     * Non-null only from onResume to onPause; every poster checks for null, so posts made while
     * paused are dropped.
     */
    private var mHandler: Handler? = null

    /**
     * Runs on every layout pass of the window but does real work only when the decor width is
     * readable and differs from the last one. A null decor makes the !! throw, which is caught and
     * leaves the -1 marker that returns early.
     */
    private val mGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var currentWidth = -1
            try {
                currentWidth = mActivity?.window?.decorView?.width!!
            } catch (e: Exception) {
            }

            if (currentWidth == -1) {
                return
            }

            if (mGlobalLayoutWidth == currentWidth) {
                return
            }

            mGlobalLayoutWidth = currentWidth
            if (mListView == null) {
                return
            }

            updateEmptyViewWidth()

            setNumberOfColumns(false)

        }
    }

    /**
     * The ratio is window width over item width. For example, 1920/480 = 4.0 gives 4 columns and
     * 900/300 = 3.0 gives 3. Anything at or below 2.5 or at or above 4.5, including 2.0, falls
     * through to 5.
     */
    private fun decideColumns(ratio: Double): Int {
        if (ratio > 2.5 && ratio < 3.5) {
            return 3
        }
        return if (ratio >= 3.5 && ratio < 4.5) 4 else 5

    }

    /**
     * Inflates the dark or light layout without a parent and hooks the layout listener, which
     * onDestroyView removes. The grid is only set up when none exists, and onDestroyView clears it
     * so each new view gets one.
     */
    private fun inflateView(inflater: LayoutInflater?): View? {
        root = if (AppUtil.isDarkThemeActive()) {
            inflater?.inflate(R.layout.videogridviewlayout_theme_dark, null)
        } else {
            inflater?.inflate(R.layout.videogridviewlayout_theme_light, null)
        }

        mActivity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
        if (mListView == null) {
            initListView(root)
        }

        setUpSearchView()
        return root
    }

    private val mListScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

        // Only records the new state; the handler and the thumbnail listener read mScrollState to
        // decide whether to refresh.
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isResumed) {
                }

            }
            mScrollState = scrollState
        }
    }

    /**
     * Reads the path from the row's filepath TextView and ignores rows with an empty path. A
     * running background service gets the path with its stored resume position. Otherwise popup
     * mode starts the popup service, and any other mode stores the path for playVideo.
     */
    private val mOnItemClickListener = AdapterView.OnItemClickListener { adapter, view, position, id ->
        val path = (view.findViewById(R.id.filepath) as TextView).text.toString()

        if (path.isNotEmpty()) {
            if (AppUtil.isBackgroundPlayServiceRunning(mActivity!!)) {
                AppUtil.sendReqForNewVideo(mActivity!!, path, mDB!!.getResumeByPath(path).toInt(), VideoSchemeType.getDownloadListType())
            } else {
                if (AppUtil.getDefaultPlayerMode(mActivity!!) == Constants.POPUP_PLAYER) {
                    AppUtil.startPopupPlayerService(mActivity!!, path, mDB!!.getResumeByPath(path).toInt(), VideoSchemeType.getDownloadListType(), -1, -1, position)
                } else {
                    AppUtil.mCurrPlayingPath = path
                    playVideo()
                }
            }
        }
    }

    /**
     * Returns true, so the press is consumed and no click follows; the dialog keeps the listType
     * it was first created with.
     */
    private val mOnLongClickListener = AdapterView.OnItemLongClickListener { adapter, view, position, id ->
        var path = (view.findViewById(R.id.filepath) as TextView).text.toString()
        val title = (view.findViewById(R.id.filetitle) as TextView).text.toString()

        if (mLongClickDialog == null) {
            mLongClickDialog = ListLongClickDialog(mActivity!!, listType!!)
        }
        val videoId = (view.tag as SelectListAdapter.ViewHolder).videoId
        mLongClickDialog?.createPopup(videoId, path, title, null, 0, false, -1)
        true
    }

    /**
     * Takes the path from AppUtil.mCurrPlayingPath, so the caller must set it first; a resume
     * position of -1 is passed along with the list type and the current search text.
     */
    private fun playVideo() {
        val intent: Intent = Intent(mActivity, VideoPlayer::class.java)


        intent.putExtra(Constants.FILE_PATH, AppUtil.mCurrPlayingPath)

        intent.putExtra(Constants.RESUME_POSITION, -1)

        intent.putExtra(Constants.LIST_TYPE, ListType.getList())

        // The current search text goes out under SEARCH_KEY.
        intent.putExtra(Constants.SEARCH_KEY, mSearchString)

        PreferenceStore.instance(mActivity!!).putBoolean(PreferenceStore.THEME_DARK, isMyVideoListResumed)

        startActivity(intent)
    }

    /**
     * Clears the field so that a second call does nothing.
     */
    private fun unregisterReceiver() {
        if (mStatusReceiver != null) {
            mActivity?.unregisterReceiver(mStatusReceiver)
            mStatusReceiver = null
        }
    }

    private fun initArgs() {

        listType = ListType(ListType.getPlayListList(), 0L)
    }

    /**
     * Collapses bursts of thumbnail updates into a single pending HANDLE_CONTENT_CHANGED by
     * removing any queued copy before sending. The update is skipped during a fling, when the
     * fragment is not resumed or when no handler exists.
     */
    private fun setImageCacheListener() {

        ThumbHandler.setOnSearchListUpdatedListener(object : ThumbHandler.OnSearchListUpdatedListener {
            override fun onUpdated() {
                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && isResumed && mHandler != null) {
                    mHandler!!.removeMessages(HANDLE_CONTENT_CHANGED);
                    mHandler!!.sendEmptyMessage(HANDLE_CONTENT_CHANGED);
                }
            }
        })
    }

    /**
     * Rebuilds the adapter from a fresh query, then sets the column count again for the current
     * list type.
     */
    private fun applyListType(listType: ListType?) {
        setupAdapter()

        setNumberOfColumns(false)
    }

    /**
     * A new adapter is built for every query instead of swapping cursors. When the query yields no
     * cursor or zero rows, the search empty view is installed.
     */
    private fun setupAdapter() {

        fetchCursor(mCurrentOrderByType)

        if (cursor != null) {
            mAdapter = SelectListAdapter(mActivity!!, listType!!, cursor!!)
            setContentChangeListener()
            mListView?.adapter = mAdapter
        }

        if (cursor == null || cursor!!.count <= 0) {
            setEmptyView()
        }
    }

    /**
     * Each adapter change notice becomes a HANDLE_NOTIFY_DATA_CHANGED, which leads through
     * changeListView to a new adapter with its own listener.
     */
    private fun setContentChangeListener() {

        mAdapter?.setOnNotifyDataSetChangeListener(object : SelectListAdapter.OnNotifyDataSetChangeListener {
            override fun onChange() {
                if (mHandler != null) {
                    mHandler!!.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                    mHandler!!.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
                }
            }
        });
    }

    /**
     * Looks up the SearchEmpty layout once per view and centres emptyText2 to fill it. Any other
     * empty view is hidden before the search one is installed, and GridView shows it whenever the
     * adapter is empty.
     */
    private fun setEmptyView() {

        if (emptySearch == null) {
            emptySearch = root?.findViewById(R.id.SearchEmpty) as LinearLayout?
        }
        val tv = root!!.findViewById(R.id.emptyText2) as TextView
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT)

        params.setMargins(0, 0, 0, 0)
        tv.gravity = Gravity.CENTER

        tv.layoutParams = params // causes layout update
        tv.visibility = View.VISIBLE

        // Identity comparison, so the swap happens only when a different view object is installed.
        if (mListView?.emptyView !== emptySearch) {
            if (mListView?.emptyView != null) {
                mListView?.emptyView?.visibility = View.GONE
            }

            mListView?.emptyView = emptySearch
        }
    }

    /**
     * HANDLE_CONTENT_CHANGED redraws at once when the list is idle; otherwise it re-posts itself
     * every 100 ms until scrolling stops, and it is ignored when the fragment is not resumed.
     * HANDLE_NOTIFY_DATA_CHANGED always rebuilds the list.
     */
    private fun setHandler() {
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                if (what == HANDLE_CONTENT_CHANGED) {
                    if (isResumed) {
                        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            mAdapter?.notifyDataSetChanged()
                        } else {
                            mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
                            mHandler?.sendEmptyMessageDelayed(HANDLE_CONTENT_CHANGED, 100)
                        }

                    }
                } else if (what == HANDLE_NOTIFY_DATA_CHANGED) {
                    changeListView()
                }
            }
        }
    }

    /**
     * Only drops the reference; messages already queued are not removed and still reach
     * handleMessage.
     */
    private fun destroyHandler() {

        mHandler = null
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the
     * fragment's whole life but are acted on only while mHandler exists.
     */
    private fun registerReceiver() {
        mStatusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Constants.ACTION_UPDATE_LIST) {
                    if (mHandler != null) {
                        mHandler?.removeMessages(HANDLE_CONTENT_CHANGED)
                        mHandler?.sendEmptyMessage(HANDLE_CONTENT_CHANGED)
                    }
                }
            }
        }
        val filter = IntentFilter()

        filter.addAction(Constants.ACTION_UPDATE_LIST)
        mActivity?.registerReceiver(mStatusReceiver, filter)

    }

    /**
     * Grid list types get a computed column count and every other type gets a single column;
     * isFromConfig is passed through to getColumnsCount.
     */
    private fun setNumberOfColumns(isFromConfig: Boolean) {
        if (mListView != null) {
            if (listType!!.isGrid()) {
                mListView?.numColumns = getColumnsCount(isFromConfig)
            } else {
                mListView?.numColumns = 1
            }
        }
    }

    /**
     * Wires the scroll and click listeners. Long press is attached only when the list type is not
     * a select type.
     */
    private fun initListView(v: View?) {
        mListView = v?.findViewById(R.id.gridview) as GridView?
        mListView?.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        mListView?.isTextFilterEnabled = false
        mListView?.onWindowFocusChanged(true)

        mListView?.setOnScrollListener(mListScrollListener)

        mListView?.setOnItemClickListener(mOnItemClickListener)
        if (!listType!!.isSelectAttr()) {
            mListView?.setOnItemLongClickListener(mOnLongClickListener)
        }

        setNumberOfColumns(false)
        updateListView()
    }

    /**
     * Zeroes spacing and side margins. The cast assumes the grid sits inside a LinearLayout.
     */
    private fun updateListView() {
        mListView?.verticalSpacing = 0
        mListView?.horizontalSpacing = 0

        val params = mListView?.layoutParams as LinearLayout.LayoutParams
        if (params != null) {
            params.rightMargin = 0
            params.leftMargin = 0
            params.topMargin = AppUtil.dpToPx(mActivity!!, 0).toInt()
            mListView?.layoutParams = params
        }
    }

    /**
     * Stretches the current empty view to the last measured window width.
     */
    private fun updateEmptyViewWidth() {
        val emptyView = mListView?.emptyView
        if (emptyView != null) {
            val layoutParams = emptyView.layoutParams
            layoutParams.width = mGlobalLayoutWidth
            emptyView.layoutParams = layoutParams
        }
    }

    /**
     * The cast requires the host activity to be a SearchActivity; any other host throws here.
     */
    override fun onAttach(activity: Activity?) {
        mActivity = activity as SearchActivity
        super.onAttach(activity)
    }

    /**
     * initArgs must run before inflateView, because initListView dereferences listType.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initArgs()
        return inflateView(inflater)
    }

    /**
     * Runs after onAttach, so mActivity is set. The saved sort order, defaulting to SORTBY_SIZE,
     * goes into the companion and is shared by all instances.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mDB = DBHandler.getInstance(mActivity!!)

        mCurrentOrderByType = PreferenceStore.instance(mActivity!!).getInt(PreferenceStore.KEY_ORDER_BY_TYPE,
                Constants.SORTBY_SIZE)

        registerReceiver()
    }

    fun changeListView() {
        applyListType(listType)
    }

    /**
     * Only grid, list and playlist-list types query; any other type returns and keeps the existing
     * cursor. The previous cursor is closed before the new query, which filters by mSearchString
     * and sorts by orderType.
     */
    private fun fetchCursor(orderType: Int) {

        if (listType!!.isGrid() || listType!!.isList() || listType!!.isPlayListList()) {
            if (cursor != null && !cursor!!.isClosed) {
                cursor!!.close()
            }
        } else {
            return
        }

        cursor = mDB?.queryVideos(0, true, mSearchString, false, -1, orderType)
    }

    /**
     * Portrait always gives 2 columns. Landscape starts at 4; when the adapter reports a positive
     * item width, the window width divided by that width picks the count. For example, 2000/500 =
     * 4.0 gives 4. Calls from onConfigurationChanged measure the decor height instead of its
     * width.
     */
    private fun getColumnsCount(isFromConfig: Boolean): Int {
        var numOfColumns = 2
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            numOfColumns = 2
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numOfColumns = 4
            }
            val width: Int
            val decorView = mActivity?.getWindow()?.decorView
            width = if (isFromConfig)
                decorView!!.height
            else
                decorView!!.width
            try {
                var count = 0
                if (mAdapter != null) {
                    count = mAdapter!!.getItemWidth()
                }
                if (count > 0) {
                    numOfColumns = decideColumns(width.toDouble() / count)
                }
            } catch (e: Exception) {
            }

        }
        return numOfColumns
    }

    /**
     * Must be called before onCreateView, because setUpSearchView looks up search_view only while
     * the view is being built.
     */
    fun setSearchRoot(searchRootView: View) {
        mSearchRoot = searchRootView
        mSearchRoot?.visibility = View.VISIBLE
    }

    /**
     * Hides the keyboard, shows the box expanded and focused, makes the IME action a search and
     * installs the key handler.
     */
    private fun setUpSearchView() {
        if (mSearchRoot != null) {
            mSearchView = mSearchRoot?.findViewById(R.id.search_view) as SearchView?
        }
        if (mSearchView != null) {
            val imm = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mSearchView?.windowToken, 0)
            mSearchView?.visibility = View.VISIBLE
            mSearchView?.setOnQueryTextListener(this)
            mSearchView?.isFocusable = true
            mSearchView?.isIconified = false
            mSearchView?.setIconifiedByDefault(false)
            mSearchView?.requestFocus()
            mSearchView?.imeOptions = EditorInfo.IME_ACTION_SEARCH
            mSearchView?.setOnKeyListener(KeyHandler.onKeyListener)
            mSearchView?.onActionViewExpanded()
        }
    }

    /**
     * Only hides the keyboard; the search already ran in onQueryTextChange. Returning false lets
     * SearchView carry out its default handling.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        val imm = mActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mSearchView?.windowToken, 0)
        return false
    }

    /**
     * Searches on every keystroke and returns false.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        searchVideo(newText)
        return false
    }

    private fun updateOrientation() {
        mOrientation = resources.configuration.orientation
    }

    /**
     * Null and "" count as the same text, so typing that leaves the text unchanged never queries
     * again. For example, with mSearchString null and a new text of "", nothing happens. A changed
     * text is stored, and a rebuild is posted when a handler exists.
     */
    private fun searchVideo(strSearch: String?) {
        var tempStr = if (strSearch == null) "" else strSearch

        if (tempStr == if (mSearchString == null) "" else mSearchString) {

        } else {
            mSearchString = strSearch
            if (mHandler != null) {
                mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
            }
        }
    }

    /**
     * The first adapter is built here, once the view exists, using the current mSearchString.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)



        ThumbHandler.setContext(mActivity!!)
        setupAdapter()


    }

    override fun onDestroyView() {
        // The cursor is closed together with the view that displays it, and the next view gets
        // its own grid and empty view.
        if (cursor != null && !cursor!!.isClosed) {
            cursor!!.close()
        }
        // Pairs with the registration in inflateView, so the listener does not outlive the view.
        mActivity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        // A null grid makes the next inflateView call initListView again.
        mListView = null
        emptySearch = null
        super.onDestroyView()
    }

    /**
     * Compares against the orientation taken in onResume. On a change it sets the columns with
     * isFromConfig true and queues a full rebuild.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig!!.orientation

        if (orientation != mOrientation) {
            mOrientation = orientation
            setNumberOfColumns(true)
            if (mHandler != null) {
                mHandler?.removeMessages(HANDLE_NOTIFY_DATA_CHANGED)
                mHandler?.sendEmptyMessage(HANDLE_NOTIFY_DATA_CHANGED)
            }
        }

    }

    /**
     * A fresh handler is made on each resume, and an immediate content refresh redraws anything
     * that changed while paused.
     */
    override fun onResume() {

        super.onResume()

        updateOrientation()

        isMyVideoListResumed = true
        setImageCacheListener()

        setHandler()

        if (mHandler != null) {
            mHandler!!.removeMessages(HANDLE_CONTENT_CHANGED);
            mHandler!!.sendEmptyMessage(HANDLE_CONTENT_CHANGED);
        }
    }

    override fun onPause() {
        super.onPause()
        isMyVideoListResumed = false
        destroyHandler()
    }

    /**
     * Clears the shared search text so the next instance starts unfiltered.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSearchString = null
        unregisterReceiver()
    }

     /**
      * On key down, D-pad up, down, menu and home are consumed while left, right and other keys
      * pass through. On key up only D-pad center is consumed, and any other action is not
      * consumed.
      */
     internal object KeyHandler {
        val onKeyListener = View.OnKeyListener { view, keyCode, keyEvent ->
            var isConsumed = false
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT ->
                        return@OnKeyListener false

                    KeyEvent.KEYCODE_DPAD_RIGHT ->
                        return@OnKeyListener false

                    KeyEvent.KEYCODE_DPAD_UP ->
                        return@OnKeyListener true

                    KeyEvent.KEYCODE_DPAD_DOWN ->
                        return@OnKeyListener true
                    KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_HOME ->
                        return@OnKeyListener true
                    else -> return@OnKeyListener false
                }
            } else if (keyEvent.action == KeyEvent.ACTION_UP) {
                isConsumed = when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER -> true
                    else -> false
                }

            }
            isConsumed
        }
    }

    /**
     * Shared by every instance and readable from other classes.
     */
    companion object {

        val HANDLE_CONTENT_CHANGED = 100
        val HANDLE_NOTIFY_DATA_CHANGED = 1000
        val DEFAULT_WHERE_CLAUSE_FOLDER_VIEW = "length(trim(_data)) > 0"
        val THEME_DARK = 1

        val TAG = "SearchListFragment"
        /**
         * Written only here: true from onResume to onPause.
         */
        var isMyVideoListResumed: Boolean = false
            private set
        var mCurrentOrderByType = Constants.SORTBY_SIZE
        var mPlayerList = ArrayList<Context>()
        /**
         * Current query; fetchCursor filters on it and playVideo sends it to the player.
         */
        var mSearchString: String? = null
    }
}
