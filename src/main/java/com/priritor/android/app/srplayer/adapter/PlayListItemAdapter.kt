/*
 * Shows a list of VideoItem objects as draggable playlist rows, built on DragItemAdapter from the
 * draglistview library. onCreateViewHolder inflates a dark or light row layout, and
 * onBindViewHolder fills it through createVideoListItem with the title, the resume position
 * against the duration, the size and a thumbnail. Row clicks and long clicks go to
 * itemClickListener, while the option button opens a PopupMenu whose choices are passed to a
 * ListLongClickDialog. The chosen video is saved in companion fields before the popup opens, and
 * onMenuItemSelected reads those fields later; because they live in the companion, every instance
 * of the adapter shares them.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.Context
import android.text.SpannableString
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.listeners.ListItemClickListener
import com.priritor.android.app.srplayer.models.VideoItem
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler
import com.woxthebox.draglistview.DragItemAdapter

/**
 * mGrabHandleId and mDragOnLongPress are passed to each ViewHolder to set up dragging, and list
 * becomes the library's itemList in init.
 */
class PlayListItemAdapter(
    private val context: Context?,
    private val mListType: ListType?,
    private val mPlaylistName: String?,
    list: ArrayList<VideoItem>,
    private val mGrabHandleId: Int,
    private val mDragOnLongPress: Boolean,
) : DragItemAdapter<VideoItem, PlayListItemAdapter.ViewHolder>() {
    private var mMenu: Menu? = null
    private var menuPopup: PopupMenu? = null
    /**
     * Created on the first menu choice and cleared when the popup closes, so one popup session
     * keeps using one dialog.
     */
    private var mLongClickDialog: ListLongClickDialog? = null
    /**
     * Holds the database handle from init; rows read their stored resume position through it.
     */
    private var mVideoDB: DBHandler? = null
    var itemClickListener: ListItemClickListener? = null
    

    /**
     * Each view getter calls findViewById once and caches the result in its field, so rebinding a
     * recycled row skips the lookups.
     */
    inner class ViewHolder(row: View) :
        DragItemAdapter.ViewHolder(row, mGrabHandleId, mDragOnLongPress) {
        private var titleView: TextView? = null
        private var detailView: TextView? = null
        private var sizeView: TextView? = null
        private var pathView: TextView? = null
        private var firstImageView: ImageView? = null
        private var optionMenuButton: LinearLayout? = null

        var row: View = row

        public override fun onItemClicked(view: View?) {
            if (view != null) {
                itemClickListener?.onItemClick(view)
            }
        }

        /**
         * Always returns true, so the long click counts as handled even when no listener is set.
         */
        public override fun onItemLongClicked(view: View?): Boolean {
            if (view != null) {
                itemClickListener?.onItemLongClick(view)
            }
            return true
        }

        /**
         * Returns null when the row layout has no option button; callers check for this before
         * use.
         */
        fun getOptionMenuButton(): LinearLayout? {
            if (optionMenuButton == null) {
                optionMenuButton =
                    row.findViewById<LinearLayout>(R.id.list_item_option_menu_button_root)
            }
            return optionMenuButton
        }

        fun getFirstImage(): ImageView {
            if (firstImageView == null) {
                firstImageView = row.findViewById<ImageView>(R.id.thumbnail)
            }
            // The cast assumes the inflated layout contains R.id.thumbnail, and it throws if that
            // id is absent.
            return firstImageView as ImageView
        }

        fun getTitle(): TextView {
            if (titleView == null) {
                titleView = row.findViewById<TextView>(R.id.filetitle)
            }
            return titleView as TextView
        }

        fun getDetail(): TextView {
            if (detailView == null) {
                detailView = row.findViewById<TextView>(R.id.fileduration)
            }
            return detailView as TextView
        }

        fun getSize(): TextView? {
            if (sizeView == null) {
                sizeView = row.findViewById<TextView>(R.id.filesize)
            }
            return sizeView
        }

        fun getPath(): TextView {
            if (pathView == null) {
                pathView = row.findViewById<TextView>(R.id.filepath)
                // The path view is hidden on its first lookup, but createVideoListItem still sets
                // its text.
                pathView?.visibility = View.GONE
            }
            return pathView as TextView
        }
    }

    init {
        itemList = list
        // A null context throws here, so the adapter needs a non-null Context even though the
        // parameter type allows null.
        mVideoDB = DBHandler.getInstance(context!!)
    }

    fun setListItemClickListener(listener: ListItemClickListener) {
        itemClickListener = listener
    }

    /**
     * The click handler reads the VideoItem from the button's tag, which createVideoListItem sets
     * on every bind, so a recycled button always opens the menu for the item it now shows.
     */
    private fun setOptionMenuClickListener(row: View?) {
        if (row != null) {
            row.setOnClickListener(View.OnClickListener { v ->
                val videoItem: VideoItem = v.tag as VideoItem
                currentFilePath = videoItem.path
                currentFileTitle = videoItem.title
                currentVideoId = videoItem.id
                val anchorButton: View? =
                    v.findViewById<View>(R.id.list_item_option_menu_button)

                // The popup is anchored to the inner menu button when the row has one, and
                // otherwise to the clicked view itself.
                menuPopup = if (anchorButton != null) {
                    PopupMenu(context, anchorButton)
                } else {
                    PopupMenu(context, v)
                }
                mMenu = menuPopup?.menu
                menuPopup?.menuInflater?.inflate(R.menu.playlist_item_option_menu, mMenu)
                if (mMenu != null) {
                    hideUnfavouriteMenuItem()
                }
                // Clearing the dialog on dismiss means the next menu choice builds a new dialog
                // from the newly saved companion fields, not from the previous video.
                menuPopup?.setOnDismissListener { mLongClickDialog = null }
                menuPopup?.setOnMenuItemClickListener { item -> onMenuItemSelected(item) }
                menuPopup?.show()
            })
        }
    }

    private fun createVideoListItem(holder: ViewHolder, videoItem: VideoItem) {
        val titleText: TextView = holder.getTitle()
        titleText.text = videoItem.title
        titleText.isSelected = true
        val pathText = holder.getPath()
        pathText.text = videoItem.path
        // Without a database, lastTime is 0, so the text is shown without the highlight colour.
        val lastTime: Long = if (mVideoDB != null) {
            mVideoDB!!.getResumeByPath(videoItem.path)
        } else {
            0L
        }
        val duration = videoItem.duration
        val detailTxt =
            String.format("%s / %s", stringForTime(lastTime), stringForTime(duration))

        // Highlight the time text when a resume position is stored
        if (lastTime > 0) {
            val str: SpannableString = SpannableString(detailTxt)
            // The span covers the whole text, from index 0 to its length, so both times get the
            // colour.
            str.setSpan(ForegroundColorSpan(0xff1e90ff.toInt()), 0, detailTxt.length, 0)
            holder.getDetail().text = str
        } else {
            holder.getDetail().text = detailTxt
        }
        val filesize: String? = Formatter.formatFileSize(context, videoItem.size)
        if (holder.getSize() != null && filesize != null) {
            holder.getSize()?.text = filesize
        }
        if (holder.getOptionMenuButton() != null) {
            // On versions where the option menu is not supported, the button is hidden and gets no
            // listener or tag.
            if (AndroidVersion.isOptionMenuSupported()) {
                holder.getOptionMenuButton()?.visibility = View.VISIBLE
                holder.getOptionMenuButton()?.tag = videoItem
                setOptionMenuClickListener(holder.getOptionMenuButton())
            } else {
                holder.getOptionMenuButton()?.visibility = View.GONE
            }
        }
        // When thumbnails are turned off, the image view is not touched; when they are on, the
        // default bitmap is used if no thumbnail exists for the path.
        if (AppUtil.isThumbnailShow) {
            val bitmap = ThumbHandler.getBitmap(videoItem.path)
            if (bitmap != null) {
                holder.getFirstImage().setImageBitmap(bitmap)
            } else {
                val defBitmap =
                    ThumbHandler.getDefaultBitmap()
                if (defBitmap != null) {
                    holder.getFirstImage().setImageBitmap(defBitmap)
                }
            }
        }
    }

    /**
     * Builds the dialog once per popup with the saved id, path and title, then turns the menu id
     * into a dialog constant. Both add ids lead to ADD_TO_PLAYLIST, and any id not listed does
     * nothing. Always returns true, so the popup treats the click as handled.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (mLongClickDialog == null) {
            mLongClickDialog = ListLongClickDialog(context!!, mListType!!)
            mLongClickDialog?.setListItemInfo(
                currentVideoId, currentFilePath,
                currentFileTitle, mPlaylistName, 0, false, -1
            )
        }
        when (itemId) {
            R.id.action_item_add, R.id.action_item_add_to_playlist -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.ADD_TO_PLAYLIST)
                }
            }
            R.id.action_item_delete -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.DELETE)
                }
            }
            R.id.action_item_details -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.PROPERTIES)
                }
            }
            R.id.action_item_mark_as_favrt -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.MARK_AS_FAVOURITE)
                }
            }
            R.id.action_item_move_to_playlist -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.MOVE_TO_PLAYLIST)
                }
            }
            R.id.action_item_remove_from_playlist -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.REMOVE_FROM_PLAYLIST)
                }
            }
            R.id.action_item_share -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)
                }
            }
            R.id.action_item_unfavourite -> {
                if (mLongClickDialog != null) {
                    mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.OPEN_FOLDER_UNFAVOURITE)
                }
            }
        }
        return true
    }

    /**
     * For example, 3,725,000 ms gives 3725 seconds, which is 5 seconds, 62 % 60 = 2 minutes and 1
     * hour, so "01:02:05". Hours do not wrap, so 100 hours prints as "100:00:00". Fractions of a
     * second are dropped, and a negative time gives the placeholder.
     */
    private fun stringForTime(timeMs: Long): String {
        if (timeMs < 0) return "-:--:--"

        val totalSeconds = timeMs / 1000

        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600

        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    private fun getRowLayout(): Int {
        // The dark theme uses the dark row layout; every other theme uses the light one.
        return if (AppUtil.isDarkThemeActive())
            R.layout.playlist_list_item_theme_dark
        else R.layout.playlist_list_item_theme_light
    }

    /**
     * Runs each time a popup is built, so the unfavourite entry never shows in this adapter's
     * menu.
     */
    private fun hideUnfavouriteMenuItem() {
        if (mMenu != null) {
            val unFavouriteMenuItem = mMenu!!.findItem(R.id.action_item_unfavourite)
            if (unFavouriteMenuItem != null) unFavouriteMenuItem.setVisible(false)
        }
    }

    /**
     * Uses the VideoItem id as the row's unique id, so two items with the same id would clash.
     */
    override fun getUniqueItemId(position: Int): Long {
        return itemList!![position].id
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The super call runs first so the library can set its own drag state on the holder before
        // the row content is filled.
        super.onBindViewHolder(holder, position)
        val videoItem: VideoItem = itemList!![position]
        createVideoListItem(holder, videoItem)
        val itemView = holder.itemView
        // The row's tag holds its VideoItem, so listeners that receive the row view can read the
        // item from it.
        itemView.tag = itemList!![position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(getRowLayout(), parent, false)
        return ViewHolder(view)
    }

    companion object {
        var TAG: String = "PlayListItemAdapter"
        val HANDLE_CONTENT_CHANGED: Int = 1000
        /**
         * These fields are shared by every adapter instance and are overwritten by each
         * option-button click, just before the popup that reads them opens.
         */
        private var currentVideoId: Long = 0
        private var currentFilePath: String? = null
        private var currentFileTitle: String? = null
    }

}
