// Stand-in for the IMA SDK's AdsLoader: no ad is ever loaded, so its listeners are never called.
package com.google.ads.interactivemedia.v3.api;

public class AdsLoader {
    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    public void contentComplete() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
