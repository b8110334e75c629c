/*
 * Resolves the incoming URI to a file path and a media-store id, and closes with a toast when no
 * positive duration is found. Otherwise a RangeSeekBar spans the video's length in milliseconds,
 * and its callback keeps the start and end labels current. save stores the range with a title,
 * counts the new scene and closes the screen.
 */
package com.priritor.android.app.srplayer.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.view.RangeSeekBar

/**
 * The scene editor: marks a start and an end in the video the player passes as data and saves the
 * scene, which the Scenes tab then lists under that video.
 */
class SoftClipActivity : AppCompatActivity() {
    private val db by lazy { DBHandler.getInstance(this) }
    private var path: String? = null
    private var videoId = -1L
    private lateinit var range: RangeSeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.setCurrentTheme(this)
        super.onCreate(savedInstanceState)
        // The path is looked up first and then the id, and getDurationById is called only for a
        // non-negative id.
        path = db.getDataPathFromUri(intent.data)
        videoId = db.getIdByPath(path)
        // Scenes are listed by the video's media id, so a video the media store doesn't know can't have one.
        val duration = if (videoId < 0) 0 else db.getDurationById(videoId).toInt()
        // Returning before setContentView means no layout or listeners are set up for a video that
        // cannot take a scene.
        if (duration <= 0) {
            AppUtil.showToast(this, getString(R.string.scene_not_possible))
            finish()
            return
        }
        setContentView(R.layout.activity_soft_clip)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is prefilled only on a fresh start, so after a rotation the EditText keeps
        // whatever was typed.
        if (savedInstanceState == null) findViewById<EditText>(R.id.scene_title).setText(db.getFileNameByPath(path))
        range = findViewById(R.id.scene_range)
        range.onRangeChanged = ::showTimes
        range.max = duration
        // The labels start at 0 and at the full duration.
        showTimes(0, duration)
        findViewById<View>(R.id.scene_save).setOnClickListener { save() }
    }

    private fun showTimes(start: Int, end: Int) {
        // Milliseconds are truncated to whole seconds. For example, 83999 gives 83 s, shown as
        // "01:23", and 3723000 gives "1:02:03".
        findViewById<TextView>(R.id.scene_start).text = DateUtils.formatElapsedTime(start / 1000L)
        findViewById<TextView>(R.id.scene_end).text = DateUtils.formatElapsedTime(end / 1000L)
    }

    private fun save() {
        // An empty range, where the end equals the start, is rejected too.
        if (range.end <= range.start) {
            AppUtil.showToast(this, getString(R.string.scene_end_before_start))
            return
        }
        // A blank or whitespace-only title falls back to the file name.
        val title = findViewById<EditText>(R.id.scene_title).text.toString().trim().ifEmpty { db.getFileNameByPath(path) }
        db.saveScene(videoId, title, path, range.start, range.end)
        // The scene count is raised only after saveScene returns.
        AppUtil.incrementSubSceneCount(this)
        AppUtil.showToast(this, getString(R.string.scene_saved))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        finish()
        return true
    }
}
