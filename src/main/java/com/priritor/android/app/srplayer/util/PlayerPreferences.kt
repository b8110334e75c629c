package com.priritor.android.app.srplayer.util

import android.content.Context
import com.priritor.android.app.srplayer.util2.PreferenceStore

/** Scene-list settings, kept in the app's one preference file. */
class PlayerPreferences private constructor(context: Context) : PreferenceStore(context) {

    fun save(key: String, value: Int) = putInt(key, value)

    companion object {
        fun getInstance(context: Context) = PlayerPreferences(context)

        fun getAutoPlayKey() = "auto_play"
    }
}
