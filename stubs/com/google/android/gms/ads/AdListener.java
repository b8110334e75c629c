// Stand-in for Google Mobile Ads' AdListener: callbacks with empty defaults.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdLoaded() */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** onAdOpened() */
    public void b() {
    }

    /** onAdClosed() */
    public void c() {
    }

    /** onAdLeftApplication() */
    public void d() {
    }
}
