package com.priritor.android.app.srplayer.util

import android.os.Bundle

fun newBundle(init: Bundle.() -> Unit): Bundle {
    val b = Bundle()
    b.init()
    return b
}
