package com.priritor.android.app.srplayer.util

import com.priritor.android.app.srplayer.util2.AppUtil

/** Theme and select-all state as the hidden-videos screen reads them; kept in AppUtil. */
object AppConfig {
    fun getCurrentTheme() = AppUtil.getCurrentTheme()

    fun getThemeDark() = AppUtil.THEME_DARK

    fun setDefaultState(isChecked: Boolean) = AppUtil.setSelectAllBoxState(isChecked)
}
