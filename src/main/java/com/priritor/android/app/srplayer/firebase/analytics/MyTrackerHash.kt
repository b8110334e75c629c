package com.priritor.android.app.srplayer.firebase.analytics

/** List-screen events, logged with the app's other events. */
object MyTrackerHash {
    fun logEvent(event: String) = Analytics.logEvent(event)

    object AnalyticsEvents {
        val folderList = "folder_list_opened"
        val playlist = "playlist_opened"
    }
}
