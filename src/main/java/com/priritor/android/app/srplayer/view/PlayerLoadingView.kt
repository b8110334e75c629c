package com.priritor.android.app.srplayer.view

import android.content.Context
import android.widget.ProgressBar

/** The spinner shown while a video is being prepared. */
class PlayerLoadingView(context: Context) : ProgressBar(context) {
    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
