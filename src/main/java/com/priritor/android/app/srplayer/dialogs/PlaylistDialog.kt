package com.priritor.android.app.srplayer.dialogs

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.VideoDbHandler

/**
 * Shows the user playlists and "New playlist" to put a video in. In move mode the video also
 * leaves the playlist it came from, which is not offered as a target.
 */
class PlaylistDialog(private val context: Context, private val videoId: Long, private val path: String?,
                     private val playlistName: String?, private val mode: Int) {

    private val db = VideoDbHandler.getInstance(context)

    init {
        val names = ArrayList<String>()
        db.queryScenePlaylist()?.use {
            while (it.moveToNext()) {
                val name = it.getString(it.getColumnIndex(VideoDbHandler.keyPlaylistName))
                if (name != playlistName) names.add(name)
            }
        }
        AlertDialog.Builder(context)
                .setTitle(if (mode == movePlaylistMode) "Move to playlist" else "Add to playlist")
                .setItems((listOf("New playlist") + names).toTypedArray()) { _, which ->
                    if (which == 0) askNewName() else putInto(names[which - 1])
                }
                .show()
    }

    private fun askNewName() {
        val input = EditText(context)
        AlertDialog.Builder(context)
                .setTitle("New playlist")
                .setView(input)
                .setPositiveButton(R.string.save) { _, _ ->
                    val name = input.text.toString().trim()
                    if (name.isNotEmpty()) putInto(name)
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /** Adds the video to [name] (creating the playlist if new); a move also removes it from the source. */
    private fun putInto(name: String) {
        if (path == null || !db.addToPlaylist(name, path)) {
            AppUtil.showToast(context, "Could not add to '$name'")
            return
        }
        if (mode == movePlaylistMode) {
            db.removeItemFromPlaylist(playlistName, videoId)
            (context as? FolderListActivity)?.playListItemFragment?.refreshList()
        }
        AppUtil.showToast(context, "Added to '$name'")
    }

    companion object {
        val newPlaylistMode = 0
        val movePlaylistMode = 1
    }
}
