package com.priritor.android.app.srplayer.dialogs

import com.priritor.android.app.srplayer.player.VideoPlayer

class WidgetUpdater(player: VideoPlayer) {
    init {
        TODO("issue 7: audio track dialog")
    }
}
