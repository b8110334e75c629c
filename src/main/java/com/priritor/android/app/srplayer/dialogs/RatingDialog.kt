package com.priritor.android.app.srplayer.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.RatingBar
import com.priritor.android.app.srplayer.R

/** Asks for a star rating and a feedback text; the listeners of its Builder get both. */
class RatingDialog private constructor(private val builder: Builder) : Dialog(builder.context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_name)
        setContentView(R.layout.dialog_rating)
        val ratingBar = findViewById<RatingBar>(R.id.rating_bar)
        val feedback = findViewById<EditText>(R.id.rating_feedback)
        ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser)
                builder.ratingListener?.onRatingSelected(rating, rating >= THRESHOLD)
        }
        findViewById<android.view.View>(R.id.rating_submit).setOnClickListener {
            builder.formListener?.onFormSubmitted(feedback.text.toString(), ratingBar.rating)
            dismiss()
        }
        findViewById<android.view.View>(R.id.rating_cancel).setOnClickListener { dismiss() }
    }

    class Builder(val context: Context) {
        internal var ratingListener: RatingDialogListener? = null
        internal var formListener: RatingDialogFormListener? = null

        fun ratingListener(listener: RatingDialogListener) = apply { ratingListener = listener }

        fun formListener(listener: RatingDialogFormListener) = apply { formListener = listener }

        fun build() = RatingDialog(this)

        interface RatingDialogListener {
            fun onRatingSelected(rating: Float, thresholdCleared: Boolean)
        }

        interface RatingDialogFormListener {
            fun onFormSubmitted(feedback: String, rating: Float)
        }
    }

    companion object {
        /** Stars from which a rating counts as good. */
        private const val THRESHOLD = 4f
    }
}
