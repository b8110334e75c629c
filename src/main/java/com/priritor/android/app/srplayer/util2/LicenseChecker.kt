package com.priritor.android.app.srplayer.util2

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app is licensed (ad free) only by a recorded "ad_free" purchase or by the installed pro
 * package.
 */
object LicenseChecker {
    /** Written only when the billing library reports the ad_free product as purchased. */
    val KEY_AD_FREE_PURCHASED = "ad_free_purchased"

    fun isLicensed(context: Context): Boolean =
            PreferenceStore.getInstance(context).getBoolean(KEY_AD_FREE_PURCHASED, false) || isProLicensed(context)

    fun isProLicensed(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(AppUtil.PACKAGE_NAME_PRO, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
