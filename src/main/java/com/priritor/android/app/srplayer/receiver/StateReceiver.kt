/*
 * Listens for the audio-becoming-noisy broadcast and, through the registered PlayerActionListener,
 * pauses playback when the listener reports a video playing.
 */
package com.priritor.android.app.srplayer.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.priritor.android.app.srplayer.player.PlayerActionListener

/** Pauses playback when the audio output goes away (headphones unplugged). */
class StateReceiver : BroadcastReceiver() {
    private var listener: PlayerActionListener? = null

    fun setPlayerActionListener(listener: PlayerActionListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The broadcast is ignored when no listener is set or nothing plays; false marks the pause
        // as not caused by an ad.
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY && listener?.isVideoPlaying() == true) {
            listener?.pauseVideo(false)
        }
    }
}
