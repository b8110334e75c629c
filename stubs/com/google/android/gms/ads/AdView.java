// Stand-in for Google Mobile Ads' AdView: no ad is ever delivered here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * loadAd never fetches an ad; it posts a network-error failure instead.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(listener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
