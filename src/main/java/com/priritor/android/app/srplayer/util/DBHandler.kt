package com.priritor.android.app.srplayer.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Video.Media
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.PreferenceStore
import com.priritor.android.app.srplayer.util2.VideoDbHandler
import java.io.File

/**
 * The app's data layer. Videos come from MediaStore; what MediaStore doesn't hold (favourites,
 * stream bookmarks, playlists, scenes, resume positions, where hidden files came from) lives in the
 * app's own database. util2.VideoDbHandler is this class under its second name.
 */
open class DBHandler protected constructor(private val appContext: Context) :
        SQLiteOpenHelper(appContext, "srplayer.db", null, 1) {

    /** Column names the callers read, and fixed values; both names of the data layer carry them. */
    open class Keys {
        val contentUri: Uri = Media.EXTERNAL_CONTENT_URI
        /** What deletePlaylistTable returns when the playlist went. */
        val success = 1
        val DEFAULT_PLAYLIST = "My Playlist"
        val defaultPlaylist = DEFAULT_PLAYLIST
        // Bookmark rows (OnlineFavouriteListAdapter); they share MediaStore's names.
        val MEDIA_NAME = "_id"
        val MEDIA_DISPLAY_NAME = "title"
        val MEDIA_PATH = "_data"
        val MEDIA_DURATION = "duration"
        // Scene rows, under the names the scene lists read them by: scene id, video id, title, path, start, end.
        val keyVideoPath = "scene_id"
        val searchEscapeString = "video_id"
        val defaultWhereClauseOnline = "scene_title"
        val keyVideoDuration = "video_path"
        val keyVideoScheme = "start_time"
        val keyResumePos = "end_time"
        // Scene groups (queryAllPlaylists) are MediaStore rows: title and path.
        val keySceneGroupTitle = "title"
        val keySceneGroupPath = "_data"
        val keyPlaylistName = "playlist_name"

        fun getKeyVideoId() = "_id"

        fun getKeyVideoTitle() = defaultWhereClauseOnline

        fun getDefaultVideoColumns() = arrayOf(Media._ID, Media.TITLE, Media.DATA, Media.DISPLAY_NAME, Media.DURATION,
                Media.SIZE, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED, Media.DATE_MODIFIED)

        fun getHiddenFolderPath(): String = File(Environment.getExternalStorageDirectory(), ".SRPlayerHidden").apply { mkdirs() }.path
    }

    companion object : Keys() {
        private var instance: DBHandler? = null

        /** One instance per application; a new application (as in each test) gets a new one. */
        @Synchronized fun getInstance(context: Context): DBHandler {
            val app = context.applicationContext ?: context
            if (instance?.appContext !== app) { instance?.close(); instance = VideoDbHandler(app) }
            return instance!!
        }

        fun getSingletonInstanceOrNull() = instance
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favourites (_data TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT UNIQUE, duration INTEGER, scheme INTEGER)")
        db.execSQL("CREATE TABLE playlists (playlist_name TEXT PRIMARY KEY)")
        db.execSQL("CREATE TABLE playlist_items (playlist_name TEXT, _data TEXT, UNIQUE (playlist_name, _data))")
        db.execSQL("CREATE TABLE scenes (_id INTEGER PRIMARY KEY, video_id INTEGER, scene_title TEXT, video_path TEXT, start_time INTEGER, end_time INTEGER)")
        db.execSQL("CREATE TABLE resume (_data TEXT PRIMARY KEY, position INTEGER)")
        db.execSQL("CREATE TABLE hidden (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, original TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /* MediaStore */

    private fun media(selection: String?, args: Array<String>?, order: String?, columns: Array<String> = getDefaultVideoColumns()): Cursor? =
            appContext.contentResolver.query(contentUri, columns, selection, args, order)

    private fun mediaValue(column: String, key: String, value: String?): String? =
            if (value == null) null else media("$key = ?", arrayOf(value), null, arrayOf(column))?.use { if (it.moveToFirst()) it.getString(0) else null }

    /** MediaStore rows whose [key] is one of [values], in the order of [values]; values without a row are left out. */
    private fun mediaRows(key: String, values: List<String>): Cursor {
        val columns = getDefaultVideoColumns()
        val rows = HashMap<String, Array<Any?>>()
        if (values.isNotEmpty()) media("$key IN (${values.joinToString(",") { "?" }})", values.toTypedArray(), null)?.use { c ->
            while (c.moveToNext()) rows[c.getString(c.getColumnIndexOrThrow(key))] =
                    Array(columns.size) { if (c.getType(it) == Cursor.FIELD_TYPE_INTEGER) c.getLong(it) else c.getString(it) }
        }
        return MatrixCursor(columns).apply { values.forEach { v -> rows[v]?.let { addRow(it) } } }
    }

    /** Sort column from [sortBy] (Constants.SORTBY_*), direction from the stored sort order. */
    private fun orderBy(sortBy: Int): String {
        val column = when (sortBy) {
            Constants.SORTBY_DATE -> Media.DATE_MODIFIED
            Constants.SORTBY_SIZE -> Media.SIZE
            Constants.SORTBY_TYPE -> Media.MIME_TYPE
            else -> Media.TITLE + " COLLATE NOCASE"
        }
        val order = PreferenceStore.getInstance(appContext).getInt(PreferenceStore.sortOrderKey, Constants.SORT_ORDER_ASC)
        return column + if (order == Constants.SORT_ORDER_DES) " DESC" else " ASC"
    }

    /** Videos of one bucket, or of all when [allBuckets]; titles containing [search] when given. */
    fun queryFolderVideos(bucketId: Int, allBuckets: Boolean, search: String?, unused: Boolean, unusedLimit: Int, sortBy: Int): Cursor? {
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        if (!allBuckets) { where += "${Media.BUCKET_ID} = ?"; args += bucketId.toString() }
        if (!search.isNullOrEmpty()) { where += "${Media.TITLE} LIKE ? ESCAPE '\\'"; args += "%" + search.replace(Regex("[\\\\%_]"), "\\\\$0") + "%" }
        return media(if (where.isEmpty()) null else where.joinToString(" AND "), args.toTypedArray(), orderBy(sortBy))
    }

    fun queryVideos(bucketId: Int, allBuckets: Boolean, search: String?, unused: Boolean, unusedLimit: Int, sortBy: Int) =
            queryFolderVideos(bucketId, allBuckets, search, unused, unusedLimit, sortBy)

    fun queryVideosInFolder(bucketId: Int, allBuckets: Boolean, search: String?, unused: Boolean, unusedLimit: Int, sortBy: Int) =
            queryFolderVideos(bucketId, allBuckets, search, unused, unusedLimit, sortBy)

    fun queryFolderCursor(bucketId: Int, allBuckets: Boolean, search: String?, unused: Boolean, unusedLimit: Int) =
            queryFolderVideos(bucketId, allBuckets, search, unused, unusedLimit, Constants.SORTBY_NAME)

    /** One row per bucket (folder), by name: _id, bucket_id, bucket_display_name; told of MediaStore's changes. */
    fun queryFolderVideos(): Cursor? {
        val folders = MatrixCursor(arrayOf(Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME))
        folders.setNotificationUri(appContext.contentResolver, contentUri)
        val seen = HashSet<Long>()
        media(null, null, Media.BUCKET_DISPLAY_NAME + " COLLATE NOCASE ASC", arrayOf(Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME))?.use { c ->
            while (c.moveToNext()) if (seen.add(c.getLong(0))) folders.addRow(arrayOf<Any?>(c.getLong(0), c.getLong(0), c.getString(1)))
        }
        return folders
    }

    /** Row by row with [folders]: the path (_data) of each folder's first video in [sortBy] order. */
    fun queryFolderVideos(folders: Cursor, sortBy: Int): Cursor? {
        val thumbs = MatrixCursor(arrayOf(Media._ID, Media.DATA))
        if (folders.moveToFirst()) do {
            val bucketId = folders.getInt(folders.getColumnIndexOrThrow(Media.BUCKET_ID))
            val c = queryFolderVideos(bucketId, false, null, false, -1, sortBy)
            thumbs.addRow(arrayOf<Any?>(bucketId, if (c != null && c.moveToFirst()) c.getString(c.getColumnIndexOrThrow(Media.DATA)) else null))
            c?.close()
        } while (folders.moveToNext())
        return thumbs
    }

    fun getIdByPath(path: String?): Long = mediaValue(Media._ID, Media.DATA, path)?.toLong() ?: -1

    /** The file path behind a content: or file: uri (or a bare path); null for other schemes. */
    fun getDataPathFromUri(uri: Uri?): String? = when (uri?.scheme) {
        "content" -> runCatching { appContext.contentResolver.query(uri, arrayOf(Media.DATA), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null } }.getOrNull()
        "file", null -> uri?.path
        else -> null
    }

    fun getVideoIdByUri(uri: Uri): Long = getIdByPath(getDataPathFromUri(uri))

    fun getVideoIdByUriString(uri: String): Long = getIdByPath(uri)

    fun getUriByPath(path: String?): Uri? = getIdByPath(path).takeIf { it >= 0 }?.let { ContentUris.withAppendedId(contentUri, it) }

    fun getDurationById(id: Long): Long = mediaValue(Media.DURATION, Media._ID, id.toString())?.toLongOrNull() ?: 0

    fun getSizeById(id: Long): Long = mediaValue(Media.SIZE, Media._ID, id.toString())?.toLongOrNull() ?: 0

    fun getFileNameByPath(path: String?): String? = path?.let { mediaValue(Media.TITLE, Media.DATA, it) ?: File(it).nameWithoutExtension }

    /** The last segment of a file path or stream URL, which the player and the audio service show as its title. */
    fun getFolderNameFromPath(path: String?): String? = path?.let { File(it).name }

    /** Removes the file and its MediaStore row. */
    fun deleteVideoById(id: Long): Boolean {
        val file = mediaValue(Media.DATA, Media._ID, id.toString())?.let(::File)
        val rows = appContext.contentResolver.delete(ContentUris.withAppendedId(contentUri, id), null, null)
        file?.delete()
        return rows > 0 || file?.exists() == false
    }

    /* The app's database */

    private fun strings(sql: String, vararg args: String): List<String> =
            readableDatabase.rawQuery(sql, args).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    private fun has(table: String, path: String?) = DatabaseUtils.queryNumEntries(readableDatabase, table, "_data = ?", arrayOf(path ?: "")) > 0

    private fun values(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
        pairs.forEach { (k, v) -> when (v) { is Number -> put(k, v.toLong()); else -> put(k, v as String?) } }
    }

    // Favourites ("played" marks), shown as MediaStore rows.
    fun markAsPlayed(path: String?) {
        if (path != null) writableDatabase.insertWithOnConflict("favourites", null, values("_data" to path), SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun markAsUnplayed(path: String?) = writableDatabase.delete("favourites", "_data = ?", arrayOf(path ?: "")) > 0

    fun isPlayedByPath(path: String?) = has("favourites", path)

    fun queryFavouriteVideos(): Cursor? = mediaRows(Media.DATA, strings("SELECT _data FROM favourites ORDER BY rowid"))

    fun querySelectAttrList() = queryFavouriteVideos()

    fun getFavouriteCursor() = queryFavouriteVideos()

    // Bookmarks of streams: _id, title, _data, duration, scheme (and _size 0 for the video lists).
    fun saveBookmark(path: String?, name: String?, duration: Int, scheme: Int) {
        if (path != null) writableDatabase.insertWithOnConflict("bookmarks", null,
                values("title" to (name ?: ""), "_data" to path, "duration" to duration, "scheme" to scheme), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun isVideoInDatabase(path: String?) = has("bookmarks", path)

    fun removeVideoRow(path: String?) = writableDatabase.delete("bookmarks", "_data = ?", arrayOf(path ?: "")) > 0

    /** Renames the bookmark of [path]. */
    fun addSceneTitle(path: String?, title: String?) {
        writableDatabase.update("bookmarks", values("title" to (title ?: "")), "_data = ?", arrayOf(path ?: ""))
    }

    fun queryOnlineBookmarks(): Cursor? = readableDatabase.rawQuery("SELECT *, 0 AS _size FROM bookmarks ORDER BY _id", null)

    fun getBookmarkCursor() = queryOnlineBookmarks()

    fun queryShareViaAttrList() = queryOnlineBookmarks()

    // Playlists and their items, in the order added.
    fun addToPlaylist(name: String, path: String): Boolean {
        writableDatabase.insertWithOnConflict("playlists", null, values("playlist_name" to name), SQLiteDatabase.CONFLICT_IGNORE)
        return writableDatabase.insertWithOnConflict("playlist_items", null, values("playlist_name" to name, "_data" to path), SQLiteDatabase.CONFLICT_IGNORE) != -1L
    }

    /** The playlist names, under keyPlaylistName. */
    fun queryScenePlaylist(): Cursor? = readableDatabase.rawQuery("SELECT rowid AS _id, playlist_name FROM playlists ORDER BY rowid", null)

    fun queryPlaylistItems(name: String?): Cursor? =
            mediaRows(Media.DATA, strings("SELECT _data FROM playlist_items WHERE playlist_name = ? ORDER BY rowid", name ?: ""))

    fun queryPlaylistVideos(name: String?) = queryPlaylistItems(name)

    fun queryPlaylistCursor(name: String?) = queryPlaylistItems(name)

    fun getPlaylistCursor(name: String) = queryPlaylistItems(name)

    fun removeItemFromPlaylist(name: String?, videoId: Long): Boolean {
        val path = mediaValue(Media.DATA, Media._ID, videoId.toString()) ?: return false
        return writableDatabase.delete("playlist_items", "playlist_name = ? AND _data = ?", arrayOf(name ?: "", path)) > 0
    }

    fun deletePlaylistTable(name: String?): Int {
        writableDatabase.delete("playlist_items", "playlist_name = ?", arrayOf(name ?: ""))
        return if (writableDatabase.delete("playlists", "playlist_name = ?", arrayOf(name ?: "")) > 0) success else -1
    }

    // Scenes (clips of a video).
    fun saveScene(videoId: Long, title: String?, path: String?, start: Int, end: Int): Long = writableDatabase.insert("scenes", null,
            values("video_id" to videoId, "scene_title" to title, "video_path" to path, "start_time" to start, "end_time" to end))

    /** Videos that have scenes, as MediaStore rows (_id, title, _data). */
    fun queryAllPlaylists(): Cursor? = mediaRows(Media._ID, strings("SELECT DISTINCT video_id FROM scenes ORDER BY video_id"))

    fun queryScenesByVideo(videoId: Long): Cursor? =
            readableDatabase.rawQuery("SELECT *, _id AS scene_id FROM scenes WHERE video_id = ? ORDER BY start_time", arrayOf(videoId.toString()))

    /** The scenes of one video as PlayerServiceUtil reads them: id, title, start under keyVideoDuration, end under keyVideoScheme. */
    fun queryFavouriteVideos(videoId: Long): Cursor? = readableDatabase.rawQuery(
            "SELECT _id, scene_title, start_time AS video_path, end_time AS start_time FROM scenes WHERE video_id = ? ORDER BY start_time", arrayOf(videoId.toString()))

    fun renameScene(sceneId: Int, title: String?) {
        writableDatabase.update("scenes", values("scene_title" to title), "_id = ?", arrayOf(sceneId.toString()))
    }

    fun deleteScene(sceneId: Int, videoId: Long) =
            writableDatabase.delete("scenes", "_id = ? AND video_id = ?", arrayOf(sceneId.toString(), videoId.toString())) > 0

    fun deleteSceneRow(videoId: Long) = writableDatabase.delete("scenes", "video_id = ?", arrayOf(videoId.toString())) > 0

    // Resume positions (ms), 0 when none is saved.
    fun saveResumePosition(path: String?, position: Long) {
        if (path != null) writableDatabase.insertWithOnConflict("resume", null, values("_data" to path, "position" to position), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getResumeByPath(path: String?): Long =
            DatabaseUtils.longForQuery(readableDatabase, "SELECT IFNULL(MAX(position), 0) FROM resume WHERE _data = ?", arrayOf(path ?: ""))

    fun getResumeForPath(path: String?) = getResumeByPath(path)

    fun getSavedPosition(path: String?) = getResumeByPath(path)

    /** How far the video was watched. */
    fun getVideoDuration(path: String?) = getResumeByPath(path)

    // Hidden videos: moved into the hidden folder, remembering where each came from.
    private fun move(from: File, to: File) = !to.exists() && (from.renameTo(to) || runCatching { from.copyTo(to); from.delete() }.getOrDefault(false))

    fun hideVideo(id: Long): Boolean {
        val from = File(mediaValue(Media.DATA, Media._ID, id.toString()) ?: return false)
        val to = File(getHiddenFolderPath(), from.name).also { it.parentFile?.mkdirs() }
        if (!move(from, to)) return false
        writableDatabase.insertWithOnConflict("hidden", null, values("_data" to to.path, "original" to from.path), SQLiteDatabase.CONFLICT_REPLACE)
        return true
    }

    /** Ids (for unhideVideo) of the hidden files at [paths]. */
    fun getHiddenIds(paths: List<String>): ArrayList<Long> =
            paths.flatMapTo(ArrayList()) { strings("SELECT _id FROM hidden WHERE _data = ?", it).map(String::toLong) }

    fun unhideVideo(id: Long): Boolean {
        val (hidden, original) = readableDatabase.rawQuery("SELECT _data, original FROM hidden WHERE _id = ?", arrayOf(id.toString()))
                .use { if (it.moveToFirst()) it.getString(0) to it.getString(1) else return false }
        if (!move(File(hidden), File(original).also { it.parentFile?.mkdirs() })) return false
        return writableDatabase.delete("hidden", "_id = ?", arrayOf(id.toString())) > 0
    }
}
