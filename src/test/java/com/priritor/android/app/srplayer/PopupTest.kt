package com.priritor.android.app.srplayer

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.hoverapp.PopUpVideoService
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.scheme.VideoSchemeType
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.PlayerPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The pop-up window player (issue 8), over Movies/{a.mp4, b.mp4}. */
@RunWith(RobolectricTestRunner::class)
class PopupTest {
    /**
     * The application context, used for intents, dimensions and shadowed system services.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val movies = File(Environment.getExternalStorageDirectory(), "Movies")
    private val a = MediaStoreStandIn.video(File(movies, "a.mp4"), 60_000).path
    private val b = MediaStoreStandIn.video(File(movies, "b.mp4"), 90_000).path
    /**
     * Assigned by the create listener, so it holds the most recently created player.
     */
    private lateinit var player: MediaPlayer

    init {
        MediaStoreStandIn.install(movies)
        // Keeps each MediaPlayer that gets created, so the tests can check the service's player
        // without reaching into it.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
    }

    private fun startPopup(): PopUpVideoService {
        // Starts on a at 20 s, with width and height given as −1.
        val intent = Intent(app, PopUpVideoService::class.java).putExtra(Constants.KEY_POPUP_FILE_PATH, a)
                .putExtra(Constants.RESUME_POSITION, 20_000).putExtra(Constants.KEY_SCHEME_TYPE, VideoSchemeType.getDownloadListType())
                .putExtra(Constants.POPUP_PLAYER_VIDEO_WIDTH, -1).putExtra(Constants.POPUP_PLAYER_VIDEO_HEIGHT, -1)
        // Flags 0 and start id 1. Idling afterwards runs the work the service posted, such as
        // adding its window.
        return Robolectric.buildService(PopUpVideoService::class.java, intent).create().startCommand(0, 1).get().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * single() throws unless exactly one view has been added, so it also checks that the service
     * opened one window only.
     */
    private fun window() = (shadowOf(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl).views.single()

    @Test fun playsInWindowSwitchesOnARowTapAndGoesFullScreen() {
        val service = startPopup()
        val window = window()
        val params = window.layoutParams as WindowManager.LayoutParams
        // With −1 given for the size, the window takes the minimum pop-up width.
        assertEquals(app.resources.getDimension(R.dimen.popup_window_min_width).toInt(), params.width)
        assertEquals(DataSource.toDataSource(a), shadowOf(player).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        // Playback starts exactly at the resume position given in the intent.
        assertEquals(20_000, player.currentPosition)

        // With the pop-up running, a tap on another row of a folder switches its video.
        (shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager) as ShadowActivityManager).setServices(listOf(
                ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, PopUpVideoService::class.java) }))
        // b's saved position of 5 s is what the switch is expected to resume from.
        DBHandler.getInstance(app).saveResumePosition(b, 5_000)
        val list = Robolectric.buildActivity(FolderListActivity::class.java, Intent(app, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, movies.path.lowercase().hashCode())).setup().get().also { ShadowLooper.idleMainLooper() }
        val grid = list.findViewById<GridView>(R.id.gridview)
        // Row 1 is b.
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, 1)
        ShadowLooper.idleMainLooper()
        // With the pop-up running, the tap starts no activity; instead the pop-up's player changes
        // to b at 5 s.
        assertEquals(null, shadowOf(list).nextStartedActivity)
        assertEquals(DataSource.toDataSource(b), shadowOf(player).dataSource)
        assertEquals(5_000, player.currentPosition)

        // Full screen passes the current file and position to VideoPlayer, then the service stops
        // itself.
        window.findViewById<View>(R.id.popup_fullscreen).performClick()
        val full = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, full.component!!.className)
        assertEquals(b, full.getStringExtra(Constants.FILE_PATH))
        assertEquals(5_000, full.getIntExtra(Constants.RESUME_POSITION, -1))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun closeStopsService() {
        val service = startPopup()
        // The close button ends the service by stopping itself.
        window().findViewById<View>(R.id.popup_close).performClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test fun popupModeListClickStartsPopup() {
        // Stored player mode POPUP_PLAYER makes a list tap start the pop-up service instead of an
        // activity.
        PlayerPreferences.getInstance(app).putInt(PlayerPreferences.KEY_PLAYER_MODE, Constants.POPUP_PLAYER)
        val list = Robolectric.buildActivity(FolderListActivity::class.java, Intent(app, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, movies.path.lowercase().hashCode())).setup().get().also { ShadowLooper.idleMainLooper() }
        val grid = list.findViewById<GridView>(R.id.gridview)
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        val started = shadowOf(app).nextStartedService
        assertEquals(PopUpVideoService::class.java.name, started.component!!.className)
        // Either file is accepted, since the row order is not fixed here.
        assertTrue(started.getStringExtra(Constants.KEY_POPUP_FILE_PATH) in listOf(a, b))
        assertEquals(null, shadowOf(list).nextStartedActivity)
    }
}
