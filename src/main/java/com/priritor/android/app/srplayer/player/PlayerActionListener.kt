package com.priritor.android.app.srplayer.player

/** What the call-state receiver asks of the playing service. */
interface PlayerActionListener {
    fun isVideoPlaying(): Boolean

    fun startOrResumeVideo()

    fun pauseVideo(isAdShow: Boolean)
}
