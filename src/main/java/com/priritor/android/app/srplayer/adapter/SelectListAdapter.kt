/*
 * Turns the rows of a video cursor into list or grid item views, with a layout picked by list type
 * and theme. Online bookmark lists bind scene rows through bindSubSceneItem, and every other type
 * binds video rows through bindVideoItem. newView attaches a ViewHolder as the row's tag, and
 * bindView, the drag listener and the option menu all read the row's data back from it. An
 * option-menu click copies the row's path, title and id into companion fields, and handleMenuItem
 * later hands them to a ListLongClickDialog, so the click must come before the item is handled.
 * Cursor content changes are forwarded to an optional listener.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.ClipData
import android.content.Context
import android.database.Cursor
import android.graphics.Canvas
import android.graphics.drawable.ShapeDrawable
import android.support.v4.widget.CursorAdapter
import android.text.SpannableString
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.fragments.SearchFragment
import com.priritor.android.app.srplayer.fragments.SelectListFragment
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.ChangeNotifier
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler
import com.priritor.android.app.srplayer.util2.VideoDbHandler

/**
 * FLAG_REGISTER_CONTENT_OBSERVER registers an observer on the cursor, so onContentChanged runs
 * whenever the underlying data changes.
 */
class SelectListAdapter(private val context: Context, private val listType: ListType, cursor: Cursor?) : CursorAdapter(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

    private val inflater: LayoutInflater
    private val dbHandler: VideoDbHandler
    /**
     * Holds the R.id.row layout of the most recently bound row, which getItemWidth measures. It is
     * null until a row is bound, or if the layout has no such id.
     */
    private var layoutForColumnWidth: RelativeLayout? = null

    private var notifyListener: OnNotifyDataSetChangeListener? = null
    private var menuPopup: PopupMenu? = null
    private var menu: Menu? = null
    /**
     * Created on the first menu item click of a popup and cleared when that popup is dismissed, so
     * each popup builds a dialog with its own row's data.
     */
    private var longClickDialog: ListLongClickDialog? = null

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        dbHandler = VideoDbHandler.getInstance(context)
    }

    /**
     * The touched view's tag must be the row view, which bindVideoItem sets on the drag icon. The
     * row's own tag must be its ViewHolder. The drag carries the row itself as local state.
     */
    private fun setDragTouchListener(v: View) {
        v.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val row = view.tag as View
                val filePathView = row.findViewById<View>(R.id.filepath) as TextView
                // A row with no path text cannot be dragged, and returning true consumes the touch
                // so that nothing else reacts to it.
                if (filePathView.text.toString() == "" || filePathView.text.toString().length == 0) {
                    return true
                }

                // The selection is replaced by just the dragged video, so whatever handles the
                // drop sees that one id.
                if (SelectListFragment.selectedIds != null) {
                    SelectListFragment.selectedIds!!.clear()
                    val holder = row.tag as ViewHolder
                    SelectListFragment.selectedIds!!.add(holder.videoId)
                }

                // Create a new ClipData.
                val dragData = ClipData.newPlainText("dot", "Dot : " + row.toString())

                // Instantiates the drag shadow builder.
                val myShadow = ItemShadowBuilder(row)

                // Starts the drag
                row.startDrag(dragData,  // the data to be dragged
                    myShadow,  // the drag shadow builder
                    row,      // the row as local state
                    0          // flags (not currently used, set to 0)
                )
                // The drag has already started at this point, and returning false leaves the touch
                // event unconsumed.
                return false
            }
        })
    }


    /**
     * Each view is looked up lazily, so findViewById runs once per row view, on first access. The
     * nullable casts let layouts without a size view or menu button yield null instead of
     * throwing.
     */
    inner class ViewHolder (private val rowView: View){

        val titleView: TextView by lazy { rowView.findViewById<View>(R.id.filetitle) as TextView }
        val durationView: TextView by lazy { rowView.findViewById<View>(R.id.fileduration) as TextView }
        val sizeView: TextView? by lazy { rowView.findViewById<View>(R.id.filesize) as TextView? }
        /**
         * The path view is hidden on first access. It still stores the path that the drag check
         * and the option menu read.
         */
        val pathView: TextView by lazy { (rowView.findViewById<View>(R.id.filepath) as TextView).apply { visibility = View.GONE } }

        val thumbnail: ImageView by lazy { rowView.findViewById<View>(R.id.thumbnail) as ImageView }
        val optionMenuButtonRoot: LinearLayout? by lazy { rowView.findViewById<View>(R.id.list_item_option_menu_button_root) as LinearLayout? }

        val checkBox: CheckBox by lazy { rowView.findViewById<View>(R.id.listcheckbox) as CheckBox }
        val dragIcon: ImageView by lazy { rowView.findViewById<View>(R.id.list_item_drag_icon) as ImageView }

        /**
         * These fields are overwritten on every bind, so a recycled row always reports the data of
         * the cursor row it currently shows.
         */
        var videoId: Long = 0
        var subSceneId: Int = 0
        var sceneStartTime: Int = 0
        var sceneEndTime: Int = 0

    }

    /**
     * The row is highlighted when its subSceneId equals AppUtil.currentPage. The time text shows
     * start and end, and the thumbnail cache key joins the path and start time. For example, path
     * /v.mp4 with start 5000 gives the key "/v.mp4:SR:5000".
     */
    private fun bindSubSceneItem(view: View, cursor: Cursor) {
        val col_subSceneId = cursor.getColumnIndex(VideoDbHandler.keyVideoPath)
        val col_videoId = cursor.getColumnIndex(VideoDbHandler.searchEscapeString)
        val col_subSceneTitle = cursor.getColumnIndex(VideoDbHandler.defaultWhereClauseOnline)
        val col_path = cursor.getColumnIndex(VideoDbHandler.keyVideoDuration)
        val col_startTime = cursor.getColumnIndex(VideoDbHandler.keyVideoScheme)
        val col_endTime = cursor.getColumnIndex(VideoDbHandler.keyResumePos)
        val holder = view.tag as ViewHolder

        val subSceneId = cursor.getInt(col_subSceneId)
        holder.subSceneId = subSceneId
        val videoId = cursor.getLong(col_videoId)
        holder.videoId = videoId
        val sTitle = cursor.getString(col_subSceneTitle)
        // Both branches set the title and the background because rows are recycled. Otherwise a
        // reused row would keep an earlier highlight.
        if (subSceneId == AppUtil.currentPage ) {
            val wordtoSpan = SpannableString(sTitle)
            wordtoSpan.setSpan(ForegroundColorSpan(-0xe16f01), 0, sTitle.length, 0)
            holder.titleView.text = wordtoSpan
            val shape = ShapeDrawable()
            shape.paint.color = context.resources.getColor(R.color.float_list_item_selector_bg)
            view.setBackgroundDrawable(shape)
        } else {
            view.setBackgroundResource(R.color.semi_transparent)
            holder.titleView.text = sTitle
        }
        // A TextView needs the selected state for marquee scrolling, if its layout ellipsizes that
        // way.
        holder.titleView.isSelected = true

        val sPath = cursor.getString(col_path)
        holder.pathView.text = sPath

        val startTime = cursor.getInt(col_startTime)
        val endTime = cursor.getInt(col_endTime)
        holder.sceneStartTime = startTime
        holder.sceneEndTime = endTime
        val startEndTime = String.format("%s / %s", formatDuration(startTime.toLong()), formatDuration(endTime.toLong()))
        holder.durationView.text = startEndTime

        if (AppUtil.isThumbnailShow) {
            val thumbPath = sPath + ":SR:" + startTime

            var bitmap = ChangeNotifier.getBitmap(thumbPath)
            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap)

            } else {
                bitmap = ThumbHandler.getDefaultBitmap()
                if (bitmap != null) {
                    holder.thumbnail.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * The video id is kept in the checkbox tag. The checked state is read from the shared
     * SelectListFragment.selectedIds.
     */
    private fun updateCheckBox(checkbox: CheckBox, videoId: Long) {
        checkbox.tag = videoId
        checkbox.visibility = View.VISIBLE


        val isSelected = isVideoSelected(checkbox.tag as Long)
        checkbox.isChecked = isSelected
    }

    /**
     * SelectListFragment.selectedIds must be non-null here, or the !! throws.
     */
    private fun isVideoSelected(videoId: Long): Boolean {
        return SelectListFragment.selectedIds!!.contains(videoId)
    }

    /**
     * Grid and list-style types use the dark layout only under the dark theme. Hidden lists use the
     * floating item, and any other type falls back to the dark list item. Every branch assigns, so
     * -1 is never returned.
     */
    private fun getLayoutResId(): Int {
        var resId = -1
        val darkTheme = AppUtil.isDarkThemeActive()
        if (listType.isGrid) {
            resId = if (darkTheme) {
                R.layout.video_gridview_listitem_layout_theme_dark
            } else {
                R.layout.video_gridview_listitem_layout_theme_light
            }
        } else if (listType.isList || listType.isSearch || listType.isPlayListList || listType.isSelectAttr) {
            if (darkTheme) {
                resId = R.layout.videoplayer_select_list_item_theme_dark
            } else {
                resId = R.layout.videoplayer_select_list_item_theme_light
            }
        } else if (listType.isHidden) {
            resId = R.layout.video_player_floating_list_item
        } else {
            resId = R.layout.videoplayer_list_item_theme_dark
        }

        return resId
    }

    /**
     * The root's tag is the row view, which bindVideoItem sets. The popup anchors on the inner
     * button if the root contains one, and on the root itself if not.
     */
    private fun setOptionMenuClickListener(menuRoot: View?) {
        if (menuRoot != null) {
            menuRoot.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val tempView = view.tag as View
                    val holder = tempView.tag as ViewHolder

                    currentFilePath = holder.pathView.text.toString()
                    currentFileTitle = holder.titleView.text.toString()
                    currentVideoId = holder.videoId

                    val v = view.findViewById<View>(R.id.list_item_option_menu_button)
                    if (v != null)
                        menuPopup = PopupMenu(context, v)
                    else
                        menuPopup = PopupMenu(context, view)

                    menu = menuPopup!!.menu
                    menuPopup!!.menuInflater.inflate(R.menu.search_fav_list_item_option_menu, menu)
                    // hideUnfavouriteMenuItem changes something only for playlist lists.
                    if (menu != null) {
                        hideUnfavouriteMenuItem()
                    }
                    menuPopup!!.setOnDismissListener {
                        longClickDialog = null
                    }
                    menuPopup!!.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                        handleMenuItem(item)
                    })
                    menuPopup!!.show()
                }
            })

        }
    }

    /**
     * The dialog is given currentVideoId, currentFilePath and currentFileTitle, taken from the
     * last option-menu click. Each menu id maps to one dialog action. Every item, unknown ones
     * included, returns true, which marks the click as handled.
     */
    private fun handleMenuItem(item: MenuItem): Boolean {
        val menuItem = item.itemId

        if (longClickDialog == null) {
            longClickDialog = ListLongClickDialog(context, listType)
            longClickDialog!!.setListItemInfo(currentVideoId, currentFilePath, currentFileTitle, null, 0, false, -1)
        }
        when (menuItem) {
            R.id.action_item_add_to_playlist -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.ADD_TO_PLAYLIST)
            R.id.action_item_delete -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.DELETE)
            R.id.action_item_details -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.PROPERTIES)
            R.id.action_item_mark_as_favrt -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.MARK_AS_FAVOURITE)
            R.id.action_item_share -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)
            R.id.action_item_unfavourite -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.OPEN_FOLDER_UNFAVOURITE)
            else -> {
            }
        }
        return true
    }
    private fun hideUnfavouriteMenuItem() {
        if ((listType.isPlayListList && menu != null)) {
            val menuItem = menu!!.findItem(R.id.action_item_unfavourite)
            if (menuItem != null) {
                menuItem.isVisible = false
            }
        }
    }

    /**
     * The ViewHolder stored as the tag is what bindView and the listeners cast back.
     */
    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        // Create a new row view
        val listView = inflater.inflate(getLayoutResId(), null)
        val holder = ViewHolder(listView)
        listView.tag = holder
        return listView
    }

    /**
     * A null cursor binds nothing. Each bind overwrites layoutForColumnWidth, so getItemWidth
     * reflects the last bound row.
     */
    override fun bindView(view: View, context: Context, cursor: Cursor?) {
        if (cursor == null) {
            return
        }
        if (listType.isOnlineBookmarkList ) {
            bindSubSceneItem(view, cursor)
        } else {
            bindVideoItem(view, cursor)
        }

        layoutForColumnWidth = view.findViewById<View>(R.id.row) as RelativeLayout?
    }

    /**
     * The columns are looked up by name on every bind: _id, title, _data, duration and _size.
     */
    private fun bindVideoItem(view: View, cursor: Cursor) {

        val col_videoid = cursor.getColumnIndex("_id")
        val col_Title = cursor.getColumnIndex("title")
        val col_sPath = cursor.getColumnIndex("_data")
        val col_Duration = cursor.getColumnIndex("duration")
        val col_size = cursor.getColumnIndex("_size")

        val holder = view.tag as ViewHolder
        val videoId = cursor.getLong(col_videoid)
        holder.videoId = videoId
        val sPath = cursor.getString(col_sPath)
        holder.pathView.text = sPath

        val sTitle = cursor.getString(col_Title)

        // The search key is matched without regard to case, and only its first match is colored.
        // For example, title "Holiday Trip" with key "trip" gives index 8, so characters 8 to 12
        // are colored.
        if (listType.isPlayListList) {
            if ((SearchFragment.searchKey != null) && (SearchFragment.searchKey!!.isNotEmpty ())) {
                val index = sTitle!!.toLowerCase().indexOf(SearchFragment.searchKey!!.toLowerCase())
                if ((index == -1)) {
                    holder.titleView.text = sTitle
                } else {
                    val wordtoSpan = SpannableString(sTitle)
                    wordtoSpan.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)), index
                        , index + SearchFragment.searchKey!!.length, 0)
                    holder.titleView.text = wordtoSpan
                }
            } else {
                holder.titleView.text = sTitle
            }
        } else if (listType.isHidden) {
            // In hidden lists, the row whose path equals AppUtil.mCurrPlayingPath is highlighted.
            // Other rows get the plain background back.
            if (sPath == AppUtil.mCurrPlayingPath) {
                val wordtoSpan = SpannableString(sTitle)
                wordtoSpan.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)), 0, sTitle!!.length, 0)
                holder.titleView.text = wordtoSpan
                val shape = ShapeDrawable()
                shape.paint.color = context.resources.getColor(R.color.float_list_item_selector_bg)
                view.setBackgroundDrawable(shape)
            } else {
                view.setBackgroundResource(R.color.semi_transparent)
                holder.titleView.text = sTitle
            }
        } else {
            holder.titleView.text = sTitle
        }
        holder.titleView.isSelected = true

        // The stored resume position is looked up by path on each bind. It is coloured below when
        // it is greater than 0.
        val resumePosition = dbHandler.getResumeByPath(sPath)

        val duration = cursor.getLong(col_Duration)
        var startEndTime: String? = null

        // For example, a resume of 65000 ms and a duration of 3723000 ms give "00:01:05 /
        // 01:02:03".
        startEndTime = String.format("%s / %s", formatDuration(resumePosition), formatDuration(duration))
        // Highlight the time text when a resume position is stored
        if (resumePosition > 0) {
            val wordtoSpan = SpannableString(startEndTime)
            wordtoSpan.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)), 0, startEndTime.length, 0)

            holder.durationView.text = wordtoSpan
        } else {
            holder.durationView.text = startEndTime
        }


        val sizeFormatted = Formatter.formatFileSize(context, cursor.getLong(col_size))
        // List layouts put the size in its own view. Grid layouts append it to the time text, as
        // in "00:00:00 / 01:02:03  , 12 MB".
        if (!listType.isGrid) {
            if (holder.sizeView != null && sizeFormatted != null) {
                holder.sizeView!!.text = sizeFormatted
            }
        } else {
            val duration_size = holder.durationView.text.toString() + "  , " + sizeFormatted
            holder.durationView.text = duration_size
        }


        // A drag icon replaces the checkbox only when drag and drop is supported, the list type
        // has isDeleteAttr and AppUtil.portraitNavigationBarHeight equals AppUtil.THEME_AUTO.
        // Playlist, select-attr and hidden lists get neither.
        if (!listType.isPlayListList && !listType.isSelectAttr && !listType.isHidden) {

            if ((AndroidVersion.supportsDragDrop() && listType.isDeleteAttr && (AppUtil.portraitNavigationBarHeight == AppUtil.THEME_AUTO))) {
                holder.dragIcon.visibility = View.VISIBLE
                holder.dragIcon.tag = view
                setDragTouchListener(holder.dragIcon)
            } else {
                updateCheckBox(holder.checkBox, videoId)
            }
        }

        // The option button is shown only for playlist and select-attr lists, and only when
        // AndroidVersion.supportsMenuHiding() is true. In every other case it is hidden.
        val menuRoot = holder.optionMenuButtonRoot
        if (menuRoot != null) {
            if (AndroidVersion.supportsMenuHiding()) {
                if (listType.isPlayListList || listType.isSelectAttr) {
                    menuRoot.visibility = View.VISIBLE
                    menuRoot.tag = view
                    setOptionMenuClickListener(menuRoot)
                } else {
                    menuRoot.visibility = View.GONE
                }
            } else {
                menuRoot.visibility = View.GONE
            }
        }

        // If no thumbnail exists for the path, the default bitmap is used instead.
        if (AppUtil.isThumbnailShow) {
            val bitmap = ThumbHandler.getBitmap(sPath)
            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap)
            } else {
                val defaultBitmap = ThumbHandler.getDefaultBitmap()
                if (defaultBitmap != null) {
                    holder.thumbnail.setImageBitmap(defaultBitmap)
                }
            }
        }
    }

    interface OnNotifyDataSetChangeListener {
        fun onChange()
    }

    fun setOnNotifyDataSetChangeListener(listener: OnNotifyDataSetChangeListener) {
        notifyListener = listener
    }

    /**
     * The registered content observer triggers this method. The listener, if one is set, runs
     * after the base handling.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        if (notifyListener != null) {
            notifyListener!!.onChange()
        }
    }

    /**
     * The result is 0 before any row is bound. A row that has not been laid out yet also reports a
     * width of 0.
     */
    fun getItemWidth(): Int = if (layoutForColumnWidth != null) {
            layoutForColumnWidth!!.width
        } else 0

    /**
     * Queues the thumbnail of every row, so rows passed over in a fling get theirs too. Rows
     * without a _data column (scenes) are left to bindView.
     */
    fun setThumbData() {
        val rows = cursor ?: return
        val pathColumn = rows.getColumnIndex("_data")
        if (pathColumn < 0 || !rows.moveToFirst()) return
        do {
            ThumbHandler.getBitmap(rows.getString(pathColumn))
        } while (rows.moveToNext())
    }

    /**
     * Playlist lists always inflate a fresh row and never reuse convertView. Other types recycle
     * rows. A position the cursor cannot reach throws IllegalStateException.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        if (!cursor.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position " + position)
        }

        val v: View
        if (listType.isPlayListList || convertView == null) {
            v = newView(context, cursor, parent)
        } else {
            v = convertView
        }
        bindView(v, context, cursor)
        return v
    }

    /**
     * The shadow draws only the default image of the row view.
     */
    internal inner class ItemShadowBuilder(v: View) : View.DragShadowBuilder(v) {

        override fun onDrawShadow(canvas: Canvas) {

            super.onDrawShadow(canvas)
        }
    }

    /**
     * These fields are shared by all adapter instances. An option-menu click writes them and
     * handleMenuItem reads them.
     */
    companion object {

        var TAG = "SelectListAdapter"
        private var currentFilePath: String? = null
        private var currentVideoId: Long = 0
        private var currentFileTitle: String? = null

        val HANDLE_CONTENT_CHANGED = 1000

        /**
         * A negative time gives a placeholder. Otherwise the milliseconds are cut down to whole
         * seconds and shown as hours, minutes and seconds, with hours never wrapped. For example,
         * 3723000 ms is 3723 s, which gives "01:02:03", and 90000000 ms gives "25:00:00".
         */
        private fun formatDuration(timeMs: Long): String {
            if (timeMs < 0) {
                return "-:--:--"
            }
            val totalSeconds = timeMs / 1000

            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            return String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
