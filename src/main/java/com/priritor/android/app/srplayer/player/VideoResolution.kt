package com.priritor.android.app.srplayer.player

/** The size of the playing video; index 0 is the width, 1 the height. */
class VideoResolution(width: Int, height: Int) {
    val dimensions = intArrayOf(width, height)
}
