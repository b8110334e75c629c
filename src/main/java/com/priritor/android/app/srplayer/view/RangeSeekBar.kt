package com.priritor.android.app.srplayer.view

import android.content.Context
import android.view.View

class RangeSeekBar(context: Context) : View(context) {
    enum class NumberType { LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL }
}
