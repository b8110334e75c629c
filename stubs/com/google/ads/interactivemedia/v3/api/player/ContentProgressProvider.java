// Stand-in for the IMA SDK's ContentProgressProvider: the content progress the app reports.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
