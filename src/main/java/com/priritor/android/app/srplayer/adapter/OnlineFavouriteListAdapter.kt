/*
 * Backs a list of favourite online media with rows filled from a database cursor; each row shows a
 * title, a hidden path, a "resume / duration" line and a fixed cloud thumbnail. getView moves the
 * cursor to the requested position, then either inflates a new row with a view holder or reuses
 * convertView, and createVideoListItem fills the holder from the cursor's current row. Tapping a
 * row's option button copies that row's path, title and id into companion fields and opens a popup
 * menu. Choosing delete or rename passes those fields to a ListLongClickDialog.
 */
package com.priritor.android.app.srplayer.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.ListType

/**
 * getCount reports zero rows when mCursor is null or closed, so the list then asks getView for no
 * rows.
 */
class OnlineFavouriteListAdapter(private val mContext: Context, private val mCursor: Cursor?, private val mListType: ListType) : BaseAdapter() {
    private val mInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var mOnNotifyDataSetChangeListener: OnNotifyDataSetChangeListener? = null

    // menu settings
    private var menuPopup: PopupMenu? = null
    /**
     * Holds the menu of the most recently opened popup; it is replaced on every option-button
     * click.
     */
    private var mMenu : Menu? = null

    // dialog settings
    private var mLongClickDialog: ListLongClickDialog? = null

    private val mDBHandler: DBHandler = DBHandler.getInstance(mContext)

    /**
     * These fields belong to the companion, so they are shared by every adapter instance, and only
     * the row tapped last is ever acted on.
     */
    companion object {
        private val TAG = "OnlineFavouriteListAdapter"

        private var currentFilePath : String? = null
        private var currentFileTitle : String? = null
        private var currentVideoId : Long = 0
    }

    @SuppressLint("LongLogTag")
    private fun createVideoListItem(view: View, cursor: Cursor){
        Log.d(TAG,"createVideoListItem() ${cursor.position}")

        val urlIndex = cursor.getColumnIndex(DBHandler.MEDIA_NAME)
        val nameIndex = cursor.getColumnIndex(DBHandler.MEDIA_DISPLAY_NAME)
        val pathIndex = cursor.getColumnIndex(DBHandler.MEDIA_PATH)
        val durationIndex = cursor.getColumnIndex(DBHandler.MEDIA_DURATION)

        val holder = view.tag as BookmarkViewHolder
        // Every bound row gets -1 here, so the id later handed to the dialog through
        // currentVideoId is -1.
        holder.videoId = -1

        // The MEDIA_NAME column is read as an int and is used only to build the fallback title.
        val position = cursor.getInt(urlIndex)
        val tmpTitle = cursor.getString(nameIndex)
        // Only an empty display name falls back to makeTitle. A null name is not equal to "", so
        // it goes straight to the TextView.
        val title = if (tmpTitle == "") {
            makeTitle(position)
        } else {
            tmpTitle
        }
        holder.title.text = title
        // A TextView must be in the selected state for a marquee ellipsize to scroll.
        holder.title.isSelected = true

        val path = cursor.getString(pathIndex)
        holder.path.text = path

        val fileInfoDetailsStr: String
        val duration: Long
        val resumePosition: Long

        resumePosition = mDBHandler.getResumeForPath(path)
        duration = cursor.getLong(durationIndex)

        // "resume position / total duration"
        fileInfoDetailsStr = String.format("%s / %s", stringForTime(resumePosition), stringForTime(duration))
        // Rows with a stored resume position get a fixed colour span over the whole detail string;
        // other rows show plain text.
        if (resumePosition > 0L) {
            val wordToSpan = SpannableString(fileInfoDetailsStr)
            wordToSpan.setSpan(ForegroundColorSpan(-0xe16f01), 0, fileInfoDetailsStr.length, 0)
            holder.detail.text = wordToSpan
        } else {
            holder.detail.text = fileInfoDetailsStr
        }

        // Set option menu
        val menuButtonRootLayout = holder.optionMenuButton
        // findViewById returns null when the row layout lacks the button root id, so the menu is
        // then skipped.
        if (menuButtonRootLayout != null){
            if (AndroidVersion.isHoneycombOrLater()) {
                menuButtonRootLayout.visibility = View.VISIBLE
                // The row view is stored as the button's tag, so the click handler can reach the
                // row's holder through two getTag calls.
                menuButtonRootLayout.tag = view
                setOptionMenuClickListener(menuButtonRootLayout)
            }else{
                menuButtonRootLayout.visibility = View.GONE
            }
        }

        // Load the thumbnail icon
        val icon: Bitmap?
        var mThumbnailResID = R.drawable.cloud_icon
        // The same drawable is decoded on every bind. decodeResource may return null, which leaves
        // the previous image in place.
        icon = BitmapFactory.decodeResource(mContext.resources, mThumbnailResID)
        if (icon != null){
            holder.firstImage.setImageBitmap(icon)
        }
    }

    /**
     * Runs on each bind and replaces the button's listener. A click reads the row's data at click
     * time rather than at bind time, so a recycled row reports whatever it shows now.
     */
    private fun setOptionMenuClickListener(menuButtonRootLayout: View?){
        if(menuButtonRootLayout != null) {
            menuButtonRootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val parentView = v.getTag() as View
                    val viewHolder = parentView.getTag() as OnlineFavouriteListAdapter.BookmarkViewHolder
                    if (viewHolder != null){
                        currentFilePath = viewHolder.path.text.toString()
                        currentFileTitle = viewHolder.title.text.toString()
                        currentVideoId = viewHolder.videoId
                        val menuButton: View = v.findViewById(R.id.list_item_option_menu_button)
                        // Anchors the popup to the inner menu button when present, otherwise to
                        // the clicked layout itself.
                        if(menuButton != null) menuPopup = PopupMenu(mContext, menuButton) else menuPopup = PopupMenu(mContext, v)
                        mMenu = menuPopup?.menu
                        menuPopup?.menuInflater?.inflate(R.menu.online_list_item_option_menu, mMenu)
                        menuPopup?.setOnDismissListener(object : PopupMenu.OnDismissListener {
                            override fun onDismiss(menu: PopupMenu) {
                                // Dropping the dialog means the next menu selection builds a new
                                // one from the then-current companion fields, instead of reusing
                                // one set up for an earlier row.
                                mLongClickDialog = null
                            }
                        })
                        menuPopup?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(item: MenuItem): Boolean {
                                return onMenuItemSelected(item)
                            }
                        })
                        menuPopup?.show()
                    }
                }
            })
        }
    }

    private fun bindView(view: View?, context: Context?, cursor: Cursor?) {
        if (cursor != null) {
            createVideoListItem(view!!, cursor)
        }
    }

    private fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        // Inflating with a null parent ignores the layout's root layout params. The holder is
        // stored as the tag because createVideoListItem casts it back.
        val view = mInflater.inflate(this.rowLayout, null)
        val viewHolder = BookmarkViewHolder(view)
        view.tag = viewHolder
        return view
    }

    /**
     * A position of 0 or less yields "Video"; 5 yields "Video_5".
     */
    private fun makeTitle(position: Int): String {
        var title: String = "Video"
        if (position > 0) {
            title += "_" + position
        }
        return title
    }

    /**
     * Builds the dialog only if none exists, filling it from the companion fields. Item ids other
     * than delete and rename are ignored but still reported as handled by returning true.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (mLongClickDialog == null) {
            mLongClickDialog = ListLongClickDialog(mContext, mListType)
            if (mLongClickDialog != null) {
                mLongClickDialog!!.setListItemInfo(currentVideoId, currentFilePath,
                    currentFileTitle, null, 0, false, -1)
            }
        }
        when (itemId) {
            R.id.action_delete_bookmark -> mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.DELETE)
            R.id.action_item_rename -> mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)
        }
        return true
    }

    /**
     * Negative times show a placeholder. Hours are not wrapped: 90061000 ms gives 25:01:01.
     */
    private fun stringForTime(timeMs: Long): String {
        var retval: String
        if (timeMs < 0) {
            retval = "-:--:--"
        } else {
            var totalSeconds = timeMs / 1000
            val seconds = totalSeconds % 60
            totalSeconds /= 60
            val minutes = totalSeconds % 60
            val hours = totalSeconds / 60
            retval = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
        return retval
    }

    /**
     * The theme is checked at each inflate. Reused convertViews keep the layout they were first
     * inflated with.
     */
    private val rowLayout: Int
        private get() {
            var retval: Int
            if (AppUtil.isDarkThemeActive()) { // Dark theme layout
                retval = R.layout.videoplayer_list_item_theme_dark
            } else {
                retval = R.layout.videoplayer_list_item_theme_light
            }
            return retval
        }

    public fun setOnNotifyDataSetChangeListener(listener: OnNotifyDataSetChangeListener) {
        mOnNotifyDataSetChangeListener = listener
    }

    public override fun getCount(): Int {
        val count = if (mCursor == null || mCursor.isClosed) 0 else mCursor.count
        return count
    }

    /**
     * Every position returns null here and 0 from getItemId, so neither can identify a row.
     */
    public override fun getItem(position: Int): Any? {
        return null
    }

    public override fun getItemId(position: Int): Long {
        return 0
    }

    public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // The position must lie within getCount; otherwise moveToPosition fails and this throws.
        if (!mCursor!!.moveToPosition(position)) {
            throw IllegalStateException("couldn't move cursor to position $position")
        }
        var v: View?
        if (convertView == null) {
            v = newView(mContext, mCursor, parent)
        } else {
            v = convertView
        }
        bindView(v, mContext, mCursor)
        return v
    }

    /**
     * Each view lookup is lazy, so findViewById runs at most once per row, on first access.
     */
    inner class BookmarkViewHolder(private val mRow: View)
    {
        val firstImage : ImageView by lazy {
            mRow.findViewById<ImageView>(R.id.thumbnail)
        }

        val title: TextView by lazy {
            mRow.findViewById<TextView>(R.id.filetitle)
        }

        val detail : TextView by lazy {
            mRow.findViewById<TextView>(R.id.fileduration)
        }

        val path : TextView by lazy {
            // The path view is hidden the first time it is accessed, but it still holds the text
            // that the click handler reads back.
            mRow.findViewById<TextView>(R.id.filepath).apply { visibility = View.GONE }
        }

        val optionMenuButton: LinearLayout? by lazy {
            mRow.findViewById<LinearLayout>(R.id.list_item_option_menu_button_root)
        }

        /**
         * Written as -1 on every bind and copied into currentVideoId when the menu opens.
         */
        var videoId: Long = 0
    }

    /**
     * Listener type stored by setOnNotifyDataSetChangeListener.
     */
    interface OnNotifyDataSetChangeListener {
        public fun onChange()
    }
}
