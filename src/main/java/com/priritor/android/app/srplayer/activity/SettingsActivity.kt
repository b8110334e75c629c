/*
 * Binds each settings control to a PlayerPreferences entry: switches to booleans, and radio groups
 * to int values through a map from button id to value. Each control is first set from the stored
 * value and then writes back on change. The theme group also recreates the activity so that
 * setCurrentTheme applies the new theme.
 */
package com.priritor.android.app.srplayer.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.RadioGroup
import android.widget.Switch
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.PlayerPreferences

/** The player's settings, each stored under the key (and type) the code reads it with. */
class SettingsActivity : AppCompatActivity() {
    /**
     * Lazy because the activity cannot serve as a context while its fields are initialized, so the
     * first bind call creates it.
     */
    private val prefs by lazy { PlayerPreferences.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.setCurrentTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        bindSwitch(R.id.settings_subtitles, SubtitleEnabled, true)
        bindSwitch(R.id.settings_resume, getResumeKey(), true)
        bindSwitch(R.id.settings_large_grid, PlayerPreferences.KEY_LARGE_GRID, false)
        bindChoice(R.id.settings_theme, PlayerPreferences.KEY_THEME, AppUtil.THEME_AUTO,
                mapOf(R.id.theme_dark to AppUtil.THEME_DARK, R.id.theme_light to AppUtil.THEME_LIGHT, R.id.theme_auto to AppUtil.THEME_AUTO)) { recreate() }
        bindChoice(R.id.settings_player_mode, PlayerPreferences.KEY_PLAYER_MODE, Constants.FULL_SCREEN_PLAYER,
                mapOf(R.id.player_full_screen to Constants.FULL_SCREEN_PLAYER, R.id.player_popup to Constants.POPUP_PLAYER)) {}
    }

    private fun bindSwitch(id: Int, key: String, defValue: Boolean) = findViewById<Switch>(id).run {
        // The state is set before the listener is attached, so loading the stored value writes
        // nothing back.
        isChecked = prefs.getBoolean(key, defValue)
        setOnCheckedChangeListener { _, checked -> prefs.putBoolean(key, checked) }
    }

    /** A radio group over int values; [onChange] runs after a new value is stored. */
    private fun bindChoice(id: Int, key: String, defValue: Int, values: Map<Int, Int>, onChange: () -> Unit) = findViewById<RadioGroup>(id).run {
        val current = prefs.getInt(key, defValue)
        // A stored value missing from the map checks -1, which clears the group so no button
        // appears chosen.
        check(values.entries.firstOrNull { it.value == current }?.key ?: -1)
        setOnCheckedChangeListener { _, checked ->
            values[checked]?.let { if (it != prefs.getInt(key, defValue)) { prefs.putInt(key, it); onChange() } }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }

    companion object {
        val SubtitleEnabled = "subtitle_enabled"

        fun getResumeKey(): String = "resume_playback"
    }
}
