/*
 * Holds two lookup tables that turn enum values into fixed case numbers, both filled once when the
 * class loads. One covers the ad view's playing and paused states; the other covers eleven ad
 * event types from the IMA SDK. Code can then switch on the int stored at a value's ordinal.
 */
package com.priritor.android.app.srplayer.view;

import com.google.ads.interactivemedia.v3.api.AdEvent;

// Maps ad playback state and ad event ordinals to switch case numbers
public final class PlayerVideoAdsStateMap {
    /**
     * Sized to the number of ad statuses; PLAYING is 1, PAUSED is 2, and any other status stays 0.
     */
    public static final int[] $SwitchMap$com$priritor$android$app$srplayer$view$PlayerVideoAdsView$PlaybackState = new int[PlayerVideoAdsView.AdsStatus.values().length];
    public static final int[] $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType;
    
    static {
        $SwitchMap$com$priritor$android$app$srplayer$view$PlayerVideoAdsView$PlaybackState[PlayerVideoAdsView.AdsStatus.PLAYING.ordinal()] = 1;
        $SwitchMap$com$priritor$android$app$srplayer$view$PlayerVideoAdsView$PlaybackState[PlayerVideoAdsView.AdsStatus.PAUSED.ordinal()] = 2;
        // Created inside the static block after the first table and sized to the SDK's event
        // count; event types not listed here keep 0 and so match none of the numbered cases.
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType = new int[AdEvent.AdEventType.values().length];
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.LOADED.ordinal()] = 1;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED.ordinal()] = 2;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.CONTENT_RESUME_REQUESTED.ordinal()] = 3;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.ALL_ADS_COMPLETED.ordinal()] = 4;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.STARTED.ordinal()] = 5;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.CLICKED.ordinal()] = 6;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.COMPLETED.ordinal()] = 7;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.PAUSED.ordinal()] = 8;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.RESUMED.ordinal()] = 9;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.SKIPPED.ordinal()] = 10;
        $SwitchMap$com$google$ads$interactivemedia$v3$api$AdEvent$AdEventType[AdEvent.AdEventType.TAPPED.ordinal()] = 11;
    }
}
