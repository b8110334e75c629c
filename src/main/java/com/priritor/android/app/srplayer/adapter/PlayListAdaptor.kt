/*
 * Feeds a list with one row per playlist name, showing a thumbnail, a title and a video count.
 * getView inflates a row only when none is recycled, then bindView queries VideoDbHandler for that
 * playlist's cursor, reads its count, closes it and styles the row. Favourites, bookmarks and the
 * default playlist get a bold, colored title; other playlists get a plain one. Each row's option
 * button keeps its row view in its tag, so a click can reach the ViewHolder, store the playlist
 * name in curPlaylistName and show a popup menu. Menu choices are passed to a ListLongClickDialog
 * that is created lazily with that name.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.util2.AndroidVersion
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.VideoDbHandler

/**
 * The row layout is chosen by the current theme, both for the ArrayAdapter constructor and again
 * on every inflate in newView.
 */
class PlayListAdaptor(private val mContext: Context, private val mListType: ListType, private val mPlaylistNameArray: ArrayList<String>?
) : ArrayAdapter<String>(mContext, RESOURCE, mPlaylistNameArray)
{
    private val mInflater: LayoutInflater

    /**
     * Written by the option button click listener and read later by onMenuItemSelected, so it
     * names the playlist whose popup was opened most recently.
     */
    private var curPlaylistName: String? = null

    private var mOnNotifyDataSetChangeListener: VideoFolderviewAdapter.OnNotifyDataSetChangeListener? = null

    private var mDB: VideoDbHandler? = null
    private var menuPopup: PopupMenu? = null
    private var mMenu: Menu? = null
    /**
     * Created on the first menu selection and cleared when the popup is dismissed, so each popup
     * gets a dialog set up with the playlist name current at that time.
     */
    private var mLongClickDialog: ListLongClickDialog? = null
    private var favouritePlaylistThumb: Bitmap? = null
        /**
         * Decodes the drawable on first read, or again if the bitmap was recycled, so all rows
         * share one Bitmap until then.
         */
        private get() {
            if (field == null || field!!.isRecycled) {
                field = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_folder_fav)
            }
            return field
        }
    private var bookmarkPlaylistThumb: Bitmap? = null
        private get() {
            if (field == null || field!!.isRecycled) {
                field = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_folder_bookmark)
            }
            return field
        }
    private var defaultPlaylistThumb: Bitmap? = null
        private get() {
            if (field == null || field!!.isRecycled) {
                field = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_folder_movie)
            }
            return field
        }
    /**
     * Decodes the same drawable as the default thumbnail, but keeps it in its own Bitmap field.
     */
    private var userPlaylistThumb: Bitmap? = null
        private get() {
            if (field == null || field!!.isRecycled) {
                field = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_folder_movie)
            }
            return field
        }

    companion object
    {
        var TAG = "PlayListAdaptor"

        // This is a getter with no backing field, so the theme is checked again on each access.
        private val RESOURCE: Int
        get()
        {
            return if (AppUtil.getCurrentTheme() == AppUtil.THEME_DARK)
            {
                R.layout.playlist_item_theme_dark
            }
            else
            {
                R.layout.playlist_item_theme_light
            }
        }
    }

    init
    {
        Log.d(TAG, "PlayListAdaptor()")
        // Shared handler that bindView queries once per bound row.
        mDB = VideoDbHandler.getInstance(mContext)
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    private fun newView(context: Context, parent: ViewGroup): View
    {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        val itemView: View = mInflater.inflate(RESOURCE, null)
        // The holder stored in the tag is how bindView and the option click listener find this
        // row's cached child views.
        itemView.tag = ViewHolder(itemView)
        return itemView
    }

    inner class ViewHolder(private val mRow: View)
    {
        // Each view is looked up on first access and cached once found
        var title: TextView? = null
            get()
            {
                if (field == null)
                {
                    field = mRow.findViewById(R.id.filetitle)
                }
                return field
            }
            private set
        var noItemText: TextView? = null
            get()
            {
                if (field == null)
                {
                    field = mRow.findViewById(R.id.text_no_of_items)
                }
                return field
            }
            private set
        var firstImage: ImageView? = null
            get()
            {
                if (field == null)
                {
                    field = mRow.findViewById(R.id.thumbnail)
                }
                return field
            }
            private set
        var optionMenuButton: LinearLayout? = null
            get()
            {
                if (field == null)
                {
                    field = mRow.findViewById(R.id.list_item_option_menu_button_root)
                }
                return field
            }
            private set
    }

    /**
     * The singular string is used only when the count is exactly 1; for example, a count of 3
     * formats count_video with 3. bindView calls this only for counts above zero.
     */
    private fun getItemCounterString(cursor: Cursor): String?
    {
        val noOfVideo: String = if (cursor.count == 1)
        {
            mContext.getString(R.string.count_single_video)
        }
        else
        {
            mContext.getString(R.string.count_video, cursor.count)
        }
        return noOfVideo
    }

    private fun setOptionMenuClickListener(optionMenu: View?)
    {
        optionMenu?.setOnClickListener(object: View.OnClickListener
        {
            override fun onClick(v: View)
            {
                // This relies on two tags: bindView sets the button's tag to the row, and newView
                // sets the row's tag to the ViewHolder.
                val itemRoot : View = v.tag as View
                val holder = itemRoot.tag as ViewHolder
                // For built-in playlists the title holds a SpannableString, and toString returns
                // just its plain characters.
                curPlaylistName = holder.title?.text.toString()
                //Going to show popup menu
                val menuButton: View = v.findViewById(R.id.list_item_option_menu_button)
                // findViewById searches v and its children; if the inner button is not found, the
                // popup is anchored to v itself.
                if (menuButton != null)
                {
                    menuPopup = PopupMenu(mContext, menuButton)
                }
                else
                {
                    menuPopup = PopupMenu(mContext, v)
                }
                mMenu = menuPopup?.menu
                //Inflate the menu based on item selected
                val menuId: Int = if ((curPlaylistName == AppUtil.FAVOURITE_PLAYLIST)
                        || (curPlaylistName == AppUtil.BOOKMARK_PLAYLIST)
                        || (curPlaylistName == VideoDbHandler.DEFAULT_PLAYLIST))
                {
                    R.menu.favourite_playlist_option_menu
                }
                else
                {
                    R.menu.playlist_option_menu
                }
                menuPopup?.menuInflater?.inflate(menuId, mMenu)
                // Dropping the dialog here makes the next selection build a new one with the name
                // current at that time.
                menuPopup?.setOnDismissListener {
                    mLongClickDialog = null
                }
                menuPopup?.setOnMenuItemClickListener { item : MenuItem ->
                    onMenuItemSelected(item)
                }
                menuPopup?.show()
            }
        })
    }
    
    
    private fun updateListItem(view: View?, pos: Int)
    {
        if (view != null)
        {
            bindView(view, pos)
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean
    {
        val id = item.itemId
        if (mLongClickDialog == null)
        {
            mLongClickDialog = ListLongClickDialog(mContext, mListType)
            // Only the playlist name is given; the other fields are passed as -1, null or false.
            mLongClickDialog?.setListItemInfo(-1, null, curPlaylistName, null,
                    -1, false, -1)
        }
        // Each menu id maps to one dialog action. Any other id does nothing, but it is still
        // reported as handled.
        when (id)
        {
            R.id.action_item_folder_share -> mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)
            R.id.action_item_playlist_delete -> mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.DELETE)
            R.id.action_item_playlist_open -> mLongClickDialog?.onMenuItemSelected(ListLongClickDialog.OPEN_FOLDER_UNFAVOURITE)
            else -> { }
        }
        // Returning true tells PopupMenu that the click has been consumed.
        return true
    }

    fun setOnNotifyDataSetChangeListener(onNotifyDataSetChangeListener: VideoFolderviewAdapter.OnNotifyDataSetChangeListener)
    {
        mOnNotifyDataSetChangeListener = onNotifyDataSetChangeListener
    }

    private fun bindView(view: View, pos: Int)
    {
        val holder = view.tag as ViewHolder

        // pos must be within the array; getView checks this before calling.
        val plName = mPlaylistNameArray!![pos]
        var cursor: Cursor?
        var text: String?
        when (plName)
        {
            AppUtil.FAVOURITE_PLAYLIST ->
            {
                cursor = mDB?.getFavouriteCursor()
            }
            AppUtil.BOOKMARK_PLAYLIST ->
            {
                cursor = mDB?.getBookmarkCursor()
            }
            else ->
            {
                cursor = mDB?.getPlaylistCursor(plName)
            }
        }
        // The cursor is used only for its count and is closed on both paths. A null or empty
        // cursor shows fixed text instead of a count.
        if (cursor != null && cursor.count > 0)
        {
            text = getItemCounterString(cursor)
            cursor.close()
        }
        else
        {
            text = "Empty Playlist"
            cursor?.close()
        }
        holder.noItemText?.setText(text)

        // Built-in titles are matched against localized string resources here, while the cursor
        // query above matches AppUtil constants. Each built-in branch colors the whole name with
        // the same fixed color span.
        if (plName == mContext.getString(R.string.favourites))
        {
            //Favourites
            holder.firstImage?.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.firstImage?.setImageBitmap(favouritePlaylistThumb)
            val length = plName.length
            val spanText = SpannableString(plName)
            spanText.setSpan(ForegroundColorSpan(-0xe16f01), 0, length, 0)
            holder.title?.setTypeface(Typeface.DEFAULT_BOLD)
            holder.title?.setText(spanText)
        }
        else if (plName == mContext.getString(R.string.bookmarks))
        {
            //Bookmarks
            holder.firstImage?.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.firstImage?.setImageBitmap(bookmarkPlaylistThumb)
            val length = plName.length
            val spanText = SpannableString(plName)
            spanText.setSpan(ForegroundColorSpan(-0xe16f01), 0, length, 0)
            holder.title?.setTypeface(Typeface.DEFAULT_BOLD)
            holder.title?.setText(spanText)
        }
        else if (plName == VideoDbHandler.DEFAULT_PLAYLIST)
        {
            //Default
            holder.firstImage?.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.firstImage?.setImageBitmap(defaultPlaylistThumb)
            val length = plName.length
            val spanText = SpannableString(plName)
            spanText.setSpan(ForegroundColorSpan(-0xe16f01), 0, length, 0)
            holder.title?.setTypeface(Typeface.DEFAULT_BOLD)
            holder.title?.setText(spanText)
        }
        else
        {
            //User created
            holder.firstImage?.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.firstImage?.setImageBitmap(userPlaylistThumb)
            // The typeface is reset explicitly because a recycled row may have been bold for a
            // built-in playlist.
            holder.title?.setTypeface(Typeface.DEFAULT)
            holder.title?.setText(plName)
        }
        holder.title?.isSelected = true

        if (holder.optionMenuButton != null)
        {
            // When popup menus are not supported, the option button is hidden and gets no
            // listener.
            if (AndroidVersion.isPopupMenuSupported())
            {
                holder.optionMenuButton!!.visibility = View.VISIBLE
                // The row must be stored in the tag before the listener can run, because onClick
                // reads it. A new listener replaces the old one on every bind.
                holder.optionMenuButton!!.tag = view
                setOptionMenuClickListener(holder.optionMenuButton)
            }
            else
            {
                holder.optionMenuButton!!.visibility = View.GONE
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View?
    {
        var view = convertView
        // Positions past the end of the array, or a null array, return a null view; otherwise a
        // recycled convertView is reused.
        if (mPlaylistNameArray != null && position < mPlaylistNameArray.size)
        {
            if (view == null)
            {
                view = newView(mContext, parent)
            }
            // New and recycled rows are both rebound here, so a recycled row shows the data for
            // its new position.
            updateListItem(view, position)
        }
        else
        {
            view = null
        }
        return view
    }
}
