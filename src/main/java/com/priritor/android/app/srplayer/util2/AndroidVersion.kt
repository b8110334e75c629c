package com.priritor.android.app.srplayer.util2

import android.os.Build

/** Platform release checks behind the version-dependent UI and service paths. */
object AndroidVersion {
    fun sdkInt(): Int = Build.VERSION.SDK_INT

    fun sdkVersion(): Int = Build.VERSION.SDK_INT

    fun isHoneycomb() = sdkInt() in Build.VERSION_CODES.HONEYCOMB..Build.VERSION_CODES.HONEYCOMB_MR2

    fun isHoneycombOrLater() = sdkInt() >= Build.VERSION_CODES.HONEYCOMB

    fun isIceCreamSandwich() = sdkInt() in Build.VERSION_CODES.ICE_CREAM_SANDWICH..Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1

    fun isJellyBean() = sdkInt() == Build.VERSION_CODES.JELLY_BEAN

    fun isJellyBeanMr1() = sdkInt() == Build.VERSION_CODES.JELLY_BEAN_MR1

    fun isJellyBeanMr2() = sdkInt() == Build.VERSION_CODES.JELLY_BEAN_MR2

    fun isJellyBeanOrLater() = sdkInt() >= Build.VERSION_CODES.JELLY_BEAN

    fun isKitKatOrLater() = sdkInt() >= Build.VERSION_CODES.KITKAT

    /** The app's own minimum (API 16) and later: search view, immersive lists, row menus. */
    fun isSupported() = isJellyBeanOrLater()

    fun isPopupMenuSupported() = isHoneycombOrLater()

    fun supportsPopupMenu() = isHoneycombOrLater()

    fun isOptionMenuSupported() = isHoneycombOrLater()

    fun supportsMenuHiding() = isHoneycombOrLater()

    fun supportsDragDrop() = isHoneycombOrLater()

    fun supportsNewControls() = isJellyBeanOrLater()

    fun supportsBackgroundPlay() = isJellyBeanOrLater()
}
