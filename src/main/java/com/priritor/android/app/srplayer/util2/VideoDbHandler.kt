package com.priritor.android.app.srplayer.util2

import android.content.Context
import com.priritor.android.app.srplayer.util.DBHandler

/** The data layer's second name: the same class, and the same single instance, as util.DBHandler. */
class VideoDbHandler internal constructor(context: Context) : DBHandler(context) {
    companion object : DBHandler.Keys() {
        fun getInstance(context: Context) = DBHandler.getInstance(context) as VideoDbHandler
    }
}
