/*
 * Plays IMA video ads over the player's content and pauses and resumes that content around them.
 * After XML inflation, initView finds the overlay widgets and creates an AdsLoader. When ads load,
 * the AdsManager gets this view as its error and event listener and is initialised. onAdEvent then
 * drives visibility, the spinner, the play button and adsStatus, and adsStatus decides what a tap
 * does. contentProgressProvider gives the SDK the content position, and content completion is
 * forwarded to the loader.
 */
package com.priritor.android.app.srplayer.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer

@SuppressLint("ViewConstructor")
class PlayerVideoAdsView : RelativeLayout, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    companion object {
        val TAG = "PlayerVideoAdsView"
    }

    enum class AdsStatus {
        LOADING, PLAYING, PAUSED, COMPLETED, ERROR
    }

    private val videoPlayer = context as VideoPlayer
    private val adCallbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var progressLoading: ProgressBar? = null
    private var playButton: ImageView? = null
    private var sdkFactory: ImaSdkFactory? = null
    private var adsManager: AdsManager? = null
    private var adsLoader: AdsLoader? = null
    /**
     * Taps act only in PLAYING or PAUSED, so taps before LOADED and after an error or completion
     * do nothing.
     */
    private var adsStatus = AdsStatus.LOADING

    var adUiContainer: ViewGroup? = null
        private set

    var videoAdPlayer: VideoAdPlayer? = null
        private set

    // Reports content progress to the ads SDK only while no ad is displayed
    val contentProgressProvider = ContentProgressProvider {
        // For example, position 5000 with duration 60000 yields VideoProgressUpdate(5000, 60000).
        // A duration of 0 or a showing ad yields VIDEO_TIME_NOT_READY.
        if (isAdDisplayed || videoPlayer.duration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY else VideoProgressUpdate(videoPlayer.currentPosition, videoPlayer.duration)
    }

    /**
     * Forces the Java getter name to getIsAdDisplayed instead of Kotlin's default isAdDisplayed.
     */
    @get:JvmName("getIsAdDisplayed")
    var isAdDisplayed = false
        private set

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Setup runs only when the view is inflated from XML. A view built in code with these
     * constructors never creates the loader.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        initView()
    }

    private fun initView() {
        // The lookups search the whole hierarchy from the root. The cast throws if no
        // adUiContainer exists there.
        adUiContainer = rootView.findViewById<View>(R.id.adUiContainer) as ViewGroup
        playButton = rootView.findViewById<ImageView>(R.id.playBtn)
        progressLoading = rootView.findViewById(R.id.progressLoading)

        sdkFactory = ImaSdkFactory.getInstance()
        adsLoader = sdkFactory?.createAdsLoader(context)
        adsLoader?.addAdErrorListener(this)
        // init() here must come before LOADED arrives, since the LOADED branch calls start() on
        // this same manager.
        adsLoader?.addAdsLoadedListener(AdsLoader.AdsLoadedListener {
            adsManager = it.adsManager
            adsManager?.apply {
                addAdErrorListener(this@PlayerVideoAdsView)
                addAdEventListener(this@PlayerVideoAdsView)
                init()
            }
        })

        videoPlayer.setOnContentCompleteListener(object : VideoPlayer.OnContentCompleteListener {
            override fun onContentComplete() {
                adsLoader?.contentComplete()
            }
        })
    }

    /**
     * Every error hides the overlay and resumes content, so playback never stays paused behind a
     * failed ad.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        Log.e(TAG, "Ad Error: " + adErrorEvent.error.message)

        isAdDisplayed = false
        hide()
        adsStatus = AdsStatus.ERROR
        videoPlayer.resumeContent()
    }

    override fun onAdEvent(adEvent: AdEvent) {
        Log.i(TAG, "Event: " + adEvent.type)

        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                adsStatus = AdsStatus.PLAYING
                adsManager?.start()
            }
            // The overlay shows with its spinner visible, and the spinner stays until STARTED
            // hides it.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                isAdDisplayed = true
                show()
                videoPlayer.pauseContent(false)
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                isAdDisplayed = false
                hide()
                videoPlayer.resumeContent()
            }
            // Destroys the manager once and nulls it, so later pause, resume and start calls
            // become no-ops.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                hide()
                adsStatus = AdsStatus.COMPLETED
                if (adsManager != null) {
                    isAdDisplayed = false
                    adsManager?.destroy()
                    adsManager = null
                }
            }

            AdEvent.AdEventType.STARTED->{
                hideLoading()
            }
            // Hides the overlay after each single ad. Content resumes only on
            // CONTENT_RESUME_REQUESTED.
            AdEvent.AdEventType.COMPLETED -> {
                hide()
                adsStatus = AdsStatus.COMPLETED
            }
            AdEvent.AdEventType.PAUSED -> {
                adsStatus = AdsStatus.PAUSED
                playButton?.visibility = View.VISIBLE
            }
            AdEvent.AdEventType.RESUMED -> {
                adsStatus = AdsStatus.PLAYING
                playButton?.visibility = View.INVISIBLE
            }
            // A tap toggles the ad: PLAYING pauses it and PAUSED resumes it. The PAUSED and
            // RESUMED events then flip the play button.
            AdEvent.AdEventType.TAPPED -> {
                if (isAdDisplayed) {
                    when (adsStatus) {
                        AdsStatus.PLAYING -> adsManager?.pause()
                        AdsStatus.PAUSED -> adsManager?.resume()
                        else -> {
                        }
                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * The spinner is hidden along with the overlay, so the next show() starts with a fresh loading
     * indicator.
     */
    fun hide() {
        hideLoading()
        visibility = View.INVISIBLE
    }

    fun show() {
        visibility = View.VISIBLE
        showLoading()
    }

    fun hideLoading() {
        progressLoading?.visibility = View.INVISIBLE
    }

    fun showLoading() {
        progressLoading?.visibility = View.VISIBLE
    }
}
