package com.priritor.android.app.srplayer.listeners

import android.view.View

/** Row clicks of a drag list, handed from PlayListItemAdapter to its fragment. */
interface ListItemClickListener {
    fun onItemClick(view: View)

    fun onItemLongClick(view: View)
}
