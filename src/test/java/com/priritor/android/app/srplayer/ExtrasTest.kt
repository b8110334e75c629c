/*
 * The player's popup menu is used to reach SettingsActivity and the scene editor,
 * SoftClipActivity, on a 40 s video. start builds an activity through setup and idles the main
 * looper. next checks which activity the previous screen started and builds it from that same
 * intent, so screens chain the way the app opened them. drag sends down, move and up events to
 * RangeSeekBar at x positions computed as the bar computes them, which depends on the bar's max
 * being 40000.
 */
package com.priritor.android.app.srplayer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.activity.SettingsActivity
import com.priritor.android.app.srplayer.activity.SoftClipActivity
import com.priritor.android.app.srplayer.hoverapp.PopUpVideoService
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.PlayerPreferences
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.view.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings screen and the scene editor (issue 7), opened from the player's menu on Movies/a.mp4 (40 s). */
@RunWith(RobolectricTestRunner::class)
class ExtrasTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    private lateinit var movie: File

    @Before fun setUp() {
        movie = MediaStoreStandIn.video(File(root, "Movies/a.mp4"), 40_000)
        MediaStoreStandIn.install(root)
        AppUtil.setLockStatus(false)
    }

    /**
     * The main looper is idled after setup, so work the activity posted while starting has run
     * before the test goes on.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent?): T =
            Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /** Opens the video in the player and picks [item] from the player's menu. */
    private fun fromPlayerMenu(item: Int): VideoPlayer {
        val player = start(VideoPlayer::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(movie)))
        player.findViewById<View>(R.id.popup_menu_btn).performClick()
        // Runs the menu item's action as a tap would.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
        return player
    }

    /** Drags the thumb at [from] ms to [to] ms. */
    private fun drag(bar: RangeSeekBar, from: Int, to: Int) {
        // Mirrors RangeSeekBar.xOf for max 40000: with no padding and a width of 400, 10000 ms
        // lands at x = 100.
        fun x(ms: Int) = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * ms / 40_000f
        val t = SystemClock.uptimeMillis()
        // The down at from picks the thumb nearest that point, and the move and up set it to to.
        // For example, drag(bar, 0, 10000) moves start to 10 s, and drag(bar, 40000, 20000) moves
        // end to 20 s.
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to).forEach { (action, ms) ->
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x(ms), bar.height / 2f, 0))
        }
    }

    private fun sceneEditor(): SoftClipActivity = next(fromPlayerMenu(R.id.action_create_sub_scene), SoftClipActivity::class.java)

    @Test fun settingsFromThePlayerAreStoredWhereTheAppReadsThem() {
        val settings = next(fromPlayerMenu(R.id.action_settings), SettingsActivity::class.java)
        // Each click changes one setting; the assertions below then read each value from the store
        // the app reads it from.
        settings.findViewById<RadioButton>(R.id.player_popup).performClick()
        settings.findViewById<Switch>(R.id.settings_resume).performClick()
        settings.findViewById<Switch>(R.id.settings_subtitles).performClick()
        settings.findViewById<Switch>(R.id.settings_large_grid).performClick()
        settings.findViewById<RadioButton>(R.id.theme_dark).performClick()

        val prefs = PlayerPreferences.getInstance(app)
        // Passing true as the default means a false result proves something was written.
        assertFalse(prefs.getBoolean(SettingsActivity.getResumeKey(), true))
        assertFalse(PreferenceStore.getInstance(app).getBoolean(SettingsActivity.SubtitleEnabled, true))
        assertTrue(AppUtil.isSupportLargeGrid(app))
        assertEquals(AppUtil.THEME_DARK, prefs.getInt(PlayerPreferences.KEY_THEME, -1))

        // A row of the folder list now opens the pop-up player instead of the full-screen one.
        val list = start(FolderListActivity::class.java, Intent(app, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, movie.parent!!.lowercase().hashCode()).putExtra(Constants.BUCKET_NAME, "Movies"))
        val grid = list.findViewById<GridView>(R.id.gridview)
        // Row 0 is a.mp4. With the pop-up player chosen, a tap is expected to start
        // PopUpVideoService and no activity.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        assertEquals(PopUpVideoService::class.java.name, shadowOf(list).allStartedServices.last().component!!.className)
        assertEquals(null, shadowOf(list).nextStartedActivity)
    }

    @Test fun sceneMarkedInThePlayerIsListedOnTheScenesTab() {
        val editor = sceneEditor()
        val bar = editor.findViewById<RangeSeekBar>(R.id.scene_range)
        drag(bar, 0, 10_000)
        drag(bar, 40_000, 20_000)
        // The start label follows the start thumb dragged to 10 s.
        assertEquals("00:10", editor.findViewById<TextView>(R.id.scene_start).text.toString())
        editor.findViewById<EditText>(R.id.scene_title).setText("Chase")
        editor.findViewById<View>(R.id.scene_save).performClick()
        assertTrue(editor.isFinishing)
        // A successful save also adds to the scene count kept in PlayerPreferences.
        assertEquals(1, PlayerPreferences.getInstance(app).getInt(PlayerPreferences.KEY_SUB_SCENE_COUNT, 0))

        val home = start(MajorActivity::class.java, Intent(app, MajorActivity::class.java))
        home.findViewById<TextView>(R.id.tab_scenes).performClick()
        ShadowLooper.idleMainLooper()
        val scenes = home.findViewById<ExpandableListView>(R.id.expandable_list)
        val adapter = scenes.expandableListAdapter
        assertEquals(1, adapter.groupCount)
        val row = adapter.getChildView(0, 0, true, null, scenes)
        assertEquals("Chase", row.findViewById<TextView>(R.id.filetitle).text.toString())
        // The child row shows the scene's start and end as hours, minutes and seconds.
        assertEquals("00:00:10 / 00:00:20", row.findViewById<TextView>(R.id.fileduration).text.toString())
    }

    @Test fun sceneEndingBeforeItStartsIsRefused() {
        val editor = sceneEditor()
        val bar = editor.findViewById<RangeSeekBar>(R.id.scene_range)
        // Start is dragged to 30 s and end to 20 s. The bar lets the thumbs cross, so the order
        // check falls to the editor: it is expected to refuse with a toast, stay open and store no
        // scene.
        drag(bar, 0, 30_000)
        drag(bar, 40_000, 20_000)
        editor.findViewById<View>(R.id.scene_save).performClick()
        assertEquals(app.getString(R.string.scene_end_before_start), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        DBHandler.getInstance(app).let { db -> db.queryScenesByVideo(db.getIdByPath(movie.path))!!.use { assertEquals(0, it.count) } }
    }
}
