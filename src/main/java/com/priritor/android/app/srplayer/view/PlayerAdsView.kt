/*
 * Shows a banner ad strip for the video player. On construction it first places itself in the
 * player activity's layout, centred below the title controller and hidden. It then inflates the ad
 * layout into itself and sends one ad request at once. Callers switch it on and off with show and
 * hide, which change only visibility.
 */
package com.priritor.android.app.srplayer.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer

@SuppressLint("ViewConstructor")
class PlayerAdsView(context: Context, private val mediaCtrl: PlayerMediaController, private val titleCtrl: PlayerTitleController): RelativeLayout(context) {

    /**
     * Construction throws ClassCastException unless the context is the VideoPlayer activity.
     */
    private val playerActivity = context as VideoPlayer
    private var adView: AdView? = null

    init {
        addAdsView(mediaCtrl)
        initView()
    }

    private fun addAdsView(mediaCtrl: PlayerMediaController) {

        // The view has no parent yet, so rootView resolves to this view itself, and that is what
        // gets attached to the player layout.
        val rootView = this.rootView
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = 2
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Relative rules only resolve against siblings, so titleCtrl must sit in the same player
        // layout and have an id set.
        params.addRule(RelativeLayout.BELOW, titleCtrl.id)

        layoutParams = params
        visibility = View.INVISIBLE

        // When the player layout is null, the view is never attached, but the ad below is still
        // inflated and requested.
        if (playerActivity.getPlayerLayout() != null) {
            playerActivity.getPlayerLayout()?.addView(rootView, params)
        }
    }

    private fun initView(){
        removeAllViews()
        val inflater = playerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Inflating with a null parent drops the layout root's own layout params, so params is
        // supplied on addView instead.
        val view = inflater.inflate(R.layout.ad_view_player, null)
        this.addView(view, params)

        //setup ads
        setupAds(view)

    }

    private fun setupAds(root: View) {
        adView = root.findViewById(R.id.adView_player)
        val builder = AdRequest.Builder()
        adView?.loadAd(builder.build())
    }

    fun hide() {
        visibility = View.INVISIBLE
    }

    fun show() {
        visibility = View.VISIBLE
    }
}
