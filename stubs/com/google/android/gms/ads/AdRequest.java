// Stand-in for Google Mobile Ads' AdRequest: a request that never yields an ad here.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** With no network to an ad server, every load ends in a network error on the main thread. */
    void failLater(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
