// Stand-in for the IMA SDK's AdsManagerLoadedEvent: never raised here.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
