package com.priritor.android.app.srplayer.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class SoftClipActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TODO("issue 7: scene editor")
    }
}
