package com.priritor.android.app.srplayer.scheme

object UriConstants {
    /** A file uri is this prefix followed by the absolute path. */
    fun getUriPrefix(): String = "file://"
}
