// Stands in for the device's media provider (MediaStore, authority "media") and its scanner, which Robolectric
// lacks: it answers the app's video queries from the video files under one folder, deletes and notifies like
// the provider does, answers a mount broadcast as the scanner does, and registers each file with Robolectric's
// media player and metadata retriever.
package com.priritor.android.app.srplayer

import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.RandomAccessFile
import java.util.Locale

class MediaStoreStandIn : ContentProvider() {
    private lateinit var dir: File
    private val db = SQLiteDatabase.create(null)
    private val ids = HashMap<String, Long>()
    private val registered = HashSet<String>()

    override fun onCreate() = true

    /** Loads the table from the video files as they are now (hidden files and folders skipped, as a scanner does). */
    private fun load() {
        db.execSQL("DROP TABLE IF EXISTS video")
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, " +
                "date_added INTEGER, date_modified INTEGER, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT, width INTEGER, height INTEGER)")
        dir.walkTopDown().onEnter { it == dir || !it.name.startsWith(".") }.filter { it.isFile && !it.name.startsWith(".") && mimeType(it).startsWith("video/") }.forEach { f ->
            val (duration, width, height) = mp4Info(f)
            val parent = f.parentFile!!
            db.insert("video", null, ContentValues().apply {
                put("_id", ids.getOrPut(f.path) { ids.size + 1L }); put("_data", f.path); put("_display_name", f.name)
                put("title", f.nameWithoutExtension); put("_size", f.length()); put("date_added", f.lastModified() / 1000)
                put("date_modified", f.lastModified() / 1000); put("duration", duration); put("mime_type", mimeType(f))
                put("bucket_id", parent.path.lowercase(Locale.getDefault()).hashCode()); put("bucket_display_name", parent.name)
                put("width", width); put("height", height)
            })
            if (registered.add(f.path)) register(f.path, duration, width, height)
        }
    }

    /** Playback and thumbnails: the file's duration and size, and a plain frame at every whole second. */
    private fun register(path: String, duration: Int, width: Int, height: Int) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration, 0))
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width.toString())
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height.toString())
        val frame = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        frame.eraseColor(0xFF000000.toInt() or (path.hashCode() and 0x7F7F7F))
        (listOf(-1L, 15_000L) + (0..duration / 1000).map { it * 1_000_000L }).forEach { ShadowMediaMetadataRetriever.addFrame(path, it, frame) }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        load()
        val where = listOfNotNull(uri.lastPathSegment?.toLongOrNull()?.let { "_id = $it" }, selection?.let { "($it)" })
        return db.query("video", projection, where.joinToString(" AND ").ifEmpty { null }, args, null, null, sortOrder)
                .apply { setNotificationUri(context!!.contentResolver, uri) }
    }

    /** Like the media provider, deleting a row deletes its file and tells the observers. */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
            query(uri, arrayOf("_data"), selection, args, null).use { c -> (0 until c.count).count { c.moveToNext(); File(c.getString(0)).delete() } }
                    .also { if (it > 0) context!!.contentResolver.notifyChange(uri, null) }

    /** As the device's scanner answers a mount: scans, tells the observers, then broadcasts its start and finish. */
    private val scanner = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            load()
            context.contentResolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)
            for (action in listOf(Intent.ACTION_MEDIA_SCANNER_STARTED, Intent.ACTION_MEDIA_SCANNER_FINISHED))
                context.sendBroadcast(Intent(action, intent.data))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        /** Registers the stand-in for authority "media" over the video files under [dir]. */
        fun install(dir: File): MediaStoreStandIn = Robolectric.buildContentProvider(MediaStoreStandIn::class.java)
                .create(ProviderInfo().apply { authority = "media" }).get().also {
                    it.dir = dir; it.load()
                    it.context!!.registerReceiver(it.scanner, IntentFilter(Intent.ACTION_MEDIA_MOUNTED).apply { addDataScheme("file") })
                }

        private fun mimeType(f: File) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(f.extension.lowercase()) ?: ""

        /** Test input: a file holding only an MP4 moov/mvhd box of [ms] milliseconds, padded by [pad] bytes. */
        fun video(file: File, ms: Int, pad: Int = 0): File = file.apply {
            parentFile!!.mkdirs()
            writeBytes(java.nio.ByteBuffer.allocate(36 + pad).putInt(36).put("moov".toByteArray()).putInt(28).put("mvhd".toByteArray())
                    .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(ms).array())
        }

        /** Duration (ms), width and height from the file's MP4 boxes moov/mvhd and moov/trak/tkhd; 0 where absent. */
        private fun mp4Info(f: File): IntArray = IntArray(3).also { info -> runCatching { RandomAccessFile(f, "r").use { walk(it, 0, it.length(), info) } } }

        private fun walk(raf: RandomAccessFile, start: Long, end: Long, info: IntArray) {
            var pos = start
            while (pos + 8 <= end) {
                raf.seek(pos)
                var size = raf.readInt().toLong() and 0xFFFFFFFFL
                val type = ByteArray(4).also { raf.readFully(it) }.toString(Charsets.ISO_8859_1)
                var body = pos + 8
                if (size == 1L) { size = raf.readLong(); body += 8 } else if (size == 0L) size = end - pos
                if (size < 8) return
                when (type) {
                    "moov", "trak" -> walk(raf, body, pos + size, info)
                    "mvhd" -> {
                        raf.seek(body)
                        val v1 = raf.readByte().toInt() == 1
                        raf.skipBytes(if (v1) 19 else 11)
                        val scale = raf.readInt()
                        val units = if (v1) raf.readLong() else raf.readInt().toLong() and 0xFFFFFFFFL
                        if (scale > 0) info[0] = (units * 1000 / scale).toInt()
                    }
                    "tkhd" -> if (info[1] == 0) { raf.seek(pos + size - 8); info[1] = raf.readInt() ushr 16; info[2] = raf.readInt() ushr 16 }
                }
                pos += size
            }
        }
    }
}
