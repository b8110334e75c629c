package com.priritor.android.app.srplayer.util2

import android.graphics.Bitmap
import android.support.v4.util.LruCache

/** Thumbnail cache whose size is counted in bytes, up to maxBytes. */
class BitmapCache(maxBytes: Int, initialBytes: Int) : LruCache<String, Bitmap>(maxOf(maxBytes, initialBytes)) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
}
