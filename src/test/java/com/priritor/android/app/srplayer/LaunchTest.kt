/*
 * Drives the launch screen under Robolectric and checks where it sends the user: home, to an
 * update prompt when a newer version has been stored, or to the player or the store when opened
 * with push extras. A stored update version lasts between launches within one test, so several
 * tests launch more than once and rely on what an earlier launch wrote. The last two tests check
 * the version comparison and that, with no purchase, the app counts as unlicensed and shows ads.
 */
package com.priritor.android.app.srplayer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.priritor.android.app.srplayer.activity.LaunchActivity
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.ads.AdsUtil
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.preferences.Preferences
import com.priritor.android.app.srplayer.util.VersionKt
import com.priritor.android.app.srplayer.util2.LicenseChecker
import com.priritor.android.app.srplayer.util2.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume, so any redirect or dialog the
     * launcher makes is already there when this returns.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
            Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()

    @Test
    fun withoutStoredUpdateGoesHome() {
        val activity = launch()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MajorActivity::class.java.name, next.component!!.className)
        // The flags must equal CLEAR_TOP exactly, so any extra flag on the home intent fails this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushedNewerVersionPromptsForUpdate() {
        // The push writes through its own wrapper; the launcher reads the same key.
        Preferences.getInstance(app).setString(Preferences.KEY_UPDATE_APP_VALUE, "9.9.9")
        // The stored "9.9.9" brings up the update dialog instead of the home screen, and its
        // message names that version.
        val activity = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(R.id.requestAppUpdateMsgTv)!!.text.contains("9.9.9"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link is built from the package name of the running app.
        assertEquals("market://details?id=" + app.packageName, store.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun remindLaterGoesHome() {
        // Writing the key through PreferenceStore directly is enough: "3.1" also brings up the
        // prompt.
        PreferenceStore.getInstance(app).putString(PreferenceStore.keyUpdateVersion, "3.1")
        val activity = launch()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MajorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun tappedPushRoutesToPlayerOrStore() {
        val url = "https://example.com/a.mp4"
        // Both extras are set; the video URL wins, the player opens on that URL, and the update
        // version is not stored, as the next check shows.
        val player = shadowOf(launch(Intent().putExtra("video_url", url).putExtra("update_app", "4.0.0"))).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, player.component!!.className)
        assertEquals(Uri.parse(url), player.data)
        assertEquals("0.0.0", PreferenceStore.getInstance(app).getString(PreferenceStore.keyUpdateVersion, "0.0.0"))

        // Without a video URL the same update extra opens the store and is also stored for later
        // launches.
        val store = shadowOf(launch(Intent().putExtra("update_app", "4.0.0"))).nextStartedActivity
        assertEquals("market://details?id=com.priritor.android.app.srplayer", store.dataString)
        assertEquals("4.0.0", PreferenceStore.getInstance(app).getString(PreferenceStore.keyUpdateVersion, "0.0.0"))
    }

    @Test
    fun pushedVersionWithSuffixOrEmptyStillLaunches() {
        // The push only stores the suffixed version; the plain launch after it must still show the
        // prompt naming "9.1-beta".
        launch(Intent().putExtra("update_app", "9.1-beta"))
        launch()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(R.id.requestAppUpdateMsgTv)!!.text.contains("9.1-beta"))
        // An empty pushed version stops the prompt, so the next plain launch goes straight home.
        launch(Intent().putExtra("update_app", ""))
        assertEquals(MajorActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun versionComparison() {
        // Parts compare as numbers, not text: 2 is below 10, and a shorter version with a higher
        // part, such as 3.1 or 4, is still newer.
        assertTrue(VersionKt.isLessThen("3.0.2", "3.0.10"))
        assertTrue(VersionKt.isLessThen("3.0.2", "3.1"))
        assertTrue(VersionKt.isLessThen("3.0.2", "4"))
        // An equal version is not newer, nor is a lower one.
        assertFalse(VersionKt.isLessThen("3.0.2", "3.0.2"))
        assertFalse(VersionKt.isLessThen("3.0.2", "2.9.9"))
        assertFalse(VersionKt.isLessThen("3.0.2", "9.9.9.9"))
    }

    @Test
    fun licenceRefusesWithoutPurchaseOrProPackage() {
        // In the test runtime there is no purchase and no pro package, so both checks fail and ads
        // stay on.
        assertFalse(LicenseChecker.isLicensed(app))
        assertFalse(LicenseChecker.isProLicensed(app))
        assertTrue(AdsUtil.INSTANCE.shouldShowAds(app))
    }
}
