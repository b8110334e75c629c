/*
 * Shows the files in the hidden-video folder as a one-column grid with a checkbox on each row, and
 * lets the user pick some or all of them and move them back out of hiding. onAttach creates a
 * fresh shared path list and onCreate resolves the folder through DBHandler. onCreateView inflates
 * the themed layout and wires the grid and the select-all row, and onActivityCreated lists the
 * folder into a new adapter. Row taps and select-all both edit the companion's selectedPaths and
 * then set the toggle menu item's enabled state from its size. A Handler that lives from onResume
 * to onPause carries two messages: one redraws rows, the other re-reads the folder.
 */
package com.priritor.android.app.srplayer.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.SelectListActivity
import com.priritor.android.app.srplayer.adapter.HiddenVideoListAdapter
import com.priritor.android.app.srplayer.util.AppConfig
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler
import java.io.File
import java.util.ArrayList

class HiddenVideoListFragment : Fragment() {
    private var mListSettings: ListType? = null

    private var rootView: View? = null

    private var mHandler: Handler? = null

    private var mDBHandler: DBHandler? = null

    private var mActivity: SelectListActivity? = null

    private var mListView: GridView? = null

    private var mAdapter: HiddenVideoListAdapter? = null

    /**
     * Last scroll state reported by the grid; onUpdated reads it to skip redraws while a fling is
     * running.
     */
    private var mScrollState = 0

    /**
     * Orientation taken on each resume; onConfigurationChanged compares against it to act only on
     * a real rotation.
     */
    private var mOrientation = 0

    /**
     * Starts at 0, so the first real decor width always counts as a change.
     */
    private var mGlobalLayoutWidth = 0

    /**
     * Snapshot from listFiles; it is null when the folder is missing or unreadable, and
     * onDestroyView clears it.
     */
    private var fileList: Array<File>? = null

    private var directory: File? = null

    private var mSelectedItemUri: ArrayList<Uri>? = null

    private var mUnhideDialog: AlertDialog? = null

    private var lySelectAll: LinearLayout? = null

    private var cbSelectAll: CheckBox? = null

    private var mMenuToggleItem: MenuItem? = null

    private var emptyData: RelativeLayout? = null

    /**
     * Runs after every layout pass of the window but acts only when the decor width changes, for
     * example from 720 to 1280 on rotation, and not on a failed read (-1).
     */
    private val mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        var width = -1
        width = try {
            mActivity!!.window.decorView.width
        } catch (e: Exception) {
            -1
        }
        if (width != -1 && mGlobalLayoutWidth != width) {
            mGlobalLayoutWidth = width
            if (mListView != null) {
                updateEmptyViewWidth()
                setNumberOfColumns(false)
            }
        }
    }
    private val mListScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(
            view: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int
        ) {
        }

        override fun onScrollStateChanged(
            view: AbsListView,
            scrollState: Int
        ) {
            if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isResumed) {
            }
            // Stored after the comparison, so the next call sees the previous state against the
            // new one.
            mScrollState = scrollState
        }
    }

    /**
     * The text of the row's filepath view is the key kept in selectedPaths, and rows whose path is
     * blank are ignored.
     */
    private val mOnItemClickListener =
        AdapterView.OnItemClickListener { adapterView, view, position, id ->
            val pathView = view.findViewById<View>(R.id.filepath) as TextView
            if (pathView.text.toString() != "" && pathView.text.toString().length != 0) {
                val firstPosition = adapterView.firstVisiblePosition
                // getChildAt counts only on-screen children, so the adapter position is shifted by
                // the first visible one: position 12 with 9 first visible gives child 3.
                val rowView = adapterView.getChildAt(position - firstPosition)
                val totalItems = fileList?.size
                if (rowView != null) {
                    val checkBox = rowView.findViewById<View>(R.id.listcheckbox) as CheckBox
                    if (checkBox.isChecked) {
                        checkBox.isChecked = false
                        selectedPaths?.remove(pathView.text.toString())
                    } else {
                        checkBox.isChecked = true
                        selectedPaths?.add(pathView.text.toString())
                    }
                }
                if (cbSelectAll != null) {
                    // Keeps select-all in step with the rows: with 5 listed files and 5 picked
                    // paths it becomes checked, and untapping one unchecks it.
                    cbSelectAll!!.isChecked = totalItems == selectedPaths?.size
                }
                updateMenuItemEnabled(selectedPaths?.size ?: 0)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                    savedInstanceState: Bundle?
    ): View? {
        setListSettings()
        return createView(inflater)
    }

    private fun createView(inflater: LayoutInflater?): View? {
        // The current theme picks one of two layouts, inflated without a parent.
        rootView = if (AppConfig.getCurrentTheme() == AppConfig.getThemeDark()) inflater?.inflate(
            R.layout.videogridviewlayout_theme_dark,
            null
        ) else inflater?.inflate(R.layout.videogridviewlayout_theme_light, null)
        // mActivity is set in onAttach, which runs before this; onDestroyView removes the same
        // listener.
        mActivity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mGlobalLayoutListener)
        // onDestroyView nulls mListView, so a recreated view always rebinds the grid here.
        if (mListView == null) {
            setupListView(rootView)
        }
        setupSelectAll(rootView)
        return rootView
    }

    /**
     * Reads the state the box already holds after a click or touch toggle, then applies it to
     * AppConfig and to every row.
     */
    private fun toggleSelectAll(checkBox: CheckBox?) {
        val isChecked = checkBox!!.isChecked
        if (isChecked) {
            checkBox.isChecked = true
            AppConfig.setDefaultState(true)
            changeAllState(true)
        } else {
            checkBox.isChecked = false
            AppConfig.setDefaultState(false)
            changeAllState(false)
        }
    }

    /**
     * Returning true consumes long presses, so they do nothing and don't fall through to a click.
     */
    private val mOnLongClickListener = AdapterView.OnItemLongClickListener { _, _, _, _ -> true }

    /**
     * setupListView reads isDeleteOrSubScene from this, so it must run before createView.
     */
    private fun setListSettings() {
        mListSettings =
            ListType(ListType.getHide(), -1L)
    }

    /**
     * Removing pending redraws before sending collapses a burst of updates into one. No message is
     * sent during a fling, while paused, or when no handler exists.
     */
    private fun registerRefreshListener() {
        ThumbHandler.setOnHiddenListUpdatedListener(object : ThumbHandler.OnHiddenListUpdatedListener {

            override fun onUpdated() {
                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && isResumed && mHandler != null) {
                    mHandler?.removeMessages(handleNotifyDataChanged)
                    mHandler?.sendEmptyMessage(handleNotifyDataChanged)
                }
            }
        })
    }

    private fun initSettings() {
        mOrientation =
            resources.configuration.orientation
    }

    /**
     * Stretches the empty view to the current window width so its message stays centred after a
     * width change.
     */
    private fun updateEmptyViewWidth() {
        if (mListView == null) {
            return
        }
        var emptyView: View?
        if (mListView!!.emptyView.also { emptyView = it } != null) {
            val layoutParams = emptyView!!.layoutParams
            layoutParams.width = mGlobalLayoutWidth
            emptyView!!.layoutParams = layoutParams
        }
    }

    private fun setupAdapter() {
        loadFileList()
        // A new adapter is attached on every read, so rows of files no longer hidden go. listFiles
        // gives null when the folder is missing or unreadable, and that case shows the empty view
        // like an empty folder does.
        mAdapter = HiddenVideoListAdapter(mActivity!!, fileList)
        mListView?.adapter = mAdapter
        // Any listed file means the adapter alone fills the grid, so the empty view is only set up
        // for a null or empty listing.
        if (fileList != null && fileList!!.size != 0) {
            return
        }
        showEmptyView()
    }

    private fun loadFileList() {
        fileList = null
        fileList = directory?.listFiles()
    }

    /**
     * Looks up the empty layout once and keeps it until onDestroyView.
     */
    private fun showEmptyView() {
        if (emptyData == null) {
            emptyData = rootView?.findViewById<View>(R.id.ResultEmpty) as RelativeLayout?
        }
        val emptyText = rootView!!.findViewById<View>(R.id.EmptyText) as TextView
        emptyText.text = mActivity?.getString(R.string.Hidden_empty)
        emptyText.visibility = View.VISIBLE
        // If a different empty view was attached, it is hidden before the swap so only one shows.
        if (mListView?.emptyView !== emptyData) {
            if (mListView?.emptyView != null) {
                mListView?.emptyView?.visibility = View.GONE
            }
            mListView?.emptyView = emptyData
        }
    }

    private fun createHandler() {
        // Handler() binds to the looper of the thread that calls createHandler, the main thread in
        // onResume. Messages sent from the unhide worker thread therefore rebuild the adapter on
        // the UI thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == handleNotifyDataChanged) {
                    mAdapter?.notifyDataSetChanged()
                } else if (msg.what == handleContentChanged) {
                    setupAdapter()
                }
            }
        }
    }

    /**
     * Once this is null, every mHandler?. send is skipped.
     */
    private fun destroyHandler() {
        mHandler = null
    }

    private fun setupListView(rootView: View?) {
        mListView = rootView?.findViewById<View>(R.id.gridview) as GridView?
        mListView?.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        mListView?.isTextFilterEnabled = false
        mListView?.onWindowFocusChanged(true)
        mListView?.setOnScrollListener(mListScrollListener)
        mListView?.onItemClickListener = mOnItemClickListener
        // Long presses are consumed only outside the delete or sub scene; otherwise no long-click
        // listener is set.
        if (!mListSettings!!.isDeleteOrSubScene) {
            mListView?.onItemLongClickListener = mOnLongClickListener
        }
        setNumberOfColumns(false)
    }

    /**
     * The column count is one whatever the flag or the width.
     */
    private fun setNumberOfColumns(isFromConfig: Boolean) {
        mListView?.numColumns = 1
    }

    /**
     * Every new view starts with select-all unchecked and AppConfig's default state false, even if
     * paths are still in selectedPaths.
     */
    private fun setupSelectAll(rootView: View?) {
        lySelectAll = rootView?.findViewById<View>(R.id.select_all_layout) as LinearLayout?
        lySelectAll?.visibility = View.VISIBLE
        val textSelectAllText = rootView?.findViewById<View>(R.id.select_all_text) as TextView?
        textSelectAllText!!.visibility = View.VISIBLE
        cbSelectAll = rootView!!.findViewById<View>(R.id.select_all_checkbox) as CheckBox?
        cbSelectAll?.visibility = View.VISIBLE
        cbSelectAll?.isChecked = false
        AppConfig.setDefaultState(false)
        cbSelectAll?.setOnClickListener { toggleSelectAll(cbSelectAll) }
        cbSelectAll?.setOnCheckedChangeListener { _, _ -> }
        lySelectAll?.setOnClickListener { }
        // A touch on the row flips the checkbox itself on ACTION_UP and announces a click to
        // accessibility services, because the box gets no click of its own. It returns false so
        // the row still receives its events.
        lySelectAll?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> cbSelectAll?.isPressed = true
                    MotionEvent.ACTION_UP -> {
                        cbSelectAll?.isPressed = false
                        cbSelectAll?.toggle()
                        cbSelectAll?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
                        toggleSelectAll(cbSelectAll)
                    }
                    else -> {}
                }
                return false
            }
        })
    }

    /**
     * A null item makes both branches do nothing, which is the case until setMenuItemsTo runs; a
     * negative count leaves the item as it is.
     */
    private fun updateMenuItemEnabled(selItems: Int) {
        if (selItems == 0) {
            mMenuToggleItem?.isEnabled = false
        } else if (selItems > 0 && mMenuToggleItem != null) {
            mMenuToggleItem?.isEnabled = true
        }
    }

    /**
     * Selecting rebuilds selectedPaths from the absolute path of every listed file, and clearing
     * empties it. Only the rows on screen get their checkbox set here.
     */
    private fun changeAllState(state: Boolean) {
        var pos = 0
        if (state) {
            selectedPaths?.clear()
            if (fileList != null && fileList!!.size > 0) {
                pos = 0
                while (pos < fileList!!.size) {
                    try {
                        selectedPaths?.add(fileList!![pos].absolutePath)
                    } catch (e: CursorIndexOutOfBoundsException) {
                        e.printStackTrace()
                        break
                    }
                    pos++
                }
            }
        } else {
            selectedPaths?.clear()
        }
        val lastVisPos = mListView!!.lastVisiblePosition
        val firstVisPos = mListView!!.firstVisiblePosition
        // Visible children are indexed from 0, so with first 4 and last 10 on screen the loop
        // touches children 0 through 6.
        val visIndex = lastVisPos - firstVisPos
        pos = 0
        while (pos <= visIndex) {
            val child = mListView!!.getChildAt(pos)
            val checkBox = child.findViewById<View>(R.id.listcheckbox) as CheckBox
            checkBox.isChecked = state
            pos++
        }
        updateMenuItemEnabled(selectedPaths!!.size)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ThumbHandler gets its context before the adapter is built.
        ThumbHandler.setContext(mActivity!!)
        setupAdapter()
    }

    override fun onAttach(activity: Activity?) {
        // A new empty list replaces the shared static one on every attach, so picks from an
        // earlier instance don't carry over.
        mActivity = activity as SelectListActivity
        selectedPaths = ArrayList<String>()
        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDBHandler = DBHandler.getInstance(mActivity!!)
        // The folder is fixed once per fragment; setupAdapter re-lists it on each refresh.
        directory = File(DBHandler.getHiddenFolderPath())
    }

    fun onCancelButtonClicked() {
        if (selectedPaths != null) {
            selectedPaths!!.clear()
        }
        if (mSelectedItemUri != null) {
            mSelectedItemUri!!.clear()
        }
        mActivity?.finish()
    }

    /**
     * The menu item is disabled while the dialog is up, and the dialog's dismiss listener turns it
     * back on. With nothing picked no dialog appears and the item stays disabled.
     */
    fun onUnhideButtonClicked() {
        mMenuToggleItem?.isEnabled = false
        var message: String = resources.getString(R.string.un_hide_popup_text)
        // The message depends on the pick: 5 of 5 uses the all text, 3 of 5 uses the count text
        // with 3, and 1 uses the single-item text.
        if (selectedPaths!!.size >= fileList!!.size) {
            message = resources.getString(R.string.un_hide_popup_all)
        } else if (selectedPaths!!.size > 1) {
            message =
                resources.getString(R.string.un_hide_popup_n_items, selectedPaths?.size)
        }
        if (selectedPaths!!.size > 0) {
            mUnhideDialog =
                AlertDialog.Builder(mActivity).setTitle(R.string.menu_un_hide).setMessage(message)
                    .setPositiveButton(
                        R.string.ok
                    ) { dialog, which ->
                        unhideFiles()
                    }.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.create()
            mUnhideDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {

                override fun onDismiss(dialog: DialogInterface) {
                    mMenuToggleItem?.isEnabled = true
                }
            })
            mUnhideDialog?.show()
        }
    }

    private fun unhideFiles() {
        val selectedCount = selectedPaths!!.size
        if (selectedCount > 0) {
            // Once the files are moved back, the folder is listed again through
            // handleContentChanged. If the fragment is paused, the handler is null and the message
            // is not sent.
            object : com.priritor.android.app.srplayer.util2.FileOperationThread(mDBHandler!!.getHiddenIds(selectedPaths!!), mActivity!!,
                    com.priritor.android.app.srplayer.util2.FileOperationThread.OPERATION_UNHIDE) {
                /**
                 * super.run performs the operation on this worker thread, and only then is the
                 * refresh message sent.
                 */
                override fun run() {
                    super.run()
                    mHandler?.sendEmptyMessage(handleContentChanged)
                }
            }.start()
        }
    }

    override fun onDestroyView() {
        // Drops the view references so the next onCreateView rebuilds the grid and the empty view.
        mActivity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        mListView = null
        emptyData = null
        fileList = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Checking for new orientation... no action if orientation is unchanged
        if (newConfig!!.orientation != mOrientation) {
            mOrientation = newConfig.orientation
            setNumberOfColumns(true)
            // The pending refresh is dropped before a new one is sent, so quick rotations re-read
            // the folder once.
            mHandler?.removeMessages(handleContentChanged)
            mHandler?.sendEmptyMessage(handleContentChanged)
        }
    }

    override fun onResume() {
        super.onResume()
        initSettings()
        setMyVideoListResumed(true)
        // The listener is registered before the handler exists; until createHandler runs,
        // onUpdated skips the send because mHandler is null.
        registerRefreshListener()
        createHandler()
    }

    override fun onPause() {
        super.onPause()
        setMyVideoListResumed(false)
        destroyHandler()
    }

    override fun onDestroy() {
        setSearchString(null)
        super.onDestroy()
    }

    /**
     * The host hands in the menu item here; until then the enable and disable calls have no
     * effect.
     */
    fun setMenuItemsTo(toggleItem: MenuItem) {
        mMenuToggleItem = toggleItem
    }

    /**
     * State here is shared by every instance and can be read through the getters without holding a
     * fragment.
     */
    companion object {
        private var selectedPaths: ArrayList<String>? = null
        private var searchString: String? = null
        private var resumed = false
        /**
         * The two codes differ, so handleMessage can tell a redraw of rows from a full re-read of
         * the folder.
         */
        private var handleNotifyDataChanged = 100 // handler for notifying the data set change.
        private var handleContentChanged = 1000 // handler for notifying the content change.
        private const val defaultWhereClause: String = "length(trim(_data)) > 0"
        private const val defaultState = 1

        private val TAG = "OnlineFavouriteListFragment"

        fun setSelectedPaths(selectedPaths: ArrayList<String>?) {
            Companion.selectedPaths = selectedPaths
        }

        fun setSearchString(searchString: String?) {
            Companion.searchString = searchString
        }

        private fun setMyVideoListResumed(resume: Boolean) {
            resumed = resume
        }

        fun getHandleNotifyDataChanged(): Int {
            return handleNotifyDataChanged
        }

        fun getHandleContentChanged(): Int {
            return handleContentChanged
        }

        fun getSelectedPaths(): ArrayList<String>? {
            return selectedPaths
        }
    }
}
