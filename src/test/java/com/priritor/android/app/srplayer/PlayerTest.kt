package com.priritor.android.app.srplayer

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.ListType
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
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.Locale

/** The player (issue 6), started by intent on video files registered with the media stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    private val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** A file holding only an MP4 moov/mvhd box of [ms] milliseconds (none when [ms] is 0). */
    private fun video(path: String, ms: Int, modified: Long = 0) = File(root, path).apply {
        parentFile!!.mkdirs()
        writeBytes(if (ms == 0) ByteArray(16) else ByteBuffer.allocate(36).putInt(36).put("moov".toByteArray()).putInt(28)
                .put("mvhd".toByteArray()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).array())
        if (modified > 0) setLastModified(modified)
    }

    private fun idle(ms: Long = 0) = if (ms == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(intent: Intent): ActivityController<VideoPlayer> =
            Robolectric.buildActivity(VideoPlayer::class.java, intent).setup().also { idle() }

    private fun view(file: File) = open(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))

    /** A vertical swipe of 100 px starting at [x] on the player's main view. */
    private fun swipeUp(player: VideoPlayer, x: Float) {
        val main = player.getPlayerMainView()!!
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f).forEach { (action, y) ->
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    @Before fun setUp() {
        MediaStoreStandIn.install(root)
        AppUtil.setLockStatus(false)
    }

    @Test fun opensResumedWhereLeft() {
        val file = video("Movies/a.mp4", 60_000)
        DBHandler.getInstance(ctx).saveResumePosition(file.path, 20_000)
        val player = view(file).get()
        assertTrue(player.isPlaying)
        // Playback runs on from the resume point while the screen is laid out.
        assertTrue(player.currentPosition in 20_000..21_000)
        assertEquals("01:00", player.findViewById<TextView>(R.id.time).text.toString())
    }

    @Test fun nextAtTheEndOfTheFolderWraps() {
        val files = listOf("a", "b", "c").mapIndexed { i, name -> video("Movies/$name.mp4", 10_000, 1_000_000_000_000L + i * 60_000) }
        // As the folder list starts it: the path, the folder's bucket and the list type.
        val player = open(Intent(ctx, VideoPlayer::class.java).putExtra(Constants.FILE_PATH, files[2].path)
                .putExtra(Constants.LIST_TYPE, ListType.getFolder())
                .putExtra(Constants.BUCKET_ID, files[0].parent!!.lowercase(Locale.getDefault()).hashCode())).get()
        player.findViewById<View>(R.id.root_next).performClick()
        idle()
        assertEquals(files[0].path, player.playerServiceUtil!!.getCurPlayingPath())
        assertTrue(player.isPlaying)
    }

    @Test fun swipeOnTheRightHalfRaisesTheVolume() {
        val player = view(video("Movies/a.mp4", 60_000)).get()
        idle(4_000)
        val before = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        swipeUp(player, AppUtil.getScreenWidth(player) * 0.75f)
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test fun lockedPlayerIgnoresTouches() {
        val player = view(video("Movies/a.mp4", 60_000)).get()
        player.findViewById<View>(R.id.root_lock).performClick()
        idle(4_000)
        val before = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        swipeUp(player, AppUtil.getScreenWidth(player) * 0.75f)
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertFalse(player.mediaController!!.isShowing)
        player.getPlayerMainView()!!.getMLockView()!!.performClick()
        idle(4_000)
        swipeUp(player, AppUtil.getScreenWidth(player) * 0.75f)
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test fun leavingSavesThePosition() {
        val file = video("Movies/a.mp4", 60_000)
        val controller = view(file)
        idle(5_000)
        val position = controller.get().currentPosition
        controller.pause()
        assertTrue(position >= 5_000)
        assertEquals(position.toLong(), DBHandler.getInstance(ctx).getResumeByPath(file.path))
    }

    @Test fun missingFileClosesThePlayer() {
        assertTrue(view(File(root, "Movies/gone.mp4")).get().isFinishing)
    }

    @Test fun unknownDurationShowsDashes() {
        val player = view(video("Movies/a.mp4", 0)).get()
        assertEquals("--:--:--", player.findViewById<TextView>(R.id.time).text.toString())
    }
}
