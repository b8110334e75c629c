package com.priritor.android.app.srplayer.application

import android.app.Activity
import android.app.Application
import org.solovyev.android.checkout.Billing

class SRPlayerApplication : Application() {

    /**
     * The app holds no public key for its products. The library refuses an empty one, so it gets a
     * marker that is no key at all: no purchase signature verifies against it.
     */
    val billing = Billing(this, object : Billing.DefaultConfiguration() {
        override fun getPublicKey(): String = "none"
    })

    override fun onCreate() {
        super.onCreate()
        notificationCount = 0
    }

    companion object {
        private var notificationCount = 0

        fun get(activity: Activity) = activity.application as SRPlayerApplication

        /** Push notifications posted since the app started. */
        fun count() = notificationCount

        /** Id for the next push notification; 0 stays the summary's. */
        fun nextId() = ++notificationCount
    }
}
