package com.priritor.android.app.srplayer.hoverapp

import android.app.Service
import android.content.Intent
import android.os.IBinder

class PopUpVideoService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TODO("issue 8: pop-up player")
    }

    companion object {
        val ACTION_NEW_VIDEO = "com.priritor.android.app.srplayer.ACTION_NEW_VIDEO"
        val intentRequestNewVideo = "com.priritor.android.app.srplayer.REQUEST_NEW_VIDEO"
    }
}
