package com.priritor.android.app.srplayer.util2

import android.media.MediaPlayer

object TrackInfoUtil {
    /** The tracks of one type: their indexes into MediaPlayer.getTrackInfo() and their languages. */
    class Tracks(val indexes: MutableList<Int>, val languages: MutableList<String>) {
        fun clear() {
            indexes.clear()
            languages.clear()
        }

        fun getSize(): Int = indexes.size
    }

    fun tracksOf(player: MediaPlayer, trackType: Int): Tracks {
        val info = try { player.trackInfo } catch (e: IllegalStateException) { emptyArray<MediaPlayer.TrackInfo>() }
        val indexes = info.indices.filter { info[it].trackType == trackType }
        return Tracks(indexes.toMutableList(), indexes.map { info[it].language ?: "" }.toMutableList())
    }
}
