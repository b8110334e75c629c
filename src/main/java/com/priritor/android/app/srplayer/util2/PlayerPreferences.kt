package com.priritor.android.app.srplayer.util2

import android.content.Context

/** Player and ad counters, kept in the app's one preference file. */
class PlayerPreferences private constructor(context: Context) : PreferenceStore(context) {

    fun getSortOrder(key: String, defValue: Int): Int = getInt(key, defValue)

    companion object {
        val KEY_PLAYER_MODE = "player_mode"
        val KEY_THEME = "theme"
        val KEY_NEXT_PREV_COUNT = "next_prev_count"
        val KEY_PLAYER_LAUNCH_COUNT = "player_launch_count"
        val KEY_UPGRADE_MSG_COUNT = "upgrade_msg_count"
        val KEY_SUB_SCENE_COUNT = "sub_scene_count"
        val KEY_LARGE_GRID = "large_grid"

        fun getInstance(context: Context) = PlayerPreferences(context)

        /** The sort column the lists use, so the player's playlist follows the list it came from. */
        fun getKey() = PreferenceStore.sortByKey
    }
}
