/*
 * Builds a Movies folder of three videos and a subtitle file on external storage, installs
 * MediaStoreStandIn over it, and drives the folder list, search and playlist screens through their
 * menus, dialogs and touch events. Helpers read rows straight from the grid adapter and act on the
 * latest dialog Robolectric recorded, so each step works on whatever dialog the previous step
 * opened. Work the app posts to the main looper only runs when a helper idles it, and deletes
 * report from another thread, so those checks poll. Playlist, favourite and bookmark contents go
 * through DBHandler, which tests both fill directly and read back.
 */
package com.priritor.android.app.srplayer

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.DataSetObserver
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.os.SystemClock
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.priritor.android.app.srplayer.activity.FolderListActivity
import com.priritor.android.app.srplayer.activity.HelpActivity
import com.priritor.android.app.srplayer.activity.SearchActivity
import com.priritor.android.app.srplayer.dialogs.ListLongClickDialog
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.ListType
import com.woxthebox.draglistview.DragListView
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A folder's videos, search, playlists and the item actions (issue 5), over Movies/{a.mkv, b.mp4, c.webm} and a.srt. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder every test lists; its bucket id is the hash code of its lowercased path.
     */
    private val movies = File(Environment.getExternalStorageDirectory(), "Movies")
    private lateinit var store: MediaStoreStandIn
    /**
     * A getter, so each use asks DBHandler for its instance rather than holding one across the
     * test.
     */
    private val db get() = DBHandler.getInstance(app)

    /**
     * Sizes 300, 100, 200 bytes and modification days 2, 3, 1 (day × 86,400,000 ms) give size
     * order b, c, a and date order c, a, b, both ascending.
     */
    @Before fun setUp() {
        // Title, date, size and type each put the three in another order.
        listOf(Triple("a.mkv", 300, 2), Triple("b.mp4", 100, 3), Triple("c.webm", 200, 1)).forEach { (name, size, day) ->
            File(movies, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)); setLastModified(day * 86_400_000L) }
        }
        // It sits in the same folder, so the lists must leave it out: three rows are expected, not
        // four.
        File(movies, "a.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n")    // a subtitle is no video
        // The returned store is kept so RefusingMediaStore can forward queries to it later.
        store = MediaStoreStandIn.install(Environment.getExternalStorageDirectory())
    }

    private fun path(name: String) = File(movies, name).path

    /**
     * Most checks follow an idle so that work the screens posted has run before they read the
     * list.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Builds the activity through resume, then idles so the list it loads is shown before the test
     * reads it.
     */
    private fun folderList(extras: Intent.() -> Unit): FolderListActivity =
            Robolectric.buildActivity(FolderListActivity::class.java, Intent(app, FolderListActivity::class.java).apply(extras)).setup().get().also { idle() }

    private fun movies() = folderList {
        // The same bucket id value is passed as a Long when the folder dialog is built by hand
        // below.
        putExtra(Constants.BUCKET_ID, movies.path.lowercase().hashCode())
        putExtra(Constants.BUCKET_NAME, "Movies")
    }

    /**
     * A bucket id of -1 with a playlist name opens the named playlist instead of a folder.
     */
    private fun playlist(name: String) = folderList { putExtra(Constants.BUCKET_ID, -1); putExtra(Constants.PLAYLIST_NAME, name) }

    /**
     * The playlist screen is expected to hold a DragListView as the first child of its content
     * view, in place of the grid.
     */
    private fun dragList(a: Activity) = a.findViewById<ViewGroup>(R.id.content).getChildAt(0) as DragListView

    /**
     * Asks the adapter for a fresh view per position instead of reading the grid's children, so it
     * sees every item whether or not the grid has laid them out.
     */
    private fun rows(a: Activity): List<View> = a.findViewById<GridView>(R.id.gridview).let { g -> List(g.adapter.count) { g.adapter.getView(it, null, g) } }

    private fun titles(a: Activity) = rows(a).map { it.findViewById<TextView>(R.id.filetitle).text.toString() }

    /** Long-clicks the row titled [title] and picks entry [item] of the menu it shows. */
    private fun longClick(a: Activity, title: String, item: Int) {
        val grid = a.findViewById<GridView>(R.id.gridview)
        val row = titles(a).indexOf(title)
        // Calls the listener directly with id 0, skipping the grid's touch handling; the row index
        // comes from the current titles, so it follows the present sort order.
        grid.onItemLongClickListener.onItemLongClick(grid, rows(a)[row], row, 0)
        // Menu entries are picked by position, so the numbers at the call sites depend on the
        // order the dialog lists them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        idle()
    }

    /** Types [text] into the latest dialog's text field and presses its positive button. */
    private fun enter(text: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test fun folderSortedEachWayFromTheMenu() {
        val a = movies()
        assertEquals("Movies", a.supportActionBar!!.title)
        val menu = shadowOf(a)
        fun checked(item: Int) = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(item).isChecked
        // Until a choice is stored, the list is in the order "Sort by" shows checked.
        assertEquals(listOf("a", "b", "c"), titles(a))
        // Opening "Sort by" fills in its check marks; title is checked before any choice.
        menu.clickMenuItem(R.id.action_sortby)
        assertTrue(checked(R.id.action_sortbytitle))
        // Each sort picks a key, then an order, and idles so the list reloads; the key chosen last
        // stays checked when the menu opens again.
        fun sorted(by: Int, order: Int): List<String> {
            menu.clickMenuItem(by); menu.clickMenuItem(order); idle()
            return titles(a)
        }
        // With the setUp data: title descending gives c, b, a; date ascending (days 1, 2, 3) gives
        // c, a, b; size descending (300, 200, 100) gives a, c, b; type ascending gives b, c, a,
        // which is not the alphabetical order of the extensions mkv, mp4, webm.
        assertEquals(listOf("c", "b", "a"), sorted(R.id.action_sortbytitle, R.id.action_sort_order_des))
        assertEquals(listOf("c", "a", "b"), sorted(R.id.action_sortbydate, R.id.action_sort_order_asc))
        assertEquals(listOf("a", "c", "b"), sorted(R.id.action_sortbysize, R.id.action_sort_order_des))
        assertEquals(listOf("b", "c", "a"), sorted(R.id.action_sortbytype, R.id.action_sort_order_asc))
        menu.clickMenuItem(R.id.action_sortby)
        assertTrue(checked(R.id.action_sortbytype))

        // After the type sort the first row is b, so tapping it must open the player on b.mp4 with
        // the folder list type.
        rows(a)[0].let { a.findViewById<GridView>(R.id.gridview).performItemClick(it, 0, 0) }
        val player = shadowOf(a).nextStartedActivity
        assertEquals(VideoPlayer::class.java.name, player.component!!.className)
        assertEquals(path("b.mp4"), player.getStringExtra(Constants.FILE_PATH))
        assertEquals(ListType.getFolder(), player.getIntExtra(Constants.LIST_TYPE, -1))
    }

    @Test fun searchAsYouTypeAndEmptyResult() {
        // With no query the search lists all three videos and leaves out the subtitle.
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get().also { idle() }
        assertEquals(3, rows(a).size)
        val search = a.findViewById<SearchView>(R.id.search_view)
        // The query "B" matches the lowercase title "b", and one colour span covers the matched
        // first character.
        search.setQuery("B", false); idle()
        val title = rows(a).single().findViewById<TextView>(R.id.filetitle).text as Spanned
        assertEquals("b", title.toString())
        assertEquals(1, title.getSpans(0, 1, ForegroundColorSpan::class.java).size)

        // With nothing matching, the list is empty and the empty view is shown.
        search.setQuery("zz", false); idle()
        assertEquals(0, rows(a).size)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.SearchEmpty).visibility)
    }

    /** A search screen whose view is made again lists the videos in the new view. */
    @Test fun searchViewMadeAgainListsVideos() {
        val a = Robolectric.buildActivity(SearchActivity::class.java).setup().get().also { idle() }
        val fragments = a.supportFragmentManager
        val search = fragments.findFragmentById(R.id.content)!!
        // Detaching and then attaching with commitNow tears down and rebuilds the fragment's view
        // at once; the fresh view must fill again without a new query.
        fragments.beginTransaction().detach(search).commitNow()
        fragments.beginTransaction().attach(search).commitNow()
        idle()
        assertEquals(3, rows(a).size)
    }

    /** A folder list left and come back to still hears that the list changed. */
    @Test fun folderListBackFromTheBackgroundHearsListUpdates() {
        val controller = Robolectric.buildActivity(FolderListActivity::class.java, Intent(app, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, movies.path.lowercase().hashCode())).setup()
        // A full leave-and-return cycle; the observer is added only after it, so the flag can only
        // be set by a list update heard after the return.
        controller.pause().stop().restart().start().resume()
        idle()
        var changed = false
        controller.get().findViewById<GridView>(R.id.gridview).adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() { changed = true }
        })
        // Any change notice the adapter sends after this broadcast sets the flag.
        app.sendBroadcast(Intent(Constants.ACTION_UPDATE_LIST))
        idle()
        assertTrue(changed)
    }

    /** A reload still queued when the folder list closes is dropped with it. */
    @Test fun reloadQueuedAsTheFolderListClosesIsDropped() {
        val controller = Robolectric.buildActivity(FolderListActivity::class.java, Intent(app, FolderListActivity::class.java)
                .putExtra(Constants.BUCKET_ID, movies.path.lowercase().hashCode())).setup()
        idle()
        app.contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null)     // the folder empties
        shadowOf(Looper.getMainLooper()).runOneTask()     // the list's cursor hears it and queues a reload
        // Closing with the reload still queued; the test has no assertion and passes as long as
        // running the queue afterwards throws nothing.
        controller.pause().stop().destroy()
        idle()
    }

    @Test fun playlistReorderedByDragIsSaved() {
        // Added in this order, so the playlist starts as a, b, c.
        listOf("a.mkv", "b.mp4", "c.webm").forEach { db.addToPlaylist("Trip", path(it)) }
        val a = playlist("Trip")
        val list = dragList(a)
        val rows = list.recyclerView
        val first = rows.getChildAt(0)
        val handle = first.findViewById<View>(R.id.list_item_drag_icon)
        // Touches are aimed at the centre of the first row's drag handle, adding the row's offset
        // to the handle's own.
        val x = first.left + handle.left + handle.width / 2f
        fun touch(action: Int, y: Float) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0).also { list.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN, first.top + handle.top + handle.height / 2f)
        // The drop point is 90% of the way down the third row, so the dragged row lands below the
        // last one.
        val bottom = rows.getChildAt(2).let { it.top + it.height * 0.9f }
        // Ten moves step evenly from half a row's height to the drop point; at step 5 the y value
        // is halfway between them.
        for (step in 1..10) { touch(MotionEvent.ACTION_MOVE, first.height / 2f + (bottom - first.height / 2f) * step / 10) }
        touch(MotionEvent.ACTION_UP, bottom)
        // Idles two seconds of main-looper time so that work the drop schedules with a delay can
        // run.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val saved = db.queryPlaylistItems("Trip")!!.use { c -> List(c.count) { c.moveToNext(); c.getString(c.getColumnIndexOrThrow("title")) } }
        // Moving a to the end gives b, c, a in the saved playlist.
        assertEquals(listOf("b", "c", "a"), saved)
    }

    /** FileOperationThread deletes on its own thread and reports on the main one. */
    private fun awaitToast(text: Int) {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, idling each time so the
        // toast the worker posts can show.
        for (i in 1..200) { if (ShadowToast.showedToast(app.getString(text))) return; Thread.sleep(10); idle() }
        throw AssertionError("no toast " + app.getString(text) + "; toasts: " + ShadowToast.shownToastCount())
    }

    @Test fun deleteFromTheRowMenuAndItsFailure() {
        val a = movies()
        longClick(a, "a", 0)    // Delete
        // The delete asks for confirmation before it runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Once the delete reports, the row is gone from the list as well as from disk.
        awaitToast(R.string.item_deleted)
        assertFalse(File(path("a.mkv")).exists())
        assertEquals(listOf("b", "c"), titles(a))

        // A media store that refuses the delete leaves the file and says so.
        ShadowContentResolver.registerProviderInternal("media", RefusingMediaStore(store))
        longClick(a, "b", 0)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitToast(R.string.delete_fail)
        assertTrue(File(path("b.mp4")).exists())
    }

    @Test fun shareAVideoAndTooManyOfAFolder() {
        val a = movies()
        longClick(a, "b", 1)    // Share
        // Sharing goes through a chooser wrapping the send intent; its stream is the content URI
        // the database gives for the file's path.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(db.getUriByPath(path("b.mp4")), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // A file gone from the media store since the list was read has nothing to share.
        File(movies, "c.webm").delete()
        // The row is still listed from the earlier read, yet sharing it starts nothing.
        longClick(a, "c", 1)
        assertEquals(null, shadowOf(a).nextStartedActivity)

        // With these 31 the folder holds 33 videos (c.webm was deleted above), more than the 30
        // the message names.
        repeat(31) { File(movies, "m$it.mp4").writeBytes(ByteArray(8)) }
        // The dialog is built by hand for the folder itself, taking its bucket id as a Long, and
        // its share entry is chosen directly instead of through a row.
        ListLongClickDialog(a, ListType(ListType.getFolder(), 0L)).apply {
            setListItemInfo(0, null, "Movies", null, movies.path.lowercase().hashCode().toLong(), false, -1)
            onMenuItemSelected(ListLongClickDialog.SHARE_RENAME)
        }
        assertEquals(app.getString(R.string.over_capacity, 30), ShadowToast.getTextOfLatestToast())
    }

    @Test fun renameABookmark() {
        // The bookmark playlist is filled straight from the database and listed under the
        // bookmark's title.
        db.saveBookmark("https://example.com/live.m3u8", "Old", 0, 0)
        val a = playlist(AppUtil.BOOKMARK_PLAYLIST)
        assertEquals(listOf("Old"), titles(a))
        longClick(a, "Old", 1)  // Rename
        enter("News")
        assertEquals(listOf("News"), titles(a))
    }

    @Test fun favouriteThenUnfavouriteFromTheFavourites() {
        longClick(movies(), "c", 3)     // Mark as favourite
        assertEquals(app.getString(R.string.item_added_to_favorite), ShadowToast.getTextOfLatestToast())
        val favourites = playlist(AppUtil.FAVOURITE_PLAYLIST)
        assertEquals(listOf("c"), titles(favourites))
        longClick(favourites, "c", 0)   // Remove from favourites
        assertEquals(emptyList<String>(), titles(favourites))
    }

    @Test fun addToNewPlaylistThenMoveAndRemove() {
        val a = movies()
        longClick(a, "a", 4)    // Add to playlist
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)   // New playlist
        enter("Trip")
        longClick(a, "b", 4)    // Add to playlist
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)   // Trip
        // A second playlist made straight in the database and already holding c, so a moved item
        // must land after it.
        db.addToPlaylist("Later", path("c.webm"))
        fun items(name: String) = db.queryPlaylistItems(name)!!.use { c -> List(c.count) { c.moveToNext(); c.getString(c.getColumnIndexOrThrow("title")) } }
        assertEquals(listOf("a", "b"), items("Trip"))

        val trip = playlist("Trip")
        val list = dragList(trip).recyclerView
        // Playlist rows live in the drag list's RecyclerView, so the long click goes to the child
        // view instead of through a grid listener.
        fun longClickItem(i: Int, entry: Int) {
            list.getChildAt(i).performLongClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry)
            idle()
        }
        longClickItem(0, 5)     // a: Move to playlist
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)   // Later (Trip itself is not offered)
        idle()
        assertEquals(listOf("b"), items("Trip"))
        // The moved item is appended to Later after c and taken out of Trip.
        assertEquals(listOf("c", "a"), items("Later"))
        longClickItem(0, 0)     // b: Remove from playlist
        assertEquals(emptyList<String>(), items("Trip"))
        // The screen's own adapter must empty too, not only the database.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test fun propertiesOfAVideo() {
        longClick(movies(), "a", 2)     // Properties
        val text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // The size shows as "300 B", the byte count written in setUp.
        assertTrue(text, text.contains("Name: a.mkv") && text.contains(path("a.mkv")) && text.contains("300 B"))
    }

    @Test fun helpFromTheMenu() {
        val a = movies()
        shadowOf(a).clickMenuItem(R.id.action_help)
        val next = shadowOf(a).nextStartedActivity
        // Builds the help screen from the very intent the menu started.
        val help = Robolectric.buildActivity(HelpActivity::class.java, next).setup().get()
        assertEquals(app.getString(R.string.menu_help), help.supportActionBar!!.title)
        assertEquals(app.getString(R.string.help_scene_content), help.findViewById<TextView>(R.id.help_content_popup_scene_text).text)
    }

    /** The device's media store refusing to delete (as for a file the app does not own). */
    private class RefusingMediaStore(private val store: MediaStoreStandIn) : ContentProvider() {
        override fun onCreate() = true
        /**
         * Queries are forwarded so the lists keep reading the same rows; only delete refuses, by
         * throwing SecurityException.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = store.query(uri, p, s, a, o)
        override fun delete(uri: Uri, s: String?, a: Array<String>?): Int = throw SecurityException("not owned")
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
