package com.priritor.android.app.srplayer.scheme

object PlaybackConstants {
    object VrMode {
        val OFF = 0
        val ON = 1
    }
}
