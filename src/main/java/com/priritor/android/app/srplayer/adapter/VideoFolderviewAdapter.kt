/*
 * Binds the list rows of video folders: each row of the adapter's cursor gives a bucket id and
 * display name, and a second cursor built in init from DBHandler.queryFolderVideos gives a file
 * path for the same position. getView moves both cursors to the row's position, then bindView
 * fills the title, a per-bucket video count from a separate query, the folder path and an optional
 * thumbnail. Tapping a row's option button stores that row's bucket in companion fields and shows
 * a popup menu. The chosen item is forwarded to a ListLongClickDialog, and cursor content changes
 * are passed on to an optional listener.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v4.widget.CursorAdapter
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.ThumbHandler

/**
 * FLAG_REGISTER_CONTENT_OBSERVER makes the base CursorAdapter watch the cursor and call
 * onContentChanged when its data changes.
 */
class VideoFolderviewAdapter(context: Context, private val mListType: ListType, cursor: Cursor, view: View) : CursorAdapter(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
    private val mContext: Context = context
    private val mInflater: LayoutInflater
    /**
     * Built once in init from the adapter's starting cursor and read by row position, so its rows
     * must line up with the adapter cursor's rows; getView throws if it cannot reach a position.
     */
    private var folderThumbCursor: Cursor? = null
    private var mDB: DBHandler? = null
    private var menuPopup: PopupMenu? = null
    private var mMenu: Menu? = null
    /**
     * Created on the first menu selection and set back to null when the popup closes, so a dialog
     * holding one row's bucket is not reused for another row.
     */
    private var longClickDialog: ListLongClickDialog? = null

    /**
     * Read on each newView call, so only rows inflated after a theme change get the new layout;
     * recycled rows keep the layout they were built with.
     */
    private val rowLayout: Int
        get() {
            val rowLayout: Int
            if (AppUtil.isDarkThemeActive())
                rowLayout = R.layout.videoplayer_list_item_theme_dark
            else
                rowLayout = R.layout.videoplayer_list_item_theme_light

            return rowLayout
        }

    private var notifyListener: OnNotifyDataSetChangeListener? = null

    init {
        Log.d(TAG, "VideoFolderviewAdapter()")
        mDB = DBHandler.getInstance(mContext)
        // Must run after mDB is assigned, because the query goes through mDB?; if it ran first,
        // folderThumbCursor would stay null and no row would get a path or thumbnail. The sort
        // order comes from preferences and defaults to SORTBY_DATE.
        createFolderListCursorIfNeeded(PreferenceStore.getInstance(mContext).getInt(PreferenceStore.sortOrderKey(), Constants.SORTBY_DATE))
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    private fun createFolderListCursorIfNeeded(sortOrder: Int) {
        // Replaces folderThumbCursor on every call; if mDB is null the field becomes null and
        // bindFolderItem skips the path and thumbnail.
        folderThumbCursor = mDB?.queryFolderVideos(getCursor(), sortOrder)
    }

    private fun setOptionMenuClickListener(optionMenueButton: View?) {
        if (optionMenueButton != null) {
            optionMenueButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The button's tag is its row view (set in bindFolderItem), and the row's tag
                    // is its ViewHolder; this two-step lookup finds which bucket was tapped.
                    val parentView = view.getTag() as View
                    val viewHolder = parentView.getTag() as ViewHolder
                    // These are stored in companion fields, which every adapter instance shares,
                    // and onMenuItemSelected reads them later when an item is chosen.
                    currentBucketId = viewHolder.getBucketId()
                    currBucketName = viewHolder.gettitle().getText().toString()
                    currBucketPath = viewHolder.getpath().getText().toString()
                    // The popup is anchored to the inner menu button if the tapped view has one,
                    // and otherwise to the tapped view.
                    val menuButton = view.findViewById<View>(R.id.list_item_option_menu_button)
                    if (menuButton != null) {
                        menuPopup = PopupMenu(mContext, menuButton)
                    } else {
                        menuPopup = PopupMenu(mContext, view)
                    }
                    mMenu = menuPopup!!.menu
                    val inflater = menuPopup!!.menuInflater
                    if (inflater != null)
                        inflater.inflate(R.menu.folder_item_option_menu, mMenu)

                    menuPopup!!.setOnDismissListener(object : PopupMenu.OnDismissListener {
                        override fun onDismiss(menu: PopupMenu) {
                            longClickDialog = null
                        }
                    })
                    menuPopup!!.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            return onMenuItemSelected(item)
                        }
                    })
                    menuPopup!!.show()
                }
            })
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        // The dialog is built with the bucket values saved at the last option-button tap; because
        // onDismiss clears it, each popup session builds a fresh one.
        if (longClickDialog == null) {
            longClickDialog = ListLongClickDialog(mContext, mListType)
            longClickDialog!!.setListItemInfo(-1L, currBucketPath, currBucketName, null, currentBucketId, false, -1)
        }
        when (itemId) {
            R.id.action_item_folder_delete -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.DELETE)

            R.id.action_item_folder_share -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)

            R.id.action_item_folder_open -> longClickDialog!!.onMenuItemSelected(ListLongClickDialog.OPEN_FOLDER_UNFAVOURITE)
        }
        // Returns true for every item, including ids not matched above, so the popup treats all
        // clicks as handled.
        return true
    }

    private fun bindFolderItem(view: View?, cursor: Cursor?) {
        var counterText: String? = null
        val bucketColIndx = cursor!!.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
        val bucketId = cursor!!.getLong(cursor!!.getColumnIndex(MediaStore.Video.Media.BUCKET_ID))
        val holder = view!!.getTag() as ViewHolder
        holder.setBucketId(bucketId)
        // A separate query is run for each bind only to count the videos in this bucket; the
        // cursor is closed in both branches.
        val countCursor: Cursor? = mDB?.queryVideosInFolder(bucketId.toInt(), false, null, false, -1, Constants.SORTBY_DATE)
        if (countCursor != null && countCursor!!.getCount() > 0) {
            counterText = getCounterString(countCursor)
            countCursor!!.close()
        } else {
            // Used when the query returns null or no rows.
            counterText = "No Videos"
            countCursor?.close()
        }
        if (holder.getSize() != null)
            holder.getSize()?.setText(counterText)
        // The categoryIcon getter already makes the view visible; this line sets it again.
        holder.categoryIcon.setVisibility(View.VISIBLE)
        val bucketName = cursor!!.getString(bucketColIndx)
        holder.gettitle().setText(bucketName)
        holder.gettitle().setSelected(true)
        // getView has already moved this cursor to the row's position, so the path read here
        // belongs to the same bucket as the title.
        if (folderThumbCursor != null) {
            val pathIndex = folderThumbCursor!!.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            Log.d(TAG, "Folderpath = " + folderThumbCursor!!.getString(pathIndex))
            holder.getpath().setText(getBucketPath(if (folderThumbCursor != null) folderThumbCursor!!.getString(pathIndex) else null))
            holder.getpath().setSelected(true)
            if (AppUtil.isThumbnailShow) {
                // If ThumbHandler has no bitmap for the path, the default bitmap is used; if that
                // is also null, the image view is left unchanged.
                var bitmap: Bitmap? = ThumbHandler.getBitmap(if (folderThumbCursor != null) folderThumbCursor!!.getString(pathIndex) else null)

                if (bitmap != null) {
                    holder.firstImage.setImageBitmap(bitmap)
                } else {
                    bitmap = ThumbHandler.getDefaultBitmap()
                    if (bitmap != null)
                        holder.firstImage.setImageBitmap(bitmap)
                }
            }
        }
        // The row is stored as the button's tag so the click listener can find the ViewHolder; the
        // listener is set again on every bind.
        if (holder.optionMenuButton != null) {
            if (AndroidVersion.isSupported()) {
                holder.optionMenuButton?.setVisibility(View.VISIBLE)
                holder.optionMenuButton?.setTag(view)
                setOptionMenuClickListener(holder.optionMenuButton)
            } else {
                holder.optionMenuButton?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * For example, a count of 1 gives count_single_video, and a count of 5 gives count_video
     * formatted with 5.
     */
    private fun getCounterString(cursor: Cursor): String? {
        var counterText: String? = null
        if (cursor.getCount() == 1)
            counterText = mContext.getString(R.string.count_single_video)
        else
            counterText = mContext.getString(R.string.count_video, cursor.getCount())

        return counterText
    }

    // Strips the mount prefix and the file name, leaving the folder part of the path.
    private fun getBucketPath(path: String?): CharSequence? {
        var path = path
        if (path != null) {
            var parPath: String? = null
            if (path.startsWith("/storage")) {
                parPath = path.substring("/storage".length)
            } else if (path.startsWith("/mnt")) {
                parPath = path.substring("/mnt".length)
            } else {
                parPath = path
            }
            // For example, "/storage/emulated/0/Movies/a.mp4" loses "/storage" and then everything
            // from the last slash, giving "/emulated/0/Movies"; a path with no slash after the
            // prefix is kept as it is, and null returns null.
            val indexOfSep = parPath!!.lastIndexOf('/')
            if (indexOfSep != -1) {
                try {
                    parPath = parPath!!.substring(0, indexOfSep)
                } catch (e: Exception) {
                }

            }
            path = parPath
        }

        return path
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        val v = mInflater.inflate(rowLayout, null)
        val holder = ViewHolder(v)
        v.setTag(holder)
        return v
    }

    override fun bindView(view: View, context: Context, cursor: Cursor?) {
        if (cursor != null) {
            bindFolderItem(view, cursor)
        }
    }

    fun setOnNotifyDataSetChangeListener(listener: OnNotifyDataSetChangeListener) {
        notifyListener = listener
    }

    /**
     * After the base handling, the listener, if one is set, is told that the data changed.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        notifyListener?.onChange()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Both cursors have to be on this position before bindView reads from them; a position out
        // of range is treated as a broken state and throws.
        if (!cursor.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position " + position)
        }
        // The folder thumbnail cursor is kept on the same row as the adapter cursor.
        if (folderThumbCursor != null && !folderThumbCursor!!.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position " + position)
        }
        var v: View? = null
        // Playlist list types always inflate a new row and never reuse convertView; other list
        // types reuse the recycled view when one is given.
        if (mListType.isPlayListList)
            v = newView(mContext, cursor, parent)
        else if (convertView == null)
            v = newView(mContext, cursor, parent)
        else
            v = convertView
        bindView(v!!, mContext, cursor)
        return v
    }

    /**
     * Holds one row's views and looks each one up with findViewById only once, on first access; it
     * also keeps the bucket id bound to that row.
     */
    inner class ViewHolder(private val mRow: View) {

        private var titleCache: TextView? = null
        private var durationCache: TextView? = null
        private var sizeCache: TextView? = null
        private var categoryCache: RelativeLayout? = null
        private var imageCache: ImageView? = null
        private var menuButtonCache: LinearLayout? = null
        /**
         * Set on every bind and read when the row's option button is tapped.
         */
        private var bucketId: Long = 0

        fun gettitle(): TextView {
            if (titleCache == null) {
                titleCache = mRow.findViewById(R.id.filetitle)
            }
            return titleCache as TextView
        }

        val firstImage: ImageView
            get() {
                if (imageCache == null) {
                    imageCache = mRow.findViewById(R.id.thumbnail)
                }
                return imageCache as ImageView
            }

        /**
         * Returns the fileduration view, which this adapter uses to show the folder path.
         */
        fun getpath(): TextView {
            if (durationCache == null) {
                durationCache = mRow.findViewById(R.id.fileduration)
            }
            return durationCache as TextView
        }

        /**
         * Returns null if the row layout has no filesize view; bindFolderItem checks for null
         * before using it.
         */
        fun getSize(): TextView? {
            if (sizeCache == null) {
                sizeCache = mRow.findViewById(R.id.filesize)
            }
            return sizeCache
        }

        val categoryIcon: RelativeLayout
            get() {
                if (categoryCache == null) {
                    categoryCache = mRow.findViewById(R.id.root_category_icon)
                }
                // Every read of this property also makes the icon visible.
                categoryCache?.setVisibility(View.VISIBLE)
                return categoryCache as RelativeLayout
            }

        /**
         * Null when the layout has no menu button root, and then the menu is not set up for that
         * row.
         */
        val optionMenuButton: LinearLayout?
            get() {
                if (menuButtonCache == null)
                    menuButtonCache = mRow.findViewById(R.id.list_item_option_menu_button_root)
                return menuButtonCache
            }

        fun getBucketId(): Long {
            return bucketId
        }

        fun setBucketId(bucketId: Long) {
            this.bucketId = bucketId
        }
    }

    interface OnNotifyDataSetChangeListener {
        fun onChange()
    }

    companion object {
        var TAG = "VideoFolderviewAdapter"
        val HANDLE_CONTENT_CHANGED = 1000
        /**
         * Holds the last tapped row's bucket for every instance; a tap in any adapter overwrites
         * the values another adapter's menu will read.
         */
        private var currentBucketId: Long = 0
        private var currBucketPath: String? = null
        private var currBucketName: String? = null
    }
}
