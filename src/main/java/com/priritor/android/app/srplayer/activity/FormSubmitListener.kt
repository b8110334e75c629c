/*
 * Handles a submitted rating-dialog form by writing the feedback text and rating to the debug log,
 * then sending both as one analytics feedback event.
 */
package com.priritor.android.app.srplayer.activity

import android.util.Log
import com.priritor.android.app.srplayer.dialogs.RatingDialog
import com.priritor.android.app.srplayer.firebase.analytics.Analytics
import com.priritor.android.app.srplayer.firebase.analytics.Analytics.EventNames.AnalyticsEvents
import com.priritor.android.app.srplayer.firebase.analytics.Analytics.Keys.AnalyticsKeys
import com.priritor.android.app.srplayer.util.newBundle

internal class FormSubmitListener : RatingDialog.Builder.RatingDialogFormListener {

    override fun onFormSubmitted(feedback: String, rating: Float) {
        Log.d(MajorActivity.TAG, "feedback: $feedback, rating: $rating")
        // Both values go into one bundle under separate keys, so feedback and rating arrive
        // together in a single event.
        Analytics.tracker.safeFinallyLogEvent(AnalyticsEvents.getFeedbackEvent(), newBundle {
            putString(AnalyticsKeys.getFeedbackKey(), feedback)
            putFloat(AnalyticsKeys.getRatingKey(), rating)
        })
    }
}
