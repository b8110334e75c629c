package com.priritor.android.app.srplayer.util2

/** One scene of a scene playlist: its id, start and end (ms) and title. */
class PlaylistEntry(val id: Int, val startTime: Int, val endTime: Int, val title: String?)
