/*
 * A centered overlay for the video player that shows a brightness or volume icon and a level
 * readout. It inflates its layout once at construction and starts hidden. The caller then toggles
 * it with show and hide, and passes it levels through updateLevelText and the icon setters. Its
 * context must be the VideoPlayer activity, because the inflater and drawables are taken from it.
 */
package com.priritor.android.app.srplayer.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.AppUtil

class PlayerBrightnessVolumeView(context: Context) : RelativeLayout(context) {

    private val playerActivity : VideoPlayer
    private lateinit var volumeView : View
    private lateinit var iconView : ImageView
    var mBrigtnessVolumeLevelText: TextView? = null

    init {
        // The cast throws ClassCastException if the view is built with any other context.
        playerActivity = context as VideoPlayer
        initView()
    }

    private fun initView() {
        this.removeAllViews()
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(CENTER_IN_PARENT)
        addView(makeView())
        // These params belong to this view in its RelativeLayout parent, so the overlay sits
        // centered at wrap size.
        this.layoutParams = layoutParams
        visibility = GONE
    }

    private fun makeView(): View {
        val inflate = playerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        volumeView = inflate.inflate(R.layout.brightness_volume_layout, null)
        iconView = volumeView.findViewById(R.id.brightness_volume_icon)
        mBrigtnessVolumeLevelText = volumeView.findViewById(R.id.brightness_volume_level_text)
        return volumeView
    }

    fun updateLevelText(value: Int, isVolumeMode: Boolean) {
        if (mBrigtnessVolumeLevelText != null) {
            val text: String = if (isVolumeMode) {
                // Volume shows two digits, so 7 becomes "07", and zero shows empty text;
                // brightness shows three digits plus a percent sign, so 45 becomes "045 %".
                if (value == 0) "" else String.format("%02d", value)
            } else {
                String.format("%03d", value) + " %"
            }
            mBrigtnessVolumeLevelText?.text = text
        }
    }

    val isShowing get() = visibility == VISIBLE

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }

    fun setBrightnessImage(up: Boolean) {
        // The up flag is ignored; the same brightness icon is set either way.
        iconView.setBackgroundDrawable(playerActivity.resources.getDrawable(R.drawable.ic_menu_brightness))
    }

    // Picks the icon by the level's share of the maximum volume: muted, up to a third, up to two thirds, above.
    fun setVolumeImage(volume: Int) {
        if (volume == 0) {
            iconView.setBackgroundDrawable(playerActivity.resources.getDrawable(R.drawable.ic_volume_mute))
        } else if (volume <= AppUtil.maxSystemVolume / 3) {
            iconView.setBackgroundDrawable(playerActivity.resources.getDrawable(R.drawable.ic_volume_low))
        } else if (volume <= AppUtil.maxSystemVolume / 1.5) {
            iconView.setBackgroundDrawable(playerActivity.resources.getDrawable(R.drawable.ic_volume_med))
        } else {
            iconView.setBackgroundDrawable(playerActivity.resources.getDrawable(R.drawable.ic_volume_high))
        }
    }


}
