package com.priritor.android.app.srplayer.util2

import com.priritor.android.app.srplayer.player.VideoPlayer

/** Publishes what the player is playing to the lists, which read it from AppUtil. */
object PlayerStatus {
    fun setCurrentSceneId(sceneId: Int) {
        AppUtil.mCurrPlayingSubSceneId = sceneId
    }

    fun setCurrentPlayingPath(path: String?) {
        AppUtil.mCurrPlayingPath = path
    }

    fun isOptionEnabled(player: VideoPlayer): Boolean = AppUtil.isVRSettingON(player)
}
