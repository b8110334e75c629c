/*
 * DBHandler queries are tested over three files made in setUp with different durations and
 * padding, then installed at the storage root. Every query returns a Cursor. The column helper
 * walks it once, collects one column in row order and closes it, so each assertion compares plain
 * lists. The sort tests also depend on the sort order stored in PreferenceStore. Hide, unhide and
 * delete call FileOperationThread.run directly, so the file moves finish on the test thread before
 * the checks.
 */
package com.priritor.android.app.srplayer

import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.priritor.android.app.srplayer.util.DBHandler
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.FileOperationThread
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.VideoDbHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The data layer (issue 3) over video files the test makes: Movies/{a,bb}.mp4 and Clips/c.mp4. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Fetched only after install, so the handler reads the files made in the same setUp.
     */
    private lateinit var db: DBHandler
    private lateinit var a: File
    private lateinit var b: File
    private lateinit var c: File

    /** A video of [ms] milliseconds, padded to make sizes differ. */
    private fun video(path: String, ms: Int, pad: Int) = MediaStoreStandIn.video(File(root, path), ms, pad)

    /**
     * The cursor starts before its first row, so one moveToNext per element visits every row once;
     * use closes the cursor even if a read throws.
     */
    private fun Cursor.column(name: String) = use { c -> List(c.count) { c.moveToNext(); c.getString(c.getColumnIndexOrThrow(name)) } }

    /**
     * Only the sort key varies; the other arguments stay fixed as 0, true, null, false, -1 in
     * every call.
     */
    private fun titles(sortBy: Int) = db.queryFolderVideos(0, true, null, false, -1, sortBy)!!.column("title")

    @Before fun setUp() {
        a = video("Movies/a.mp4", 20_000, 300)
        b = video("Movies/bb.mp4", 5_000, 100)
        c = video("Clips/c.mp4", 61_000, 200)
        MediaStoreStandIn.install(root)
        db = DBHandler.getInstance(ctx)
    }

    @Test fun foldersAndCounts() {
        val folders = db.queryFolderVideos()!!
        assertEquals(listOf("Clips", "Movies"), folders.column("bucket_display_name"))
        // A folder's bucket id is the hashCode of its lowercased path; the other test files build
        // it the same way.
        val movies = a.parentFile!!.path.lowercase().hashCode()
        assertEquals(2, db.queryVideosInFolder(movies, false, null, false, -1, Constants.SORTBY_DATE)!!.count)
        db.queryFolderVideos(movies, false, null, false, -1, Constants.SORTBY_NAME)!!.use { row ->
            row.moveToFirst()
            assertEquals(20_000L, row.getLong(row.getColumnIndexOrThrow("duration")))
            assertEquals(a.length(), row.getLong(row.getColumnIndexOrThrow("_size")))
        }
        // Given the folders cursor, one path per folder is expected: Clips' c before Movies' a.
        assertEquals(listOf(c.path, a.path), db.queryFolderVideos(db.queryFolderVideos()!!, Constants.SORTBY_NAME)!!.column("_data"))
        assertSame(db, VideoDbHandler.getInstance(ctx))
    }

    @Test fun sortOrders() {
        assertEquals(listOf("a", "bb", "c"), titles(Constants.SORTBY_NAME))
        assertEquals(listOf("bb", "c", "a"), titles(Constants.SORTBY_SIZE))
        // The descending order stays stored, so both later calls reverse: by size a, c, bb, and by
        // name c, bb, a.
        PreferenceStore.getInstance(ctx).putInt(PreferenceStore.sortOrderKey, Constants.SORT_ORDER_DES)
        assertEquals(listOf("a", "c", "bb"), titles(Constants.SORTBY_SIZE))
        assertEquals(listOf("c", "bb", "a"), titles(Constants.SORTBY_NAME))
    }

    @Test fun searchByTitle() {
        assertEquals(listOf("bb"), db.queryVideos(0, true, "B", false, -1, Constants.SORTBY_NAME)!!.column("title"))
        // A lone "%" matches nothing, so the search text is not expected to act as a wildcard.
        assertEquals(0, db.queryVideos(0, true, "%", false, -1, Constants.SORTBY_NAME)!!.count)
    }

    @Test fun favouriteThenUnfavourite() {
        db.markAsPlayed(c.path)
        db.markAsPlayed(a.path)
        assertTrue(db.isPlayedByPath(a.path))
        // Rows come back in the order the files were marked, c first.
        assertEquals(listOf(c.path, a.path), db.queryFavouriteVideos()!!.column("_data"))
        assertTrue(db.markAsUnplayed(a.path))
        // A second removal finds nothing to remove and returns false.
        assertFalse(db.markAsUnplayed(a.path))
        assertEquals(listOf(c.path), db.getFavouriteCursor()!!.column("_data"))
    }

    @Test fun streamBookmarks() {
        // A stream address with no file behind it; addSceneTitle then sets the display name that
        // queryOnlineBookmarks returns.
        db.saveBookmark("http://host/v.m3u8", null, 9000, 3)
        assertTrue(db.isVideoInDatabase("http://host/v.m3u8"))
        db.addSceneTitle("http://host/v.m3u8", "News")
        assertEquals(listOf("News"), db.queryOnlineBookmarks()!!.column(DBHandler.MEDIA_DISPLAY_NAME))
        assertTrue(db.removeVideoRow("http://host/v.m3u8"))
        assertEquals(0, db.getBookmarkCursor()!!.count)
    }

    @Test fun playlistItemsInOrder() {
        // Items are added in the order c, a, b, and that order is kept, not sorted.
        listOf(c, a, b).forEach { db.addToPlaylist("Trip", it.path) }
        assertEquals(listOf("Trip"), db.queryScenePlaylist()!!.column(VideoDbHandler.keyPlaylistName))
        assertEquals(listOf(c.path, a.path, b.path), db.queryPlaylistItems("Trip")!!.column("_data"))
        assertTrue(db.removeItemFromPlaylist("Trip", db.getIdByPath(a.path)))
        assertEquals(listOf(c.path, b.path), db.getPlaylistCursor("Trip")!!.column("_data"))
        // An existing playlist returns DBHandler.success; missingPlaylistAndPath expects any other
        // result for an unknown name.
        assertEquals(DBHandler.success, db.deletePlaylistTable("Trip"))
        assertEquals(0, db.queryPlaylistItems("Trip")!!.count)
    }

    @Test fun missingPlaylistAndPath() {
        assertFalse(DBHandler.success == db.deletePlaylistTable("Nope"))
        assertFalse(db.removeItemFromPlaylist("Nope", db.getIdByPath(a.path)))
        // Unknown paths give the id -1, a null Uri and a resume position of 0, not exceptions.
        assertEquals(-1L, db.getIdByPath("/no/such.mp4"))
        assertNull(db.getUriByPath("/no/such.mp4"))
        assertEquals(0L, db.getResumeByPath("/no/such.mp4"))
    }

    @Test fun sceneSavedRenamedDeleted() {
        val id = db.getIdByPath(c.path)
        // saveScene returns the new row id as a Long; it becomes an Int for renameScene and
        // deleteScene.
        val scene = db.saveScene(id, "Goal", c.path, 5000, 9000).toInt()
        db.saveScene(id, "Save", c.path, 1000, 2000)
        assertEquals(listOf("c"), db.queryAllPlaylists()!!.column(DBHandler.keySceneGroupTitle))
        db.renameScene(scene, "Best goal")
        // The column constants are used as the cursor names its columns; the test expects Goal,
        // saved first, as the last row.
        db.queryScenesByVideo(id)!!.use {
            it.moveToLast()
            assertEquals(scene, it.getInt(it.getColumnIndexOrThrow(DBHandler.keyVideoPath)))
            assertEquals("Best goal", it.getString(it.getColumnIndexOrThrow(DBHandler.defaultWhereClauseOnline)))
            assertEquals(c.path, it.getString(it.getColumnIndexOrThrow(DBHandler.keyVideoDuration)))
            assertEquals(9000, it.getInt(it.getColumnIndexOrThrow(DBHandler.keyResumePos)))
        }
        // Called with a video id, this query is expected to return that video's scenes, with
        // Save's 1000–2000 ms in the first row.
        db.queryFavouriteVideos(id)!!.use {
            it.moveToFirst()
            assertEquals(1000, it.getInt(it.getColumnIndexOrThrow(VideoDbHandler.keyVideoDuration)))
            assertEquals(2000, it.getInt(it.getColumnIndexOrThrow(VideoDbHandler.keyVideoScheme)))
        }
        assertTrue(db.deleteScene(scene, id))
        // Deleting the same scene again returns false.
        assertFalse(db.deleteScene(scene, id))
        // Removing the video's scene group leaves queryAllPlaylists with no rows.
        assertTrue(db.deleteSceneRow(id))
        assertEquals(0, db.queryAllPlaylists()!!.count)
    }

    @Test fun resumePositionSavedAndRead() {
        db.saveResumePosition(a.path, 12_345)
        assertEquals(12_345L, db.getResumeByPath(a.path))
        // VideoDbHandler.getInstance is the same object as db, so it reads the same stored
        // position.
        assertEquals(12_345L, VideoDbHandler.getInstance(ctx).getSavedPosition(a.path))
    }

    @Test fun hideThenUnhide() {
        FileOperationThread(arrayListOf(db.getIdByPath(a.path)), ctx, FileOperationThread.OPERATION_HIDE).run()
        val hidden = File(DBHandler.getHiddenFolderPath(), "a.mp4")
        assertTrue(hidden.exists() && !a.exists())
        assertEquals(listOf("bb", "c"), titles(Constants.SORTBY_NAME))
        // getHiddenIds turns the hidden file paths back into the ids that the unhide operation
        // takes.
        FileOperationThread(db.getHiddenIds(listOf(hidden.path)), ctx, FileOperationThread.OPERATION_UNHIDE).run()
        assertTrue(a.exists() && !hidden.exists())
        assertEquals(listOf("a", "bb", "c"), titles(Constants.SORTBY_NAME))
    }

    @Test fun deleteRemovesFileAndRow() {
        val uri = db.getUriByPath(b.path)!!
        assertEquals(b.path, db.getDataPathFromUri(uri))
        // Both the content Uri and a plain file Uri are expected to resolve to the same path.
        assertEquals(b.path, db.getDataPathFromUri(Uri.fromFile(b)))
        FileOperationThread(arrayListOf(db.getIdByPath(b.path)), ctx, FileOperationThread.OPERATION_DELETE).run()
        assertFalse(b.exists())
        assertEquals(-1L, db.getIdByPath(b.path))
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, DBHandler.contentUri)
    }
}
