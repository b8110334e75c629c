/*
 * Feeds an expandable list with videos as groups and their scenes as children, all read through
 * DBHandler. Group rows come from the cursor passed in, while each child lookup runs a fresh scene
 * query keyed by the group row's _id column and closes it after use. Rows are inflated from dark
 * or light layouts and carry a ViewHolder in their tag, which the bind methods fill. Tapping a
 * row's option button copies that row's data into companion fields and opens a popup menu, and the
 * chosen item is then passed to a ListLongClickDialog.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.Context
import android.database.Cursor
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CursorTreeAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.ChangeNotifier
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler

/**
 * Overrides the count, id and view methods so they work by moving mGroupCursor to a position and
 * querying scenes directly; since several methods move that one shared cursor, any code that reads
 * it must position it first.
 */
public class CustomExpandableListAdapter(private val mContext: Context, private val mGroupCursor: Cursor, private val mListType: ListType) : CursorTreeAdapter(mGroupCursor, mContext) {

    /**
     * Holds one row's identifiers and its child views, each looked up with findViewById on first
     * access and cached; the non-null getters cast with as and throw if the row layout lacks that
     * view, while the nullable ones return null.
     */
    inner class ViewHolder(private val mRow: View) {
        var videoId: Long = 0
        /**
         * -1 marks a group row: bindGroupView resets it to -1 and bindChildView sets the real
         * scene id.
         */
        var subSceneId: Int = -1
        var sceneStartTime: Int = 0
        var sceneEndTime: Int = 0
        var isChild: Boolean = false

        private var titleView: TextView? = null
        private var detailView: TextView? = null
        private var sizeView: TextView? = null
        private var pathView: TextView? = null
        private var bottomLineView: LinearLayout? = null
        private var categoryIconView: RelativeLayout? = null
        private var firstImageView: ImageView? = null
        private var optionMenuButtonView: LinearLayout? = null

        val title: TextView
            get() {
                if (null == titleView) {
                    titleView = mRow.findViewById(R.id.filetitle)
                }
                return titleView as TextView
            }

        val detail: TextView
            get() {
                if (null == detailView) {
                    detailView = mRow.findViewById(R.id.fileduration)
                }
                return detailView as TextView
            }

        val size: TextView?
            get() {
                if (null == sizeView) {
                    sizeView = mRow.findViewById(R.id.filesize)
                }
                return sizeView
            }

        val path: TextView
            get() {
                if (null == pathView) {
                    pathView = mRow.findViewById(R.id.filepath)
                    // Hidden only on first lookup; the path is kept as text so the option menu can
                    // read it back, not to be shown.
                    pathView?.visibility = View.GONE
                }
                return pathView as TextView
            }

        val bottomLine: LinearLayout?
            get() {
                if (null == bottomLineView) {
                    bottomLineView = mRow.findViewById(R.id.bottom_line)
                }
                return bottomLineView
            }

        val categoryIcon: RelativeLayout?
            get() {
                if (null == categoryIconView) {
                    categoryIconView = mRow.findViewById(R.id.root_category_icon)
                }
                // Set visible on every access, not just the first, so merely reading this property
                // shows the icon.
                categoryIconView?.visibility = View.VISIBLE
                return categoryIconView
            }

        val firstImage: ImageView
            get() {
                if (firstImageView == null) {
                    firstImageView = mRow.findViewById(R.id.thumbnail)
                }
                return firstImageView as ImageView
            }

        val optionMenuButton: LinearLayout?
            get() {
                if (null == optionMenuButtonView) {
                    optionMenuButtonView = mRow.findViewById(R.id.list_item_option_menu_button_root)
                }
                return optionMenuButtonView
            }
    }

    private val mInflater: LayoutInflater
    private var menuPopup: PopupMenu? = null
    private var mMenu: Menu? = null
    private var mLongClickDialog: ListLongClickDialog? = null

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    private val mDB: DBHandler = DBHandler.getInstance(mContext)

    /**
     * Shared by every adapter instance: the click listener writes the tapped row's data here and
     * handleMenuItem reads it back, so a later tap in any instance replaces it.
     */
    companion object {
        var TAG: String = "CustomExpandableListAdapter"
        private var mIsChild: Boolean = false
        private var currentFilePath: String? = null
        private var currentFileTitle: String? = null
        private var currentVideoId: Long = 0
        private var currentSceneId: Int = 0
    }

    private fun updateBottomLine(cursor: Cursor, holder: ViewHolder) {
        if (null != holder.bottomLine) {
            // Hides the separator under the last row of the group cursor and shows it on every
            // other row.
            if (cursor.isLast) {
                holder.bottomLine?.visibility = View.GONE
            } else {
                holder.bottomLine?.visibility = View.VISIBLE
            }
        }
    }

    private fun setOptionMenuClickListener(view: View?) {
        view?.setOnClickListener(View.OnClickListener { root ->
            val optionRoot = root.tag as View
            val holder = optionRoot.tag as ViewHolder

            // Captured before the menu shows because handleMenuItem reads these fields, and its !!
            // on path and title throws unless a tap has set them first.
            currentFilePath = holder.path.text.toString()
            currentFileTitle = holder.title.text.toString()
            currentVideoId = holder.videoId
            currentSceneId = holder.subSceneId
            mIsChild = holder.isChild

            val anchor: View = root.findViewById(R.id.list_item_option_menu_button)

            // Anchors the popup to the inner button view when found, else to the whole button
            // root.
            menuPopup = if (null != anchor) PopupMenu(mContext, anchor) else PopupMenu(mContext, root)
            mMenu = menuPopup?.menu

            // Child rows get the scene menu and group rows the video menu, chosen by the flag the
            // bind methods set.
            val optionId: Int = if (holder.isChild) R.menu.sub_scene_child_item_option_menu else R.menu.sub_scene_group_item_option_menu

            menuPopup?.menuInflater?.inflate(optionId, mMenu)

            //when popup dismiss
            menuPopup?.setOnDismissListener(object : PopupMenu.OnDismissListener {
                override fun onDismiss(menu: PopupMenu?) {
                    // Dropping the dialog here means the next menu selection builds a fresh one.
                    mLongClickDialog = null
                }
            })

            //set menu item click event
            menuPopup?.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem -> handleMenuItem(menuItem) })

            //show popup window
            menuPopup?.show()
        })
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        val id = item.itemId
        // Created on first selection after a dismiss and then given the current row's data on each
        // call.
        if (null == mLongClickDialog) {
            mLongClickDialog = ListLongClickDialog(mContext, mListType)
        }
        mLongClickDialog?.setListItemInfo(currentVideoId,currentFilePath!!,currentFileTitle!!,null,0,mIsChild,currentSceneId)

        // Both delete ids map to DELETE and rename maps to SHARE_RENAME; any other id does
        // nothing, yet true is still returned, telling the popup the click was handled.
        when (id) {
            R.id.action_item_delete
                , R.id.action_item_delete_scenes
            -> if (null != mLongClickDialog)
                mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.DELETE)

            R.id.action_item_rename ->
                if (null != mLongClickDialog)
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)

            else -> {
            }
        }
        return true
    }

    private fun getRowLayout(isChild: Boolean): Int {
        // The dark theme uses the dark row layouts, and every other theme uses the light ones.
        if (AppUtil.isDarkThemeActive()) {
            return if (isChild) R.layout.sub_scene_child_item_theme_dark else R.layout.sub_scene_group_item_theme_dark
        }
        return if (isChild) R.layout.sub_scene_child_item_theme_light else R.layout.sub_scene_group_item_theme_light
    }

    /**
     * Formats milliseconds as hours, minutes and seconds; 3723000 ms gives 3723 s, so 3 s, 62 % 60
     * = 2 min, 1 h, shown as 01:02:03, and any negative value gives -:--:--.
     */
    private fun stringForTime(timeMs: Long): String {
        var formatString: String
        if (timeMs < 0) {
            formatString = "-:--:--"
        } else {
            val totalSeconds = timeMs / 1000
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            formatString = String.format("%02d:%02d:%02d", hours, minutes, seconds)

        }
        return formatString
    }

    override fun bindChildView(view: View, context: Context, cursor: Cursor, isLastChild: Boolean) {
        // Column indexes are looked up by name on each bind, and the values under them are stored
        // as the scene id, video id, title, path, start and end.
        val columnIndexScene = cursor.getColumnIndex(DBHandler.keyVideoPath)
        val columnIndexVideoId = cursor.getColumnIndex(DBHandler.searchEscapeString)
        val columnIndexTitle = cursor.getColumnIndex(DBHandler.defaultWhereClauseOnline)
        val columnIndexPath = cursor.getColumnIndex(DBHandler.keyVideoDuration)
        val columnIndexStart = cursor.getColumnIndex(DBHandler.keyVideoScheme)
        val columnIndexEnd = cursor.getColumnIndex(DBHandler.keyResumePos)

        val videoId: Long

        val holder = view.tag as ViewHolder
        holder.isChild = true

        //update sub scene Id
        val sceneId = cursor.getInt(columnIndexScene)
        holder.subSceneId = sceneId

        videoId = cursor.getLong(columnIndexVideoId)
        holder.videoId = videoId

        //set title
        holder.title.text = cursor.getString(columnIndexTitle)
        holder.title.isSelected = true

        //set text file name
        val path = cursor.getString(columnIndexPath)
        holder.path.text = path

        //get duration start - end
        val start = cursor.getInt(columnIndexStart)
        val end = cursor.getInt(columnIndexEnd)

        holder.sceneStartTime = start
        holder.sceneEndTime = end

        // Start and end are taken as milliseconds: 5000 and 65000 give 00:00:05 / 00:01:05.
        var date = String.format("%s / %s", stringForTime(start.toLong()), stringForTime(end.toLong()))
        //Display each list item details
        holder.detail.text = date

        if (holder.optionMenuButton != null) {
            //show the option menu button only where popup menus are supported
            if (AndroidVersion.supportsPopupMenu()) {
                holder.optionMenuButton!!.visibility = View.VISIBLE
                // Points the button back at its row so the shared click listener can reach this
                // ViewHolder.
                holder.optionMenuButton!!.tag = view
                setOptionMenuClickListener(holder.optionMenuButton)
            } else {
                holder.optionMenuButton!!.visibility = View.GONE
            }
        }

        if (AppUtil.isThumbnailShow) {
            //setting thumbnail
            date = path + ":SR:" + start
            var thumbnail = ChangeNotifier.getCachedBitmap(date)

            if (thumbnail != null) {
                holder.firstImage.setImageBitmap(thumbnail)
            } else {
                // Falls back to the default bitmap; if that is also null the image view keeps
                // whatever it showed before.
                thumbnail = ThumbHandler.getDefaultBitmap()

                if (thumbnail != null) {
                    holder.firstImage.setImageBitmap(thumbnail)
                }
            }
        }
    }

    override fun bindGroupView(view: View, context: Context, cursor: Cursor, isExpanded: Boolean) {
        val columnIndexId: Int = cursor.getColumnIndex("_id")
        val columnIndexTile: Int = cursor.getColumnIndex(DBHandler.keySceneGroupTitle)
        val columnIndexPath: Int = cursor.getColumnIndex(DBHandler.keySceneGroupPath)
        val videoId: Long
        val holder: ViewHolder = view.tag as ViewHolder

        videoId = cursor.getLong(columnIndexId)
        holder.videoId = videoId
        // Reset because recycled rows may have last held a child's scene id and flag.
        holder.subSceneId = -1
        holder.isChild = false

        //set title
        holder.title.text = cursor.getString(columnIndexTile)
        holder.title.isSelected = true

        //set text file name
        val path = cursor.getString(columnIndexPath)
        holder.path.text = path

        holder.categoryIcon?.visibility = View.VISIBLE

        //querying duration from db
        val duration = DBHandler.getInstance(mContext).getDurationById(videoId)
        var date = String.format("%s", stringForTime(duration))
        //Display each list item details
        holder.detail.text = date

        if (holder.size != null) {
            //querying scene count for this video from db
            val mSceneCursor = mDB.queryScenesByVideo(cursor.getLong(cursor.getColumnIndex("_id")))
            // With no usable scene cursor the row shows the video's file size from the DB instead
            // of a count.
            if (null == mSceneCursor || mSceneCursor.isClosed) {
                val mSize = DBHandler.getInstance(mContext).getSizeById(videoId)
                if (null != holder.size)
                    holder.size!!.text = Formatter.formatFileSize(mContext, mSize);
            } else {
                val size = mSceneCursor.getCount()
                mSceneCursor.close()
                // Label is pluralised only above one: 1 gives 1 Scene, 3 gives 3 Scenes, and 0
                // gives 0 Scene.
                date = " Scene"

                if (size > 1) {
                    date = date + "s"
                }
                if (null != holder.size)
                    holder.size!!.text = size.toString() + date;
            }
        }

        if (null != holder.optionMenuButton) {
            //show the option menu button only where popup menus are supported
            if (AndroidVersion.supportsPopupMenu()) {
                holder.optionMenuButton!!.visibility = View.VISIBLE
                holder.optionMenuButton!!.tag = view
                setOptionMenuClickListener(holder.optionMenuButton)
            } else {
                holder.optionMenuButton!!.visibility = View.GONE
            }
        }

        if (AppUtil.isThumbnailShow) {
            //setting thumbnail
            var thumbnail = ThumbHandler.getBitmap(path)
            if (thumbnail != null) {
                holder.firstImage.setImageBitmap(thumbnail)
            } else {
                thumbnail = ThumbHandler.getDefaultBitmap()

                if (thumbnail != null) {
                    holder.firstImage.setImageBitmap(thumbnail)
                }
            }
        }
        // Done last, while the group cursor still sits on the row just bound.
        updateBottomLine(cursor, holder)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // The child position is returned as its id, not a database id.
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
        var row = convertView
        if (null == row) {
            // Inflated without a parent; the ViewHolder is attached once here and reused when the
            // row is recycled.
            row = mInflater.inflate(getRowLayout(true),null)
            row.tag = ViewHolder(row)
        }
        val cursor: Cursor?
        mGroupCursor.moveToPosition(groupPosition)

        // Re-runs the scene query for every child row, keyed by the group's _id after moving the
        // group cursor to that group.
        cursor = mDB.queryScenesByVideo(mGroupCursor.getLong(mGroupCursor.getColumnIndex("_id")))
        // If the query returns null nothing is bound and a recycled row keeps its previous
        // content.
        cursor?.moveToPosition(childPosition)
        if (null != cursor) {
            bindChildView(row!!, mContext, cursor, isLastChild)
            // Closed right after binding because the holder keeps copies of the values, not the
            // cursor.
            cursor.close()
        }
        return row
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        var childSize: Int = 0
        // Counts by running the same scene query as getChildView and closing it, so the count and
        // the child rows match only while the data is unchanged.
        mGroupCursor.moveToPosition(groupPosition)
        val childCursor = mDB.queryScenesByVideo(mGroupCursor.getLong(mGroupCursor.getColumnIndex("_id")))
        if (null != childCursor) {
            childSize = childCursor.getCount()
            childCursor.close()
        }
        return childSize
    }

    override fun getChildrenCursor(groupCursor: Cursor): Cursor? {
        // Returns an open cursor; closing it is left to whoever calls this.
        return mDB.queryScenesByVideo(groupCursor.getLong(groupCursor.getColumnIndex("_id")))
    }

    override fun getCursor(): Cursor {
        return mGroupCursor
    }

    override fun getGroupCount(): Int {
        return mGroupCursor.count
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
        var row = convertView
        if (null == row) {
            row = mInflater.inflate(getRowLayout(false), null)
            row.tag = ViewHolder(row)
        }
        // Positions the shared group cursor first, since bindGroupView reads whatever row it sits
        // on.
        mGroupCursor.moveToPosition(groupPosition)
        bindGroupView(row!!, mContext, mGroupCursor, false)
        return row
    }

    /**
     * Builds an empty child row with its ViewHolder; binding happens separately.
     */
    override fun newChildView(context: Context, cursor: Cursor, isLastChild: Boolean, parent: ViewGroup): View {
        val row = mInflater.inflate(getRowLayout(true), null)
        row.tag = ViewHolder(row)
        return row
    }

    override fun newGroupView(context: Context, cursor: Cursor, isExpanded: Boolean, parent: ViewGroup): View {
        val row = mInflater.inflate(getRowLayout(false), null)
        row.tag = ViewHolder(row)
        return row
    }
}
