/*
 * Binds a cursor of video rows to list items, shows each video's resume and total duration with
 * its size and thumbnail, and gives each row a popup menu of actions. getView positions the
 * cursor, then either inflates a fresh row through newView or reuses convertView, and bindView
 * passes the row to bindItem. bindItem reads the MediaStore columns, looks up the resume position
 * in DBHandler and fills the ViewHolder stored in the row's tag. Clicking a row's option button
 * copies that row's id, path and title into companion fields, builds a PopupMenu whose menu
 * depends on the ListType, and routes the chosen item to a ListLongClickDialog built from those
 * fields. When the registered content observer fires, the adapter notifies its
 * OnNotifyDataSetChangeListener.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.provider.BaseColumns
import android.provider.MediaStore
import android.support.v4.widget.CursorAdapter
import android.text.SpannableString
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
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
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler

/**
 * FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor, which is what triggers
 * onContentChanged.
 */
class VideoFolderListAdapter(
    private val context: Context,
    private val listType: ListType,
    private val playlistName: String?,
    cursor: Cursor
) : CursorAdapter(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

    private var rowLayout: RelativeLayout? = null
    /**
     * Built on the first menu click and cleared when the popup is dismissed, so each popup gets a
     * dialog filled with the row that opened it.
     */
    private var longClickDialog: ListLongClickDialog? = null
    private var menuPopup: PopupMenu? = null
    /**
     * Holds the menu of the most recent popup; updateMenuVisibility works on this field rather
     * than on a parameter.
     */
    private var menu: Menu? = null
    private var onChangeListener: OnNotifyDataSetChangeListener? = null

    init {
        Log.d(TAG, "VideoFolderListAdapter()")
    }

    private val videoDB: DBHandler = DBHandler.getInstance(context)

    init {
        MediaMetadataRetriever().release()
    }

    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Each child view is looked up once and then cached in its field; newView stores the holder in
     * the row's tag.
     */
    inner class ViewHolder(private val rowView: View) {
        var videoId: Long = 0
        private var thumbnailView: ImageView? = null
        private var titleView: TextView? = null
        private var durationView: TextView? = null
        private var sizeView: TextView? = null
        private var pathView: TextView? = null
        private var optionMenuButtonView: LinearLayout? = null

        val firstImage: ImageView get() = thumbnailView ?: rowView.findViewById<ImageView>(R.id.thumbnail).also { thumbnailView = it }
        fun gettitle(): TextView = titleView ?: rowView.findViewById<TextView>(R.id.filetitle).also { titleView = it }
        fun getdetail(): TextView = durationView ?: rowView.findViewById<TextView>(R.id.fileduration).also { durationView = it }
        fun getSize(): TextView? = sizeView ?: rowView.findViewById<TextView>(R.id.filesize).also { sizeView = it }
        /**
         * The path view is hidden the first time it is looked up, but it still holds the path text
         * that the option menu reads back.
         */
        fun getpath(): TextView = pathView ?: rowView.findViewById<TextView>(R.id.filepath).also {
            pathView = it
            it?.visibility = View.GONE
        }
        /**
         * This is nullable because findViewById gives null when the inflated layout has no option
         * button, and bindItem checks for that.
         */
        val optionMenuButton: LinearLayout? get() = optionMenuButtonView ?: rowView.findViewById<LinearLayout>(R.id.list_item_option_menu_button_root).also { optionMenuButtonView = it }
    }

    interface OnNotifyDataSetChangeListener {
        fun onChange()
    }

    fun setOnNotifyDataSetChangeListener(listener: OnNotifyDataSetChangeListener) {
        onChangeListener = listener
    }

    /**
     * The listener is told only after the superclass has handled the change.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        onChangeListener?.onChange()
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val view = inflater.inflate(getLayoutResId(), null)
        view.tag = ViewHolder(view)
        return view
    }

    override fun bindView(view: View, context: Context, cursor: Cursor?) {
        cursor?.let {
            bindItem(view, it)
            rowLayout = view.findViewById(R.id.row)
        }
    }

    /**
     * A cursor that cannot reach the position raises an error instead of binding a stale row.
     * Playlist lists always inflate a new view, and other list types reuse convertView when one is
     * given.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (!cursor.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position $position")
        }

        val view = when {
            listType.isPlayListList() -> newView(context, cursor, parent)
            convertView == null -> newView(context, cursor, parent)
            else -> convertView
        }

        bindView(view, context, cursor)
        return view
    }

    private fun bindItem(view: View, cursor: Cursor) {
        // The cursor must carry all five columns, because the values are read by index with no
        // check.
        val idColumn = cursor.getColumnIndex(BaseColumns._ID)
        val titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE)
        val dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
        val durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
        val sizeColumn = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)

        val holder = view.tag as ViewHolder

        // Set video ID
        holder.videoId = cursor.getLong(idColumn)

        // Set title
        val title = cursor.getString(titleColumn)
        holder.gettitle().apply {
            text = title
            isSelected = true
        }

        // Set path
        val path = cursor.getString(dataColumn)
        holder.getpath().text = path

        // Set duration
        val resume = videoDB.getResumeByPath(path)
        val totalDuration = cursor.getLong(durationColumn)
        val durationText = String.format(
            "%s / %s",
            formatDuration(resume),
            formatDuration(totalDuration)
        )

        // Only a video with a saved position above zero gets its whole duration text coloured,
        // which marks it as partly watched.
        if (resume > 0) {
            val spannable = SpannableString(durationText)
            spannable.setSpan(
                ForegroundColorSpan(-14774017),
                0,
                durationText.length,
                0
            )
            holder.getdetail().text = spannable
        } else {
            holder.getdetail().text = durationText
        }

        // Set size
        val size = cursor.getLong(sizeColumn)
        val sizeText = Formatter.formatFileSize(context, size)
        // Text is set only when the layout has a size view and formatting returned text.
        holder.getSize()?.takeIf { sizeText != null }?.text = sizeText

        // Set option menu button
        val optionMenuButton = holder.optionMenuButton
        if (optionMenuButton != null) {
            // The row view is stored as the button's tag so that the click handler can reach the
            // row's ViewHolder.
            if (AndroidVersion.isPopupMenuSupported()) {
                optionMenuButton.visibility = View.VISIBLE
                optionMenuButton.tag = view
                bindOptionMenu(optionMenuButton)
            } else {
                optionMenuButton.visibility = View.GONE
            }
        }

        // Handle thumbnail
        if (AppUtil.isThumbnailShow) {
            val bitmap = ThumbHandler.getBitmap(path)
            if (bitmap != null) {
                holder.firstImage.setImageBitmap(bitmap)
            } else {
                val defaultBitmap = ThumbHandler.getDefaultBitmap()
                if (defaultBitmap != null) {
                    holder.firstImage.setImageBitmap(defaultBitmap)
                }
            }
        }
    }

    private fun bindOptionMenu(view: View?) {
        view?.setOnClickListener { v ->
            val gridTag = v.tag as View
            val holder = gridTag.tag as ViewHolder

            // Store shared state
            currentFilePath = holder.getpath().text.toString()
            currentFileTitle = holder.gettitle().text.toString()
            currentVideoId = holder.videoId

            // This falls back to the clicked container when the inner button view is absent.
            val anchor = v.findViewById<View>(R.id.list_item_option_menu_button) ?: v

            menuPopup = PopupMenu(context, anchor).apply {
                // The adapter's menu field is assigned before inflation and before
                // updateMenuVisibility, which reads that field.
                this@VideoFolderListAdapter.menu = this.menu
                // A folder's videos use the list-item menu; every other list type uses the playlist
                // menu.
                val menuId = when {
                    listType.isFolderList() -> R.menu.list_item_option_menu
                    else -> R.menu.playlist_item_option_menu
                }
                menuInflater.inflate(menuId, this@VideoFolderListAdapter.menu)

                if (this@VideoFolderListAdapter.menu != null) {
                    updateMenuVisibility()
                }

                // Clearing the dialog on dismiss makes the next popup build a new one with the new
                // row's info.
                setOnDismissListener { longClickDialog = null }

                setOnMenuItemClickListener { item ->
                    handleMenuItem(item)
                }

                show()
            }
        }
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        val itemId = item.itemId
        // The dialog is created once per popup from the shared id, path and title, plus this
        // adapter's list type and playlist name.
        if (longClickDialog == null) {
            longClickDialog = ListLongClickDialog(context, listType).apply {
                setListItemInfo(
                    currentVideoId,
                    currentFilePath,
                    currentFileTitle,
                    playlistName,
                    0L,
                    false,
                    -1
                )
            }
        }

        // Ids not listed here do nothing, yet the method still returns true, so the click counts
        // as handled.
        when (itemId) {
            R.id.action_item_add_to_playlist, R.id.action_item_add ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.ADD_TO_PLAYLIST)
            R.id.action_item_move_to_playlist ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.MOVE_TO_PLAYLIST)
            R.id.action_item_remove_from_playlist ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.REMOVE_FROM_PLAYLIST)
            R.id.action_item_delete ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.DELETE)
            R.id.action_item_share ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)
            R.id.action_item_mark_as_favrt ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.MARK_AS_FAVOURITE)
            R.id.action_item_unfavourite ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.OPEN_FOLDER_UNFAVOURITE)
            R.id.action_item_details ->
                longClickDialog?.onMenuItemSelected(ListLongClickDialog.PROPERTIES)
        }
        return true
    }

    private fun formatDuration(milliseconds: Long): String {
        // Negative input gives a placeholder instead of negative fields.
        if (milliseconds < 0) return "-:--:--"

        val seconds = milliseconds / 1000 % 60
        val minutes = milliseconds / 1000 / 60 % 60
        // Hours are not wrapped, so 90000000 ms formats as "25:00:00".
        val hours = milliseconds / 1000 / 3600

        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    private fun getLayoutResId(): Int {
        // The theme is checked at each inflation, so a reused row keeps the layout it was first
        // inflated with.
        return if (AppUtil.isDarkThemeActive()) {
            R.layout.videoplayer_list_item_theme_dark
        } else {
            R.layout.videoplayer_list_item_theme_light
        }
    }

    private fun updateMenuVisibility() {
        // Only the first matching branch runs. A select list hides the move, remove and favourite
        // items, a personal favourite list hides unfavourite, and other list types keep the full
        // menu.
        when {
            listType.isSelectAttr() -> {
                menu?.findItem(R.id.action_item_move_to_playlist)?.isVisible = false
                menu?.findItem(R.id.action_item_remove_from_playlist)?.isVisible = false
                menu?.findItem(R.id.action_item_mark_as_favrt)?.isVisible = false
            }
            listType.isPersonalFavouriteList() -> {
                menu?.findItem(R.id.action_item_unfavourite)?.isVisible = false
            }
        }
    }

    // Shared state as companion object properties
    companion object {
        val HANDLE_CONTENT_CHANGED = 1000
        var TAG = "VideoFolderListAdapter"
        private var currentFilePath: String? = null
        private var currentFileTitle: String? = null
        private var currentVideoId: Long = 0L
    }
}
