package com.priritor.android.app.srplayer.fragments

import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.adapter.SelectListAdapter
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.FileOperationThread
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.ThumbHandler

/** All videos with a check box each; the checked ones can be hidden. */
class SelectListFragment : Fragment() {

    private var cursor: Cursor? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(if (AppUtil.isDarkThemeActive())
            R.layout.videogridviewlayout_theme_dark else R.layout.videogridviewlayout_theme_light, container, false)
        selectedIds = HashSet()
        ThumbHandler.setContext(activity!!)
        val sortBy = PreferenceStore.getInstance(activity!!).getInt(PreferenceStore.sortByKey, Constants.SORTBY_DATE)
        cursor = DBHandler.getInstance(activity!!).queryVideos(0, true, null, false, -1, sortBy)
        val grid = root.findViewById<GridView>(R.id.gridview)
        grid.adapter = SelectListAdapter(activity!!, ListType(ListType.getList(), ListType.getDelete()), cursor)
        root.findViewById<TextView>(R.id.EmptyText).setText(R.string.search_empty)
        grid.emptyView = root.findViewById(R.id.ResultEmpty)
        grid.setOnItemClickListener { _, view, _, _ ->
            val holder = view.tag as SelectListAdapter.ViewHolder
            if (!selectedIds!!.remove(holder.videoId))
                selectedIds!!.add(holder.videoId)
            holder.checkBox.isChecked = selectedIds!!.contains(holder.videoId)
        }
        return root
    }

    /** Moves the checked videos into the hidden folder. */
    fun hideSelected() {
        if (selectedIds.isNullOrEmpty())
            return
        FileOperationThread(ArrayList(selectedIds!!), activity!!, FileOperationThread.OPERATION_HIDE).start()
        selectedIds!!.clear()
    }

    override fun onDestroyView() {
        cursor?.close()
        super.onDestroyView()
    }

    companion object {
        var selectedIds: MutableCollection<Long>? = null
    }
}
