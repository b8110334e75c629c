/*
 * Wraps one string as a callback that writes it into an analytics Bundle under the key from
 * Analytics.Keys.paramKey().
 */
package com.priritor.android.app.srplayer.hoverapp

import android.os.Bundle
import com.priritor.android.app.srplayer.firebase.analytics.Analytics

internal class PopUpVideoServiceParamSetter(private val value: String) : (Bundle) -> Unit {
    override fun invoke(param: Bundle) {
        param.putString(Analytics.Keys.paramKey(), value)
    }
}
