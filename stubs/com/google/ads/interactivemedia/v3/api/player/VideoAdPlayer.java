// Stand-in for the IMA SDK's VideoAdPlayer: only its types are used here.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
    }
}
