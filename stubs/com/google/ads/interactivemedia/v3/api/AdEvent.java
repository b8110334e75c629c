// Stand-in for the IMA SDK's AdEvent: never raised here.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, STARTED, COMPLETED,
        PAUSED, RESUMED, TAPPED, CLICKED, SKIPPED
    }
}
