/*
 * The home screen, MajorActivity, is tested as reached through LaunchActivity, over two small
 * files of zero bytes. homeScreen follows the launcher's started intent and returns the
 * controller, so tests can later close the screen. next and menu move through further screens and
 * toolbar actions, idling the main looper after each step. Work that finishes on other threads is
 * awaited with waitFor, which polls a condition between looper idles. Outcomes are read from the
 * toast, dialog, log and close-guard shadows. AppUtil.currentPage is a static, so setUp resets it
 * for each test.
 */
package com.priritor.android.app.srplayer

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.RatingBar
import android.widget.TextView
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.activity.LaunchActivity
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.activity.SelectListActivity
import com.priritor.android.app.srplayer.ads.AdsUtil
import com.priritor.android.app.srplayer.fragments.FolderFragment
import com.priritor.android.app.srplayer.fragments.FolderFragment2
import com.priritor.android.app.srplayer.fragments.SubSceneFragment
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.LicenseChecker
import com.priritor.android.app.srplayer.util2.PlayerPreferences
import com.priritor.android.app.srplayer.util2.PreferenceStore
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.ref.WeakReference

/** The home screen (issue 4), reached from the launcher, over Movies/a.mp4 and Clips/c.mp4. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    private lateinit var movie: File

    @Before fun setUp() {
        // Only the names, folders and sizes of the files matter here: 64 zero bytes in Movies, 32
        // in Clips.
        movie = File(root, "Movies/a.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        File(root, "Clips/c.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(32)) }
        MediaStoreStandIn.install(root)
        AppUtil.currentPage = MajorActivity.TAB_ALL     // as a new process starts
    }

    /** The launcher's own start leads here. */
    private fun home(): MajorActivity = homeScreen().get()

    private fun homeScreen(): ActivityController<MajorActivity> {
        // LaunchActivity picks where to go; the test follows whatever activity it started.
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val intent = shadowOf(launcher).nextStartedActivity
        // Returns the controller, not the activity, so tests that must close the screen can call
        // pause, stop and destroy.
        return Robolectric.buildActivity(MajorActivity::class.java, intent).setup().also { ShadowLooper.idleMainLooper() }
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun menu(activity: android.app.Activity, id: Int) {
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The item must be visible, or the assertion fails before the action runs.
        assertTrue(menu.findItem(id).isVisible)
        menu.performIdentifierAction(id, 0)
        ShadowLooper.idleMainLooper()
    }

    private fun grid(activity: android.app.Activity) = activity.findViewById<GridView>(R.id.gridview)

    /**
     * Reads only rows the grid has laid out as children, so a row that was never laid out is not
     * in the list.
     */
    private fun rowTitles(grid: GridView) = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.filetitle).text.toString() }

    private fun waitFor(condition: () -> Boolean) {
        // At most 200 rounds of 10 ms, about 2 s. The final assert reports the condition's last
        // result if it never turned true.
        repeat(200) { if (condition()) return; Thread.sleep(10); ShadowLooper.idleMainLooper() }
        assertTrue(condition())
    }

    @Test fun homeShowsFoldersAndOpensOne() {
        val home = home()
        val grid = grid(home)
        assertEquals(listOf("Clips", "Movies"), rowTitles(grid))
        // Position 1 is Movies, because Clips is listed first.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1))
        val open = shadowOf(home).nextStartedActivity
        assertEquals(FolderListActivity::class.java.name, open.component!!.className)
        assertEquals("Movies", open.getStringExtra(Constants.BUCKET_NAME))
        assertEquals(movie.parentFile!!.path.lowercase().hashCode(), open.getIntExtra(Constants.BUCKET_ID, 0))
    }

    @Test fun tabsSwitch() {
        val home = home()
        // A lambda, so each check reads the fragment that is current after the switch.
        val content = { home.supportFragmentManager.findFragmentById(R.id.content) }
        home.findViewById<TextView>(R.id.tab_playlist).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(content() is FolderFragment2)
        // The playlists tab begins with two fixed rows, Favourites and Bookmarks.
        assertEquals(listOf("Favourites", "Bookmarks"), rowTitles(grid(home)))
        home.findViewById<TextView>(R.id.tab_scenes).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(content() is SubSceneFragment)
        home.findViewById<TextView>(R.id.tab_folder).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(content() is FolderFragment)
        assertEquals(MajorActivity.TAB_FOLDER, AppUtil.currentPage)
    }

    /** The playlists tab reads the playlist names and closes what it read them from. */
    @Test fun playlistTabLeavesNoCursorOpen() {
        DBHandler.getInstance(app).addToPlaylist("Trip", movie.path)
        val home = home()
        home.findViewById<TextView>(R.id.tab_playlist).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Favourites", "Bookmarks", "Trip"), rowTitles(grid(home)))
        // Only close-guard errors raised from FolderFragment2 count, so cursors left open by other
        // classes don't fail this test.
        assertEquals(emptyList<Throwable>(), ShadowCloseGuard.getErrors().filter { e -> e.stackTrace.any { it.className == FolderFragment2::class.java.name } })
    }

    /** The scenes tab, once left, holds nothing that keeps it alive. */
    @Test fun leftScenesTabIsLetGo() {
        val home = home()
        home.findViewById<TextView>(R.id.tab_scenes).performClick()
        ShadowLooper.idleMainLooper()
        // The weak reference alone doesn't keep the fragment alive.
        val scenes = WeakReference(home.supportFragmentManager.findFragmentById(R.id.content) as SubSceneFragment)
        home.findViewById<TextView>(R.id.tab_folder).performClick()
        ShadowLooper.idleMainLooper()
        // System.gc is only a request, so it is tried up to 20 times while the fragment is still
        // reachable.
        repeat(20) { if (scenes.get() != null) { System.gc(); Thread.sleep(10) } }
        assertNull(scenes.get())
    }

    /** A scenes tab whose view is made again shows its scenes in the new view. */
    @Test fun scenesTabViewMadeAgainShowsScenes() {
        val db = DBHandler.getInstance(app)
        db.saveScene(db.getIdByPath(movie.path), "Waves", movie.path, 0, 500)
        val screen = homeScreen()
        val home = screen.get()
        home.findViewById<TextView>(R.id.tab_scenes).performClick()
        ShadowLooper.idleMainLooper()
        val fragments = home.supportFragmentManager
        val scenes = fragments.findFragmentById(R.id.content)!!
        // Detach then attach destroys and rebuilds the fragment's view while the fragment object
        // stays the same.
        fragments.beginTransaction().detach(scenes).commitNow()
        fragments.beginTransaction().attach(scenes).commitNow()
        ShadowLooper.idleMainLooper()
        assertEquals(1, home.findViewById<ExpandableListView>(R.id.expandable_list).expandableListAdapter?.groupCount)
        screen.pause().stop().destroy()     // a list left live binds rows in later tests, with this test's application
    }

    /** A content change still queued when the home screen closes is dropped with it. */
    @Test fun contentChangeQueuedAsHomeClosesIsDropped() {
        val home = homeScreen()
        // This test has no assertion; it fails only if the queued work throws when the looper runs
        // it after destroy.
        home.get().onContentChanged()
        home.destroy()
        ShadowLooper.idleMainLooper()
    }

    /** Hide and unhide finish once the scan they ask for ends: the progress dialog closes and a toast says so. */
    private fun awaitFinished(toast: Int) {
        waitFor { ShadowToast.showedToast(app.getString(toast)) }
        // The latest dialog is the progress dialog that the hide or unhide opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test fun hideThenUnhideFromMenu() {
        val home = home()
        // Unhide is opened once with nothing hidden, to check the empty text.
        menu(home, R.id.action_unhide)
        val nothingHidden = next(home, SelectListActivity::class.java)
        menu(nothingHidden, R.id.action_unhide)
        assertEquals(app.getString(R.string.Hidden_empty), nothingHidden.findViewById<TextView>(R.id.EmptyText).text.toString())

        menu(home, R.id.action_hide)
        val hide = next(home, SelectListActivity::class.java)
        val videos = grid(hide)
        // The "a" row is found by its title, not by a fixed position.
        val row = rowTitles(videos).indexOf("a")
        videos.performItemClick(videos.getChildAt(row), row, videos.getItemIdAtPosition(row))
        menu(hide, R.id.action_hide)
        val hidden = File(DBHandler.getHiddenFolderPath(), "a.mp4")
        awaitFinished(R.string.hide_complete)
        assertTrue(hidden.exists() && !movie.exists())

        menu(home, R.id.action_unhide)
        val unhide = next(home, SelectListActivity::class.java)
        val list = grid(unhide)
        assertEquals(listOf("a"), rowTitles(list))
        list.performItemClick(list.getChildAt(0), 0, 0)
        menu(unhide, R.id.action_unhide)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.un_hide_popup_all), shadowOf(confirm).message)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitFinished(R.string.un_hide_complete)
        assertTrue(movie.exists() && !hidden.exists())
        waitFor { list.count == 0 }     // the last unhide leaves no rows, and the empty text shows
        assertEquals(View.VISIBLE, unhide.findViewById<View>(R.id.ResultEmpty).visibility)
        // Exactly two toasts are expected: hide_complete and un_hide_complete.
        assertEquals(2, ShadowToast.shownToastCount())  // the finished hide said nothing more
    }

    /** Long-clicks the home row titled [title], picks Delete and confirms. */
    private fun deleteFolder(home: MajorActivity, title: String) {
        val grid = grid(home)
        val row = rowTitles(grid).indexOf(title)
        // The long-click listener is called directly. Item 0 of the list dialog is Delete, then
        // the positive button confirms.
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(row), row, grid.getItemIdAtPosition(row))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test fun deletedFoldersLeaveTheTabAtOnce() {
        File(movie.parentFile, "b.mp4").writeBytes(ByteArray(16))
        val home = home()
        deleteFolder(home, "Movies")
        // The count is 2 because Movies holds a.mp4 and the b.mp4 written at the start of this
        // test.
        waitFor { ShadowToast.showedToast(app.getString(R.string.no_items_deleted, 2)) }
        assertFalse(movie.exists())
        // The deletion runs off the main thread, so the row's removal is awaited.
        waitFor { rowTitles(grid(home)) == listOf("Clips") }
        deleteFolder(home, "Clips")
        waitFor { grid(home).adapter.isEmpty }
        assertEquals(app.getString(R.string.search_empty), home.findViewById<TextView>(R.id.EmptyText).text.toString())
    }

    @Test fun sceneActionsOnTheScenesTab() {
        val db = DBHandler.getInstance(app)
        val id = db.getIdByPath(movie.path)
        // Three scenes of 500 ms each, starting at 0, 1000 and 2000 ms.
        listOf("Waves", "Dunes", "Gulls").forEachIndexed { i, title -> db.saveScene(id, title, movie.path, i * 1000, i * 1000 + 500) }
        val home = home()
        home.findViewById<TextView>(R.id.tab_scenes).performClick()
        ShadowLooper.idleMainLooper()
        val list = home.findViewById<ExpandableListView>(R.id.expandable_list)
        // Titles are read straight from the database, so checks don't depend on the list having
        // refreshed.
        fun titles() = db.queryScenesByVideo(id)!!.use { c -> List(c.count) { c.moveToNext(); c.getString(c.getColumnIndexOrThrow("scene_title")) } }
        // The tests pick item 1 of the long-press dialog to rename and item 0 to delete.
        fun longPress(row: View, item: Int) {
            list.onItemLongClickListener.onItemLongClick(list, row, 0, 0)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        }
        fun scene(i: Int) = list.expandableListAdapter.getChildView(0, i, false, null, list)
        // Types the text into the dialog's EditText when one is given, then presses the positive
        // button.
        fun answer(text: String?) = ShadowAlertDialog.getLatestAlertDialog().apply {
            text?.let { (shadowOf(this).view as EditText).setText(it) }
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        // The row's own menu renames; so does a long press, and an empty name is kept as typed.
        scene(0).findViewById<View>(R.id.list_item_option_menu_button_root).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_item_rename, 0)
        answer("Surf")
        longPress(scene(1), 1)
        answer("")
        assertEquals(listOf("Surf", "", "Gulls"), titles())
        longPress(scene(2), 0)
        answer(null)
        assertEquals(listOf("Surf", ""), titles())
        // Delete on the group header removes every scene of the video, leaving the empty text.
        longPress(list.expandableListAdapter.getGroupView(0, false, null, list), 0)
        answer(null)
        assertEquals(emptyList<String>(), titles())
        assertEquals(app.getString(R.string.no_scenes_text), home.findViewById<TextView>(R.id.EmptyText).text.toString())
    }

    @Test fun scenesTabRowsLeaveNoCursorOpen() {
        val db = DBHandler.getInstance(app)
        val id = db.getIdByPath(movie.path)
        listOf("Waves", "Dunes").forEachIndexed { i, title -> db.saveScene(id, title, movie.path, i * 1000, i * 1000 + 500) }
        val screen = homeScreen()
        val home = screen.get()
        home.findViewById<TextView>(R.id.tab_scenes).performClick()
        ShadowLooper.idleMainLooper()
        val list = home.findViewById<ExpandableListView>(R.id.expandable_list)
        val adapter = list.expandableListAdapter
        // Each open cursor window holds a close guard until its cursor is closed.
        val open = ShadowCloseGuard.getErrors().size
        // Binds the group and every child three times; the close-guard errors must not grow beyond
        // the baseline.
        repeat(3) {
            adapter.getGroupView(0, true, null, list)
            (0 until adapter.getChildrenCount(0)).forEach { adapter.getChildView(0, it, false, null, list) }
        }
        assertEquals("Dunes", adapter.getChildView(0, 1, true, null, list).findViewById<TextView>(R.id.filetitle).text.toString())
        assertTrue(ShadowCloseGuard.getErrors().size <= open)
        screen.pause().stop().destroy()     // as in scenesTabViewMadeAgainShowsScenes
    }

    @Test fun removeAdsEndsUnpaid() {
        val home = home()
        menu(home, R.id.action_remove_ads)
        // No billing service here: the inventory says not supported and the purchase flow fails.
        waitFor { ShadowLog.getLogsForTag(MajorActivity.TAG).any { it.msg == "purchase status: ERROR" } }
        assertTrue(ShadowLog.getLogsForTag(MajorActivity.TAG).any { it.msg == "purchase status: NOT_SUPPORTED" })
        // After the failed purchase nothing counts as paid: no stored purchase, no licence, and
        // ads still shown.
        assertFalse(PreferenceStore.getInstance(app).getBoolean(LicenseChecker.KEY_AD_FREE_PURCHASED, false))
        assertFalse(LicenseChecker.isLicensed(app))
        assertTrue(AdsUtil.INSTANCE.shouldShowAds(app))
    }

    @Test fun themeChoiceGivesTheTabItsLayout() {
        // Read through MajorActivity.instance, so the check follows whichever home instance is
        // current after the theme change.
        fun background() = ((MajorActivity.instance as MajorActivity).supportFragmentManager.findFragmentById(R.id.content)!!.view!!.background as ColorDrawable).color
        menu(home(), R.id.action_theme_dark)
        assertEquals(AppUtil.THEME_DARK, PlayerPreferences.getInstance(app).getInt(PlayerPreferences.KEY_THEME, -1))
        assertEquals(app.getColor(R.color.bg_dark), background())
        menu(MajorActivity.instance!!, R.id.action_theme_light)
        assertEquals(app.getColor(R.color.bg_light), background())
    }

    @Test fun shareAppChooser() {
        val home = home()
        menu(home, R.id.action_share_app)
        // The chooser wraps the share intent in its EXTRA_INTENT extra.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details?id=com.priritor.android.app.srplayer"))
    }

    @Test fun rateAndSendFeedback() {
        val home = home()
        menu(home, R.id.action_rate_app)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.rating_bar).rating = 2f
        dialog.findViewById<EditText>(R.id.rating_feedback).setText("too few codecs")
        dialog.findViewById<android.view.View>(R.id.rating_submit).performClick()
        assertFalse(dialog.isShowing)
        // The log line is expected to carry both the typed text and the rating 2 formatted as
        // "2.0".
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("too few codecs") && it.msg.contains("2.0") })
    }
}
