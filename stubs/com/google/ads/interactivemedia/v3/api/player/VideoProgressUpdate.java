// Stand-in for the IMA SDK's VideoProgressUpdate: a position and duration that no ad loader reads here.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    public VideoProgressUpdate(int currentTimeMs, int durationMs) {
    }
}
