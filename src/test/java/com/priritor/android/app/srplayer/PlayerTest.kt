/*
 * Runs the video player activity in Robolectric against video files written under external
 * storage, which MediaStoreStandIn scans after setUp installs it before each test. The helpers
 * write a file with a real MP4 duration header or plain bytes, open VideoPlayer by intent and run
 * the main looper, move the looper's clock on by a number of milliseconds, send a touch swipe and
 * pick items from the title bar menu. Each test then checks what can be seen from outside: playing
 * state and position, view text, started activities and services, toasts, dialogs, the music
 * stream volume and rows in DBHandler. TwoAudioTracks replaces the track list only in the test
 * whose Config names it.
 */
package com.priritor.android.app.srplayer

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.dialogs.ShareViaDialog
import com.priritor.android.app.srplayer.hoverapp.PopUpVideoService
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.service.AudioPlayService
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.LicenseChecker
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PlayerPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.Locale

/** A decoder that finds a video track and two audio tracks (English, French) in every file. */
@Implements(MediaPlayer::class)
class TwoAudioTracks : ShadowMediaPlayer() {
    /**
     * Builds each TrackInfo through its (Int, MediaFormat) constructor, made accessible by
     * reflection, with a MediaFormat carrying only a language. The order fixes the indices: 0 is
     * the video track, 1 English audio and 2 French audio. So the second audio entry in the
     * player's list, "Track 2 fra", maps to track index 2, as secondAudioTrackIsSelected expects.
     */
    @Implementation fun getTrackInfo(): Array<MediaPlayer.TrackInfo> = arrayOf(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO to "",
            MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO to "eng", MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO to "fra").map { (type, language) ->
        MediaPlayer.TrackInfo::class.java.getDeclaredConstructor(Int::class.java, MediaFormat::class.java).apply { isAccessible = true }
                .newInstance(type, MediaFormat().apply { setString(MediaFormat.KEY_LANGUAGE, language) })
    }.toTypedArray()
}

/** The player (issues 6 and 7), started by intent on video files registered with the media stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * The Robolectric application, used as the context for DBHandler, preferences, strings and
     * shadowed system services.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Read for the music stream volume before and after a swipe.
     */
    private val audio = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** A video of [ms] milliseconds (a file with no MP4 box when [ms] is 0). */
    private fun video(path: String, ms: Int, modified: Long = 0) = File(root, path).apply {
        if (ms == 0) { parentFile!!.mkdirs(); writeBytes(ByteArray(16)) } else MediaStoreStandIn.video(this, ms)
        if (modified > 0) setLastModified(modified)
    }

    /**
     * With no argument, this runs only the work already due on the main looper. With a number, it
     * moves the looper's clock forward by that many milliseconds. The tests rely on that clock to
     * move playback positions, subtitle timing and delayed posts forward.
     */
    private fun idle(ms: Long = 0) = if (ms == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() takes the activity through create, start, resume and visible. The idle afterwards
     * runs whatever those steps posted, before any test asserts.
     */
    private fun open(intent: Intent): ActivityController<VideoPlayer> =
            Robolectric.buildActivity(VideoPlayer::class.java, intent).setup().also { idle() }

    private fun view(file: File) = open(Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))

    /** A vertical swipe of 100 px starting at [x] on the player's main view. */
    private fun swipeUp(player: VideoPlayer, x: Float) {
        // Asserts non-null, so a player without its main view fails here rather than in dispatch.
        val main = player.getPlayerMainView()!!
        // All three events share one down time and event time, so the gesture has no duration.
        val t = SystemClock.uptimeMillis()
        // Moves from y 400 to 300 at a fixed x, an upward drag of 100 px. The UP event repeats the
        // last y, so the gesture ends where the move ended.
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f).forEach { (action, y) ->
            main.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    /** Picks [id] from the title bar's menu. */
    private fun menu(player: VideoPlayer, id: Int) {
        // Clicking the button is what creates the PopupMenu that Robolectric records as the latest
        // one.
        player.findViewById<View>(R.id.popup_menu_btn).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's item listener directly with the item for the given id, rather than
        // clicking a shown menu row.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }

    /**
     * Runs before every test, so each one gets a freshly installed provider over root.
     */
    @Before fun setUp() {
        MediaStoreStandIn.install(root)
        // The lock status is set through a static call, so it is cleared here and each test starts
        // unlocked whatever an earlier one left.
        AppUtil.setLockStatus(false)
    }

    /**
     * The resume position is stored before the player opens, so the player has to read it at
     * start.
     */
    @Test fun opensResumedWhereLeft() {
        val file = video("Movies/a.mp4", 60_000)
        DBHandler.getInstance(ctx).saveResumePosition(file.path, 20_000)
        val player = view(file).get()
        assertTrue(player.isPlaying)
        // Playback runs on from the resume point while the screen is laid out.
        assertTrue(player.currentPosition in 20_000..21_000)
        // A duration of 60 000 ms shows as "01:00".
        assertEquals("01:00", player.findViewById<TextView>(R.id.time).text.toString())
    }

    /**
     * The times are 1e12 ms for a, then 60 s and 120 s earlier for b and c. The player starts on
     * c, the last file in the list's order, so "next" must wrap to a.
     */
    @Test fun nextAtTheEndOfTheFolderWraps() {
        // c is the oldest: first by date, last by name (the list's order).
        val files = listOf("a", "b", "c").mapIndexed { i, name -> video("Movies/$name.mp4", 10_000, 1_000_000_000_000L - i * 60_000) }
        // As the folder list starts it: the path, the folder's bucket and the list type.
        val player = open(Intent(ctx, VideoPlayer::class.java).putExtra(Constants.FILE_PATH, files[2].path)
                .putExtra(Constants.LIST_TYPE, ListType.getFolder())
                .putExtra(Constants.BUCKET_ID, files[0].parent!!.lowercase(Locale.getDefault()).hashCode())).get()
        player.findViewById<View>(R.id.root_next).performClick()
        idle()
        // The path now playing, not the activity, shows which file "next" chose.
        assertEquals(files[0].path, player.playerServiceUtil!!.getCurPlayingPath())
        assertTrue(player.isPlaying)
    }

    @Test fun swipeOnTheRightHalfRaisesTheVolume() {
        val player = view(video("Movies/a.mp4", 60_000)).get()
        // Four seconds pass before the first touch.
        idle(4_000)
        val before = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        // x at three quarters of the screen width is on the right half; one swipe is expected to
        // raise the volume by exactly one step.
        swipeUp(player, AppUtil.getScreenWidth(player) * 0.75f)
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test fun lockedPlayerIgnoresTouches() {
        val player = view(video("Movies/a.mp4", 60_000)).get()
        // Locks the player before touching it.
        player.findViewById<View>(R.id.root_lock).performClick()
        idle(4_000)
        val before = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        swipeUp(player, AppUtil.getScreenWidth(player) * 0.75f)
        // While locked, the swipe leaves the volume unchanged.
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The locked player also keeps the media controller hidden.
        assertFalse(player.mediaController!!.isShowing)
        // The lock view inside the main view is what unlocks the player.
        player.getPlayerMainView()!!.getMLockView()!!.performClick()
        idle(4_000)
        swipeUp(player, AppUtil.getScreenWidth(player) * 0.75f)
        // Once unlocked, the same swipe raises the volume by one step.
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test fun leavingSavesThePosition() {
        val file = video("Movies/a.mp4", 60_000)
        val controller = view(file)
        // Five seconds of playback give a position of at least 5 000 ms.
        idle(5_000)
        val position = controller.get().currentPosition
        // Pausing the activity is what saves the position; the stored value must equal the
        // position read just before the pause.
        controller.pause()
        assertTrue(position >= 5_000)
        assertEquals(position.toLong(), DBHandler.getInstance(ctx).getResumeByPath(file.path))
    }

    @Test fun missingFileClosesThePlayer() {
        // The file is never written, so the player has nothing to play and is expected to finish
        // at once.
        assertTrue(view(File(root, "Movies/gone.mp4")).get().isFinishing)
    }

    @Test fun unknownDurationShowsDashes() {
        val player = view(video("Movies/a.mp4", 0)).get()
        assertEquals("--:--:--", player.findViewById<TextView>(R.id.time).text.toString())
    }

    @Test fun pauseButtonPausesAndPlays() {
        val player = view(video("Movies/a.mp4", 60_000)).get()
        // The same button pauses, and a second click plays again.
        player.findViewById<View>(R.id.root_pause).performClick()
        assertFalse(player.isPlaying)
        player.findViewById<View>(R.id.root_pause).performClick()
        assertTrue(player.isPlaying)
    }

    @Test fun floatingListPlaysAnotherVideoOfTheFolder() {
        val files = listOf("a", "b", "c").map { video("Movies/$it.mp4", 10_000) }
        val player = view(files[0]).get()
        // Opens the strip of the folder's videos over the player.
        player.findViewById<View>(R.id.floating_list_btn).performClick()
        val grid = player.findViewById<GridView>(R.id.horizontal_gridview)
        assertTrue(player.getFloatingListView()!!.isShowing())
        // All three files of Movies are listed.
        assertEquals(3, grid.adapter.count)
        // Picking row 1 starts a new VideoPlayer for that file rather than switching within this
        // one.
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, grid.adapter.getItemId(1))
        val next = shadowOf(player).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, next.component!!.className)
        assertEquals(files[1].path, next.getStringExtra(Constants.FILE_PATH))
    }

    @Test fun floatingListOfAPlayerOpenedFromAFolderListsTheFolder() {
        val files = listOf("a", "b", "c").map { video("Movies/$it.mp4", 10_000) }
        val list = Robolectric.buildActivity(FolderListActivity::class.java, Intent(ctx, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, files[0].parent!!.lowercase(Locale.getDefault()).hashCode())).setup().get().also { idle() }
        val rows = list.findViewById<GridView>(R.id.gridview)
        // A row click on the folder list only records an intent, so the player is then built from
        // that intent.
        rows.performItemClick(rows.adapter.getView(0, null, rows), 0, 0)
        val player = open(shadowOf(list).nextStartedActivity).get()
        player.findViewById<View>(R.id.floating_list_btn).performClick()
        val grid = player.findViewById<GridView>(R.id.horizontal_gridview)
        // A player started from the folder list shows the whole folder too: three items.
        assertEquals(3, grid.adapter.count)
        grid.performItemClick(grid.adapter.getView(2, null, grid), 2, grid.adapter.getItemId(2))
        assertEquals(files[2].path, shadowOf(player).nextStartedActivity.getStringExtra(Constants.FILE_PATH))
    }

    @Test fun favouriteButtonMarksTheVideo() {
        val file = video("Movies/a.mp4", 60_000)
        view(file).get().findViewById<View>(R.id.favourite_btn).performClick()
        // The favourite button records the file through isPlayedByPath, and a toast confirms it.
        assertTrue(DBHandler.getInstance(ctx).isPlayedByPath(file.path))
        assertEquals(ctx.getString(R.string.marked_as_favorite), ShadowToast.getTextOfLatestToast())
    }

    @Test fun favouriteButtonBookmarksAStream() {
        val url = "https://example.com/live.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(url)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val player = open(Intent(Intent.ACTION_VIEW, Uri.parse(url))).get()
        player.findViewById<View>(R.id.favourite_btn).performClick()
        idle()
        // For a stream, the favourite button asks first; the positive button is what saves the
        // address as a bookmark.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(DBHandler.getInstance(ctx).isVideoInDatabase(url))
    }

    @Test fun deleteFromTheMenuRemovesTheFileAndItsRowBehind() {
        val file = video("Movies/a.mp4", 60_000)
        video("Movies/b.mp4", 60_000)
        val list = Robolectric.buildActivity(FolderListActivity::class.java, Intent(ctx, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, file.parent!!.lowercase(Locale.getDefault()).hashCode())).setup().also { idle() }
        val rows = list.get().findViewById<GridView>(R.id.gridview)
        rows.performItemClick(rows.adapter.getView(0, null, rows), 0, 0)
        // Pausing and stopping the list puts it in the background, behind the player, as it would
        // be on a device.
        list.pause().stop()     // behind the player
        val player = open(shadowOf(list.get()).nextStartedActivity).get()
        menu(player, R.id.action_player_delete)
        assertFalse(file.exists())
        assertTrue(player.isFinishing)
        idle()
        // Bringing the list back must requery, and now only b is left: one row.
        list.restart().resume()
        idle()
        assertEquals(1, rows.adapter.count)
    }

    @Test fun playInBackgroundHandsOverToTheAudioService() {
        val file = video("Movies/a.mp4", 60_000)
        val player = view(file).get()
        menu(player, R.id.action_play_in_background)
        // The last started service is the one the menu item handed playback to.
        val service = shadowOf(ctx).allStartedServices.last()
        assertEquals(AudioPlayService::class.java.name, service.component!!.className)
        assertEquals(file.path, service.getStringExtra(Constants.FILE_PATH))
        // The video player closes once the audio service has the file.
        assertTrue(player.isFinishing)
    }

    @Test fun shareAndPlayWithOfferOtherApps() {
        val file = video("Movies/a.mp4", 60_000)
        val other = android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply {
            packageName = "org.example.other"; name = "org.example.other.Main"; applicationInfo = android.content.pm.ApplicationInfo() } }
        listOf(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_VIEW).forEach {
            shadowOf(ctx.packageManager).addResolveInfoForIntent(Intent(it).setType("video/*").addCategory(Intent.CATEGORY_DEFAULT), other)
        }
        val player = view(file).get()
        menu(player, R.id.action_share)
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gridlist_in_dialog)
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        val send = shadowOf(ctx).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("content://media/external/video/media/" + DBHandler.getInstance(ctx).getIdByPath(file.path),
                send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())

        // Sent as a list, the video goes in the list.
        val uri = DBHandler.getInstance(ctx).getUriByPath(file.path)!!
        // Builds the share dialog in multiple-send mode directly, with the one address read from
        // DBHandler.
        ShareViaDialog(player, player, uri, ShareViaDialog.MULTIPLE_SEND, true)
        val grid3 = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gridlist_in_dialog)
        grid3.performItemClick(grid3.getChildAt(0), 0, 0)
        val sendAll = shadowOf(ctx).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sendAll.action)
        // The multiple send carries a list holding only that address.
        assertEquals(listOf(uri), sendAll.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))

        menu(player, R.id.action_play_with)
        val grid2 = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.gridlist_in_dialog)
        grid2.performItemClick(grid2.getChildAt(0), 0, 0)
        idle()
        // "Play with" opens the same media content address, and the player then finishes.
        assertEquals("content://media/external/video/media/" + DBHandler.getInstance(ctx).getIdByPath(file.path), shadowOf(ctx).nextStartedActivity.dataString)
        assertTrue(player.isFinishing)
    }

    @Test fun popUpButtonHandsOverToThePopUpPlayer() {
        val file = video("Movies/a.mp4", 60_000)
        val player = view(file).get()
        player.findViewById<View>(R.id.button_app_in_app).performClick()
        // Half a second passes so the hand-over to the pop-up service can run.
        idle(500)
        val service = shadowOf(ctx).allStartedServices.last()
        assertEquals(PopUpVideoService::class.java.name, service.component!!.className)
        // The pop-up service gets the path under its own key, KEY_POPUP_FILE_PATH, not FILE_PATH.
        assertEquals(file.path, service.getStringExtra(Constants.KEY_POPUP_FILE_PATH))
        assertTrue(player.isFinishing)
    }

    @Test fun sideCarSubtitleShowsInTimeAndTurnsOff() {
        val file = video("Movies/v.mp4", 10_000)
        // A side-car .srt with the video's base name has one cue from 2 s to 4 s.
        File(file.parent, "v.srt").writeText("1\r\n00:00:02,000 --> 00:00:04,000\r\nHello there\r\n\r\n")
        val player = view(file).get()
        val line = player.getSubtitleView()!!.mSubtitleText!!
        // At about 1 s, before the cue, the line is empty.
        idle(1_000)
        assertEquals("", line.text.toString())
        // At about 2.5 s, inside the cue, the text shows.
        idle(1_500)
        assertEquals("Hello there", line.text.toString())
        // At about 4.5 s, past the cue's end, the line is empty again.
        idle(2_000)
        assertEquals("", line.text.toString())
        player.findViewById<View>(R.id.subtitle_ctrl_layout).performClick()
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView.let { it.performItemClick(it, 0, 0) }
        assertEquals(View.GONE, player.getSubtitleView()!!.visibility)
    }

    @Test fun noSubtitleFileHidesTheButton() {
        val player = view(video("Movies/v.mp4", 10_000)).get()
        // With no .srt beside the video, the subtitle control is hidden.
        assertEquals(View.GONE, player.findViewById<View>(R.id.subtitle_ctrl_layout).visibility)
    }

    @Test @Config(shadows = [TwoAudioTracks::class]) fun secondAudioTrackIsSelected() {
        val player = view(video("Movies/v.mp4", 10_000)).get()
        player.findViewById<View>(R.id.multi_audio_ctrl_layout).performClick()
        val list = (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).listView
        // Item 1 is the French audio track, labelled by its track index 2 and its language.
        assertEquals("Track 2 fra", list.adapter.getItem(1).toString())
        list.performItemClick(list, 1, 1)
        // The selection is stored as the track index from getTrackInfo, not the list position.
        assertEquals(2, player.playerServiceUtil!!.selectedAudioTrack)
    }

    @Test fun usedUpFreeScenesOfferTheUpgrade() {
        // Sets the scene count to the free threshold, so no free scenes are left.
        PlayerPreferences.getInstance(ctx).putInt(PlayerPreferences.KEY_SUB_SCENE_COUNT, Constants.SUB_SCENE_FREE_THRESHOLD)
        val player = view(video("Movies/v.mp4", 10_000)).get()
        menu(player, R.id.action_create_sub_scene)
        // Asking for a scene pauses playback and starts no activity.
        assertFalse(player.isPlaying)
        assertNull(shadowOf(player).nextStartedActivity)
        val prompt = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertEquals(ctx.getString(R.string.scene_upgrade_message), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button resumes playback; the app stays unlicensed.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(player.isPlaying)
        assertFalse(LicenseChecker.isLicensed(ctx))
    }

    @Test fun playerLaunchDueForAnAdPlaysOnWithoutOne() {
        // One launch short of the ad threshold, so this launch is the one due for an ad.
        PlayerPreferences.getInstance(ctx).putInt(PlayerPreferences.KEY_PLAYER_LAUNCH_COUNT, AppUtil.PLAYER_VISIT_ADS_SHOW_THRESOLD - 1)
        val player = view(video("Movies/v.mp4", 10_000)).get()
        // Reaching the threshold resets the launch count to 0, and playback goes on.
        assertEquals(0, PlayerPreferences.getInstance(ctx).getInt(PlayerPreferences.KEY_PLAYER_LAUNCH_COUNT, -1))
        assertTrue(player.isPlaying)
    }

    @Test fun sceneFromTheScenesTabPlaysFromItsStartThenTheNextScene() {
        val file = video("Movies/s.mp4", 60_000)
        val db = DBHandler.getInstance(ctx)
        val id = db.getIdByPath(file.path)
        // Saves two scenes of the same file: 10–20 s and 30–40 s.
        db.saveScene(id, "first", file.path, 10_000, 20_000)
        db.saveScene(id, "second", file.path, 30_000, 40_000)
        // As SubSceneFragment opens the first scene.
        val player = open(Intent(ctx, VideoPlayer::class.java).putExtra(Constants.FILE_PATH, file.path)
                .putExtra(Constants.LIST_TYPE, ListType.getLargeGrid()).putExtra(Constants.RESUME_POSITION, 10_000)
                .putExtra(Constants.KEY_START_TIME, 10_000).putExtra(Constants.KEY_END_TIME, 20_000).putExtra(Constants.KEY_TITLE, "first")
                .putExtra(Constants.KEY_VIDEO_ID, id).putExtra(Constants.KEY_SUB_SCENE_POS, 0)).get()
        // Its playlist index counts scenes, and getSubSceneSeekPosition maps the player's position
        // to a time in the file.
        val util = player.playerServiceUtil!!
        assertTrue(player.isPlaying)
        // The player reports the scene's length, 20 000 − 10 000 = 10 000 ms, rather than the
        // file's 60 000 ms.
        assertEquals(10_000, player.duration)
        assertTrue(util.getSubSceneSeekPosition(player.currentPosition) in 10_000..11_000)
        // Eleven seconds run past the end of the 10 s scene, so playback moves to the second
        // scene.
        idle(11_000)
        assertEquals(1, util.getPlaylistIndex())
        // The second scene starts at 30 s; the window allows for time played after the switch.
        assertTrue(util.getSubSceneSeekPosition(player.currentPosition) in 30_000..31_500)
        assertTrue(player.isPlaying)
        // Previous goes back through the scenes, not the folder's files.
        player.findViewById<View>(R.id.root_prev).performClick()
        idle()
        // Going back lands on scene 0 at its 10 s start.
        assertEquals(0, util.getPlaylistIndex())
        assertTrue(util.getSubSceneSeekPosition(player.currentPosition) in 10_000..11_000)
    }
}
