package com.priritor.android.app.srplayer.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("issue 7: settings screen")
    }

    companion object {
        val SubtitleEnabled = "subtitle_enabled"

        fun getResumeKey(): String = "resume_playback"
    }
}
