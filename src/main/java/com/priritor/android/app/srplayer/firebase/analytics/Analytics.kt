package com.priritor.android.app.srplayer.firebase.analytics

import android.os.Bundle
import android.util.Log

/** App events, written to the Android log. */
object Analytics {
    private const val TAG = "Analytics"

    val tracker = Tracker()

    fun logEvent(event: String, bundle: Bundle? = null) {
        Log.i(TAG, if (bundle == null) event else "$event $bundle")
    }

    class Tracker {
        /** Never lets a logging failure reach the caller. */
        fun safeFinallyLogEvent(event: String, bundle: Bundle) {
            try {
                logEvent(event, bundle)
            } catch (e: RuntimeException) {
                Log.w(TAG, e)
            }
        }
    }

    object EventNames {
        fun sessionStart() = "background_session_start"
        fun sessionDuration() = "background_session_duration"
        fun bookmarkAdded() = "bookmark_added"
        fun favouriteAdded() = "favourite_added"
        fun getFloatingListPlayEvent() = "floating_list_play"

        object AnalyticsEvents {
            fun floatingListClicked() = "floating_list_clicked"
            fun getFeedbackEvent() = "feedback"
            @JvmStatic fun getHelpScreenEvent() = "help_screen"
            @JvmStatic fun getAdClickedEvent() = "interstitial_ad_clicked"
            @JvmStatic fun getAdShownEvent() = "interstitial_ad_shown"
            @JvmStatic fun getAdEvent() = "banner_ad_clicked"
        }
    }

    object Events {
        val AD_EVENT = "banner_ad_clicked"
    }

    object Keys {
        fun paramKey() = "param"

        object AnalyticsKeys {
            fun getFeedbackKey() = "feedback"
            fun getRatingKey() = "rating"
            fun getPlayerInfoKey() = "player_info"
        }
    }
}
