package com.priritor.android.app.srplayer.activity

import com.priritor.android.app.srplayer.dialogs.RatingDialog

/**
 * The rating and thresholdCleared are both ignored, so selecting a rating logs nothing here.
 */
internal class RatingSelectionListener : RatingDialog.Builder.RatingDialogListener {

    override fun onRatingSelected(rating: Float, thresholdCleared: Boolean) {
        // A selected rating needs no handling here.
    }
}
