// Stand-in for the IMA SDK's AdsManager: no instance exists here, since no ad is ever loaded.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();

    void pause();

    void resume();
}
