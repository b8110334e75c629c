/*
 * Puts the player-info value from Constants into a caller-supplied Bundle under the player-info
 * key, changing that bundle in place.
 */
package com.priritor.android.app.srplayer.activity

import android.os.Bundle
import com.priritor.android.app.srplayer.firebase.analytics.Analytics.Keys.AnalyticsKeys
import com.priritor.android.app.srplayer.util2.Constants

internal object PlayerInfoBundleWriter {

    fun fillBundle(b: Bundle) = b.run {
        putString(AnalyticsKeys.getPlayerInfoKey(), Constants.getPlayerInfo())
    }
}
