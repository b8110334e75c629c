package com.priritor.android.app.srplayer.util2

object PlayerConstants {
    fun getDefaultSortOrder() = Constants.SORTBY_NAME
}
