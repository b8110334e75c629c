package com.priritor.android.app.srplayer.dialogs

import android.support.v7.app.AlertDialog
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.PreferenceStore

/** The subtitle button's choice: off, or on at a small, medium or large size. */
class SubtitleSettingPopup(player: VideoPlayer) {
    init {
        val subtitles = player.subtitleController!!
        val prefs = PreferenceStore.PlayerPreferences.getInstance(player)
        val sizeKey = PreferenceStore.PlayerPreferences.getSubtitleSizeKey()
        val checked = if (subtitles.subtitleActive) 1 + prefs.getInt(sizeKey, sizeIndexSmall) else 0
        AlertDialog.Builder(player).setTitle(R.string.subtitles)
                .setSingleChoiceItems(R.array.subtitle_settings, checked) { dialog, which ->
                    if (which > 0) {
                        prefs.putInt(sizeKey, which - 1)
                        subtitles.setTextSizeForPreference()
                    }
                    subtitles.setSubtitleActive(which > 0)
                    dialog.dismiss()
                }
                .show()
    }

    companion object {
        val sizeIndexSmall = 0
        val sizeIndexMedium = 1
        val sizeIndexLarge = 2
        // Text sizes (sp) for the small, medium and large index
        val fontSizeSmall = 18
        val fontSizeMedium = 22
        val fontSizeLarge = 28
    }
}
