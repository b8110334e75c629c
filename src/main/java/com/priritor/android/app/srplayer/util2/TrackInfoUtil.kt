package com.priritor.android.app.srplayer.util2

import android.media.MediaPlayer

object TrackInfoUtil {
    /** Indexes into MediaPlayer.getTrackInfo() of the tracks of one type. */
    class Tracks(val indexes: MutableList<Int>) {
        fun clear() = indexes.clear()

        fun getSize(): Int = indexes.size
    }

    fun tracksOf(player: MediaPlayer, trackType: Int): Tracks {
        val info = try { player.trackInfo } catch (e: IllegalStateException) { emptyArray<MediaPlayer.TrackInfo>() }
        return Tracks(info.indices.filter { info[it].trackType == trackType }.toMutableList())
    }
}
