package com.priritor.android.app.srplayer.util2

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preference file. Every wrapper (PlayerPreferences, util.PlayerPreferences,
 * preferences.Preferences) reads and writes through it, so a key means the same under each.
 */
open class PreferenceStore protected constructor(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun saveInt(key: String, value: Int) = putInt(key, value)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun setString(key: String, value: String) = putString(key, value)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    companion object {
        const val FILE_NAME = "srplayer_preferences"

        @JvmField val INSTANCE = this

        /** The newest app version announced by a push; LaunchActivity compares it with its own. */
        val keyUpdateVersion = "update_version"
        /** Sort column of the video lists (Constants.SORTBY_*). */
        val sortByKey = "sort_by"
        /** Ascending or descending (Constants.SORT_ORDER_*). */
        val sortOrderKey = "sort_order"
        val KEY_ORDER_BY_TYPE = sortByKey
        val keyPlaylistName = "playlist_name"
        val keyVideoId = "video_id"
        val keyPlaylistId = "playlist_id"
        val vrModeKey = "vr_mode"
        val THEME_DARK = "theme_dark"
        val PREF_BRIGHTNESS_LEVEL = "brightness_level"
        val PREF_VOLUME_LEVEL = "volume_level"

        fun getInstance(context: Context) = PreferenceStore(context)

        fun instance(context: Context) = getInstance(context)

        fun getPreferences(context: Context) = getInstance(context)

        /** The folder list's sort column, read where a list is sorted the same way. */
        fun sortOrderKey() = sortByKey

        fun getPreferenceKey() = sortByKey
    }

    /** Player settings kept in the same file. */
    class PlayerPreferences {
        companion object {
            @JvmStatic fun getInstance(context: Context) = PreferenceStore.getInstance(context)

            @JvmStatic fun getSubtitleActiveKey() = "subtitle_active"

            @JvmStatic fun getSubtitleSizeKey() = "subtitle_size"
        }
    }
}
