/*
 * Robolectric tests cover background audio through AudioPlayService, the player's "play in
 * background" menu item, pushed messages through MessagingService, and the update prompt. Each
 * video is made with MediaStoreStandIn.video before install is called on its root, so the app can
 * find it. Services are built with Robolectric controllers from the same intents the app sends.
 * After every start or broadcast the main looper is idled, so work the code posted runs before the
 * assertions. Notification titles are read from the "android.title" extra of the service's last
 * foreground notification.
 */
package com.priritor.android.app.srplayer

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Environment
import android.os.Looper
import android.net.Uri
import android.view.View
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.priritor.android.app.srplayer.activity.LaunchActivity
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.firebase.notifications.MessagingService
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.scheme.VideoSchemeType
import com.priritor.android.app.srplayer.service.AudioPlayService
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.ListType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Background audio, push messages and the update prompt (issue 9). */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * The test application. Broadcasts go through it, and its shadow records the activities and
     * services that were started.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Movies under external storage. Some tests use its parent as a root, so Movies and a sibling
     * Clips folder both exist.
     */
    private val dir = File(Environment.getExternalStorageDirectory(), "Movies")

    /**
     * Builds the start intent with path, title, resume position and the internal file scheme type,
     * then creates the service and delivers one start command with startId 1.
     */
    private fun startAudio(path: String, position: Int): AudioPlayService {
        val intent = Intent(app, AudioPlayService::class.java).putExtra(Constants.FILE_PATH, path)
                .putExtra(Constants.KEY_TITLE, "Trip").putExtra(Constants.RESUME_POSITION, position)
                .putExtra(Constants.KEY_SCHEME_TYPE, VideoSchemeType.getFileInternalType())
        val service = Robolectric.buildService(AudioPlayService::class.java, intent).create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }

    /**
     * Sent through the application so that receivers the service registered get it, then idled so
     * the delivery runs before the caller checks state.
     */
    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backgroundPlayPostsNotificationAndAnswersItsButtons() {
        // The video lasts 60 s and is started at 20 s, so a currentPosition of 20000 right after
        // start shows that the resume position was applied.
        val file = MediaStoreStandIn.video(File(dir, "trip.mp4"), 60_000)
        MediaStoreStandIn.install(dir)
        val service = startAudio(file.path, 20_000)
        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.extras.getString("android.title")!!.startsWith("Trip"))
        assertTrue(service.isVideoPlaying())
        assertEquals(20_000, service.currentPosition)

        // The same action toggles: the first broadcast pauses and the second resumes.
        broadcast(AudioPlayService.ACTION_PLAY_PAUSE)
        assertFalse(service.isVideoPlaying())
        broadcast(AudioPlayService.ACTION_PLAY_PAUSE)
        assertTrue(service.isVideoPlaying())

        // Headphones unplugged, then a call and its end.
        broadcast(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        assertFalse(service.isVideoPlaying())
        // Resumes first, so that the ringing call below has playback to pause.
        broadcast(AudioPlayService.ACTION_PLAY_PAUSE)
        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "")
        assertFalse(service.isVideoPlaying())
        // The call returning to idle is expected to resume the playback the call paused.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(service.isVideoPlaying())

        // Expected to start VideoPlayer as a new activity, carrying the same file path.
        broadcast(AudioPlayService.ACTION_VIEW_VIDEO)
        val player = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, player.component!!.className)
        assertEquals(file.path, player.getStringExtra(Constants.FILE_PATH))

        // Stop is expected to end the service from inside, through stopSelf.
        broadcast(AudioPlayService.ACTION_STOP)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** Opens [file] in the player and picks "play in background"; returns the service request. */
    private fun sendToBackground(file: File): Intent {
        // Opens the file through an ACTION_VIEW intent; setup runs the activity through create,
        // start and resume.
        val player = Robolectric.buildActivity(VideoPlayer::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get()
        player.findViewById<View>(R.id.popup_menu_btn).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the menu item, as a tap would. The player's
        // service request is then the last entry among the application's started services, and the
        // caller builds the service from it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_play_in_background))
        return shadowOf(app).allStartedServices.last()
    }

    @Test
    fun aSecondVideoSentToTheBackgroundTakesOverTheRunningService() {
        val a = MediaStoreStandIn.video(File(dir, "a.mp4"), 60_000)
        MediaStoreStandIn.video(File(dir, "b.mp4"), 60_000)
        val clips = File(dir.parentFile, "Clips")
        val c = MediaStoreStandIn.video(File(clips, "c.mp4"), 60_000)
        MediaStoreStandIn.video(File(clips, "d.mp4"), 60_000)
        // Installed on the parent, so both Movies and Clips are known.
        MediaStoreStandIn.install(dir.parentFile!!)
        val controller = Robolectric.buildService(AudioPlayService::class.java, sendToBackground(a)).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // withIntent swaps in the second request, and startId 2 delivers it to the same service
        // instance, so the test checks a running service taking a new video.
        controller.withIntent(sendToBackground(c)).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        val service = controller.get()
        broadcast(AudioPlayService.ACTION_PLAY_PAUSE)
        assertFalse(service.isVideoPlaying())
        broadcast(AudioPlayService.ACTION_PLAY_PAUSE)
        // The notification's next button goes on through c's folder.
        broadcast(AudioPlayService.ACTION_PREV)
        shadowOf(Looper.getMainLooper()).idle()
        // d.mp4 exists only in Clips, so this title shows the queue now follows c's folder and not
        // a's.
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString("android.title")!!.startsWith("d.mp4"))
        // Each start asks for call states; once the service is gone none is listened for.
        controller.destroy()
        val phone = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // getListenersForFlags is called through reflection on the telephony shadow with the
        // call-state flag; an empty result means no call listener remains registered.
        assertFalse(ReflectionHelpers.callInstanceMethod<Iterable<*>>(phone, "getListenersForFlags",
                ReflectionHelpers.ClassParameter.from(Int::class.java, PhoneStateListener.LISTEN_CALL_STATE)).iterator().hasNext())
    }

    @Test
    fun fromThePlayerMenuItPlaysOnThroughTheFolder() {
        val a = MediaStoreStandIn.video(File(dir, "a.mp4"), 5_000)
        MediaStoreStandIn.video(File(dir, "b.mp4"), 5_000)
        MediaStoreStandIn.install(dir)
        val service = Robolectric.buildService(AudioPlayService::class.java, sendToBackground(a)).create().startCommand(0, 1).get()
        // Advancing the clock 6 s passes the end of the 5 s a.mp4, so the end-of-playback handling
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // At the end of a.mp4 the next file of its folder plays.
        assertTrue(service.isVideoPlaying())
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString("android.title")!!.startsWith("b.mp4"))
    }

    @Test
    fun unplayableFileStopsWithToast() {
        // missing.mp4 is never created, so the start is expected to fail with this exact toast
        // text and a self-stop.
        val service = startAudio(File(dir, "missing.mp4").path, 0)
        assertEquals("Cant play this video in Background", ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * The gcm.notification title and body extras give every message "Title" and "Body". Each given
     * pair is added as another extra before a single start of MessagingService.
     */
    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent(app, MessagingService::class.java)
                .putExtra("gcm.notification.title", "Title").putExtra("gcm.notification.body", "Body")
        data.forEach { intent.putExtra(it.first, it.second) }
        Robolectric.buildService(MessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * All notifications posted so far, read from the NotificationManager shadow.
     */
    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun pushedVideoUrlOpensPlayer() {
        push(MessagingService.KEY_VIDEO_URL to "https://example.com/a.mp4")
        val n = notifications().single()
        assertEquals("Title", n.extras.getString("android.title"))
        assertEquals("Body", n.extras.getString("android.text"))
        // The shadow's savedIntent is the intent the notification's PendingIntent would send on a
        // tap.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(VideoPlayer::class.java.name, tap.component!!.className)
        assertEquals("https://example.com/a.mp4", tap.dataString)
    }

    @Test
    fun pushedUpdateStoresVersionForTheNextLaunch() {
        // After the update tap target is checked, a fresh LaunchActivity is expected to show a
        // dialog, so the pushed version must have been stored where the launch screen reads it.
        push(MessagingService.KEY_UPDATE_APP to "9.9.9")
        val tap = shadowOf(notifications().single().contentIntent).savedIntent
        assertEquals("market://details?id=com.priritor.android.app.srplayer", tap.dataString)
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun otherMessagesOpenHomeAndSecondAddsSummary() {
        push("news" to "x")
        assertEquals(MajorActivity::class.java.name, shadowOf(notifications().single().contentIntent).savedIntent.component!!.className)
        // A second message with no data pairs at all.
        push()
        // The second message brings the group summary (id 0) beside the two messages.
        assertEquals(3, notifications().size)
    }

    @Test
    fun sceneSentToTheBackgroundPlaysFromItsStartThenTheNextScene() {
        val file = MediaStoreStandIn.video(File(dir, "s.mp4"), 60_000)
        MediaStoreStandIn.install(dir)
        // Two scenes of the 60 s file, 10–20 s and 30–40 s, are saved under the id looked up by
        // the file's path.
        val db = DBHandler.getInstance(app)
        val id = db.getIdByPath(file.path)
        db.saveScene(id, "first", file.path, 10_000, 20_000)
        db.saveScene(id, "second", file.path, 30_000, 40_000)
        // The player is opened on the first scene: its bounds as start and end times, the video
        // id, sub-scene index 0, and a resume position equal to the scene start.
        val player = Robolectric.buildActivity(VideoPlayer::class.java, Intent(app, VideoPlayer::class.java)
                .putExtra(Constants.FILE_PATH, file.path).putExtra(Constants.LIST_TYPE, ListType.getLargeGrid())
                .putExtra(Constants.RESUME_POSITION, 10_000).putExtra(Constants.KEY_START_TIME, 10_000).putExtra(Constants.KEY_END_TIME, 20_000)
                .putExtra(Constants.KEY_VIDEO_ID, id).putExtra(Constants.KEY_SUB_SCENE_POS, 0)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        player.findViewById<View>(R.id.popup_menu_btn).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_play_in_background))
        // The player's request, the last started service, is turned into a running service here.
        val service = Robolectric.buildService(AudioPlayService::class.java, shadowOf(app).allStartedServices.last()).create().startCommand(0, 1).get()
        shadowOf(Looper.getMainLooper()).idle()
        // Positions are within the scene: 0 is 10 s into the file.
        assertTrue(service.isVideoPlaying())
        // 10000 is 20000 minus 10000, the scene's length rather than the file's 60 s.
        assertEquals(10_000, service.duration)
        assertTrue(service.currentPosition in 0..1_000)
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString("android.title")!!.startsWith("first"))
        // Twelve seconds from a point near the scene start, which is 10 s into the file, carries
        // playback past the scene's 20 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        // Past 20 s the second scene plays from 30 s.
        assertTrue(service.isVideoPlaying())
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString("android.title")!!.startsWith("second"))
        // A position near 0 means it is now counted from the second scene's 30 s start.
        assertTrue(service.currentPosition in 0..3_000)
    }
}
