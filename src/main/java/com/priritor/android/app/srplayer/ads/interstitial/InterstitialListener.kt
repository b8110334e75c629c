package com.priritor.android.app.srplayer.ads.interstitial

/** Told by InterstitialController what the interstitial ad does. */
interface InterstitialListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(errorCode: Int)
    fun onAdOpened()
    fun onAdClosed()
    fun onAdLeftApplication()
}
