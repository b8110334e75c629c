package com.priritor.android.app.srplayer.models

/** One video of a user playlist, as PlayListItemAdapter shows it. */
class VideoItem(val id: Long, val path: String?, val title: String?, val duration: Long, val size: Long)
