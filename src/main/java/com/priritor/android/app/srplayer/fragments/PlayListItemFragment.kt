package com.priritor.android.app.srplayer.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.adapter.PlayListItemAdapter
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.listeners.ListItemClickListener
import com.priritor.android.app.srplayer.models.VideoItem
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.ThumbHandler
import com.woxthebox.draglistview.DragListView

/**
 * The videos of a user playlist (argument PLAYLIST_NAME), in their saved order. Dragging a row by
 * its handle reorders them, and the new order is saved.
 */
class PlayListItemFragment : Fragment() {

    private val listType = ListType(ListType.getPersonalFavouriteList(), 0L)
    private var playlistName: String? = null
    private var dragListView: DragListView? = null
    private var adapter: PlayListItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        playlistName = arguments?.getString(Constants.PLAYLIST_NAME)
        ThumbHandler.setContext(activity!!)
        val view = inflater.inflate(R.layout.playlist_item_fragment, container, false) as DragListView
        view.setLayoutManager(LinearLayoutManager(activity))
        view.setCanDragHorizontally(false)
        view.setDragListListener(object : DragListView.DragListListenerAdapter() {
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                if (fromPosition == toPosition) return
                // A playlist keeps its items in the order they were added, so adding them again
                // in the new order saves it.
                val db = DBHandler.getInstance(activity!!)
                for (item in adapter!!.itemList) {
                    db.removeItemFromPlaylist(playlistName, item.id)
                    db.addToPlaylist(playlistName!!, item.path!!)
                }
            }
        })
        dragListView = view
        refreshList()
        return view
    }

    /** Reads the playlist's items again and shows them. */
    fun refreshList() {
        val items = ArrayList<VideoItem>()
        DBHandler.getInstance(activity!!).queryPlaylistItems(playlistName)?.use {
            while (it.moveToNext())
                items.add(VideoItem(it.getLong(it.getColumnIndex("_id")), it.getString(it.getColumnIndex("_data")),
                        it.getString(it.getColumnIndex("title")), it.getLong(it.getColumnIndex("duration")),
                        it.getLong(it.getColumnIndex("_size"))))
        }
        adapter = PlayListItemAdapter(activity, listType, playlistName, items, R.id.list_item_drag_icon, false)
        adapter!!.setListItemClickListener(itemClickListener)
        dragListView?.setAdapter(adapter, true)
    }

    private val itemClickListener = object : ListItemClickListener {
        override fun onItemClick(view: View) {
            val item = view.tag as VideoItem
            AppUtil.mCurrPlayingPath = item.path
            val intent = Intent(activity, VideoPlayer::class.java)
            intent.putExtra(Constants.FILE_PATH, item.path)
            intent.putExtra(Constants.KEY_VIDEO_ID, item.id)
            intent.putExtra(Constants.LIST_TYPE, ListType.getLargeGrid())
            intent.putExtra(Constants.PLAYLIST_NAME, playlistName)
            startActivity(intent)
        }

        override fun onItemLongClick(view: View) {
            val item = view.tag as VideoItem
            ListLongClickDialog(activity!!, listType).createPopup(item.id, item.path, item.title, playlistName, 0, false, -1)
        }
    }
}
