package com.priritor.android.app.srplayer.dialogs

import com.priritor.android.app.srplayer.player.VideoPlayer

class SubtitleSettingPopup(player: VideoPlayer) {
    init {
        TODO("issue 7: subtitle settings dialog")
    }

    companion object {
        val sizeIndexSmall = 0
        val sizeIndexMedium = 1
        val sizeIndexLarge = 2
        // Text sizes (sp) for the small, medium and large index, in the order SubtitleController reads them
        val fontSizeMode = 18
        val fontSizeSmall = 22
        val fontSizeLarge = 28
    }
}
