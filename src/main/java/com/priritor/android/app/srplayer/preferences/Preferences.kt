package com.priritor.android.app.srplayer.preferences

import android.content.Context
import com.priritor.android.app.srplayer.util2.PreferenceStore

/** Values pushed to the app, kept in the app's one preference file. */
class Preferences private constructor(context: Context) : PreferenceStore(context) {
    companion object {
        /** The same key LaunchActivity reads for the update prompt. */
        val KEY_UPDATE_APP_VALUE = PreferenceStore.keyUpdateVersion

        fun getInstance(context: Context) = Preferences(context)
    }
}
