/*
 * Puts the player-info value from Constants into the given Bundle under the same player-info key
 * that PlayerInfoBundleWriter uses.
 */
package com.priritor.android.app.srplayer.activity

import android.os.Bundle
import com.priritor.android.app.srplayer.firebase.analytics.Analytics.Keys.AnalyticsKeys
import com.priritor.android.app.srplayer.util2.Constants

internal object ShareInfoBundleWriter {

    fun fillBundle(b: Bundle) = b.run {
        putString(AnalyticsKeys.getPlayerInfoKey(), Constants.getPlayerInfo())
    }
}
