package com.priritor.android.app.srplayer.dialogs

import android.support.v7.app.AlertDialog
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer

/** The audio track choice: lists the playing video's audio tracks and plays the one picked. */
class WidgetUpdater(player: VideoPlayer) {
    init {
        val tracks = player.audioTracks
        val labels = Array(tracks.getSize()) { player.getString(R.string.audio_track_n, it + 1, tracks.languages[it]) }
        AlertDialog.Builder(player).setTitle(R.string.audio_tracks)
                .setSingleChoiceItems(labels, tracks.indexes.indexOf(player.playerServiceUtil!!.selectedAudioTrack)) { dialog, which ->
                    player.selectAudioTrack(which)
                    dialog.dismiss()
                }
                .show()
    }
}
