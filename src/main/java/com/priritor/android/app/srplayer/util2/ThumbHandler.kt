/*
 * Loads video thumbnails in the background and serves them from a memory cache keyed by file path.
 * getBitmap returns a cached bitmap, or queues the path and makes sure a BitmapWorkerTask is
 * running. The worker drains the queue, grabs a frame with MediaMetadataRetriever, scales it,
 * stores it and calls callUpdateListener so registered screens can ask again. All of this shares
 * the singleton's context, queue, cache and single task reference, and setContext or init must run
 * first, because without a context the cache is null and queued paths are taken off the queue
 * without being decoded.
 */
package com.priritor.android.app.srplayer.util2

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.support.v4.util.LruCache
import com.priritor.android.app.srplayer.R
import java.util.LinkedList

object ThumbHandler {

    private const val TAG = "ThumbHandler"

    /**
     * Only the first context passed to setContext is kept. It sizes the cache, decodes the
     * placeholder drawable and feeds the AppUtil device checks.
     */
    private var context: Context? = null
    private var bitmapWorkerTask: BitmapWorkerTask? = null
    /**
     * If the decoded placeholder is larger than the thumbnail bounds, scaleBitmap recycles it, so
     * the next defaultBitmapScaled call decodes it again.
     */
    private var defaultBitmap: Bitmap? = null
    /**
     * One placeholder instance is cached for every path that yields no frame, and it is replaced
     * only once it has been recycled.
     */
    private var fallbackBitmap: Bitmap? = null

    private var thumbUpdatedListener: OnThumbUpdatedListener? = null
    private var widgetThumbUpdatedListener: OnWidgetThumbUpdatedListener? = null
    private var listUpdatedListener: OnListUpdatedListener? = null
    private var folderUpdatedListener: OnFolderUpdatedListener? = null
    private var folderListUpdatedListener: OnFolderListUpdatedListener? = null
    private var subSceneGroupListUpdatedListener: OnSubSceneGroupListUpdatedListener? = null
    private var selectListUpdatedListener: OnSelectListUpdatedListener? = null
    private var searchListUpdatedListener: OnSearchListUpdatedListener? = null
    private var favouriteListUpdatedListener: OnFavouriteListUpdatedListener? = null
    private var hiddenListUpdatedListener: OnHiddenListUpdatedListener? = null
    private var playerFloatListUpdatedListener: OnPlayerFloatListUpdatedListener? = null

    private object MemCache {

        private var cache: LruCache<String, Bitmap>? = null

        /**
         * Returns null while there is no context, so every caller checks for null. Example: a
         * memoryClass of 192 gives 201326592 bytes, and a third is 67108864.
         */
        private fun createLruCache(): LruCache<String, Bitmap>? {
            var lruCache: LruCache<String, Bitmap>? = null
            if (context != null && context!!.getSystemService(Context.ACTIVITY_SERVICE) != null) {
                val maxMemory = (context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass * 1024 * 1024
                // A third of the app's memory class is used for thumbnails
                val cacheSize = maxMemory / 3
                val cache = BitmapCache(cacheSize, cacheSize)
                lruCache = cache
            }
            return lruCache
        }

        @Synchronized
        fun get(key: String): Bitmap? {
            var bitmap: Bitmap? = null
            if (getCache() != null) {
                bitmap = getCache()!!.get(key)
            }

            return bitmap
        }

        @Synchronized
        fun put(key: String, value: Bitmap?): Bitmap? {
            var bitmap: Bitmap? = null
            if (value != null && getCache() != null) {
                bitmap = getCache()!!.put(key, value)
            }
            return bitmap
        }

        @Synchronized
        fun getCache(): LruCache<String, Bitmap>? {
            if (cache == null) {
                cache = createLruCache()
            }
            return cache
        }

        @Synchronized
        fun clearLruCache() {
            if (getCache() != null) {
                getCache()!!.evictAll()
            }
        }
    }

    /**
     * A FIFO of paths waiting for decoding, capped at queueSize. A path may be queued more than
     * once, and the worker's cache check skips the repeats.
     */
    private object JobQueue {

        private val queue = LinkedList<String>()
        private var queueSize = 30

        /**
         * Example: with 30 paths queued, adding a 31st removes the oldest, so the newest 30 stay.
         * A dropped path is queued again the next time getBitmap misses it.
         */
        @Synchronized
        fun put(key: String) {
            queue.add(key)
            // Drop the oldest request once the queue is full
            if (queue.size > queueSize) {
                queue.removeFirst()
            }
        }

        val isEmpty: Boolean
            @Synchronized
            get() = queue.isEmpty()

        @Synchronized
        fun get(): String? {
            return if (queue.isEmpty()) null else queue.removeFirst()
        }

        @Synchronized
        fun size(): Int {
            return queue.size
        }
    }

    private class BitmapWorkerTask : AsyncTask<Void, Void, Void>() {

        @Synchronized
        override fun doInBackground(vararg params: Void): Void? {
            if (!JobQueue.isEmpty && !this.isCancelled) {
                while (JobQueue.size() > 0) {
                    val path = JobQueue.get()
                    if (MemCache.getCache() != null) {
                        // This skips a path that was decoded earlier in the run because it was
                        // queued twice.
                        val cache: Bitmap? = MemCache.getCache()?.get(path!!)
                        if (cache == null && path != null) {
                            val bitmap = getLocalBitmap(path)
                            MemCache.put(path, bitmap)

                            callUpdateListener()
                        }
                    }
                }
            }
            return null
        }

        // A path queued after the loop above ended found this task still running, so a new task
        // takes it. Runs on the main thread, like getBitmap.
        override fun onPostExecute(result: Void?) {
            if (!JobQueue.isEmpty) {
                bitmapWorkerTask = BitmapWorkerTask()
                bitmapWorkerTask?.execute()
            }
        }

        /**
         * Example: a duration of 20000 ms asks for the frame at 15000000 µs, 5000 ms asks for
         * 1000000 µs, and 500 ms leaves -1, which the retriever treats as a request for any
         * representative frame. A missing duration makes parseLong throw NumberFormatException, an
         * IllegalArgumentException, which is caught here.
         */
        private fun getLocalBitmap(url: String): Bitmap? {
            var bitmap: Bitmap? = null
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(url)
                val duration = java.lang.Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                // Take the frame at 15 s, or at 1 s for short videos
                var timeus = -1
                if (duration >= 15000) {
                    timeus = 15000 * 1000
                } else if (duration >= 1000) {
                    timeus = 1000 * 1000
                }
                bitmap = retriever.getFrameAtTime(timeus.toLong())
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
            } catch (ex: RuntimeException) {
                ex.printStackTrace()
            } catch (ex: OutOfMemoryError) {
                ex.printStackTrace()
            } finally {
                // Releasing in finally frees the retriever on success and on every caught failure.
                retriever.release()
            }

            // The placeholder is returned directly without another pass through scaleBitmap. If
            // decoding it runs out of memory, control falls through to scaleBitmap(null), which
            // returns null, so nothing is cached for the path.
            if (bitmap == null) {
                try {
                    if (fallbackBitmap != null) {
                        if (fallbackBitmap!!.isRecycled) {
                            fallbackBitmap = ThumbHandler.defaultBitmapScaled
                        }
                    } else {
                        fallbackBitmap = ThumbHandler.defaultBitmapScaled
                    }
                    return fallbackBitmap
                } catch (ex: OutOfMemoryError) {
                    ex.printStackTrace()
                }

            }
            return scaleBitmap(bitmap)
        }
    }

    fun clearThumbCache() {
        MemCache.clearLruCache()
    }

    /**
     * Returns the scaled placeholder, which is a new bitmap when the drawable exceeds 360x240 and
     * the same instance otherwise.
     */
    val defaultBitmapScaled: Bitmap?
        get() {
            if (defaultBitmap != null && defaultBitmap!!.isRecycled == false) {
                return scaleBitmap(defaultBitmap)
            }
            try {
                defaultBitmap = BitmapFactory.decodeResource(if (context != null) context!!.resources else null, R.drawable.video_no_thumb)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return scaleBitmap(defaultBitmap)
        }

    fun getDefaultBitmap(): Bitmap? = defaultBitmapScaled

    fun init(activity: Activity) = setContext(activity)

    fun setContext(context: Context) {
        if (ThumbHandler.context == null) {
            ThumbHandler.context = context
        }
    }

    fun setOnThumbUpdatedListener(listener: OnThumbUpdatedListener?) {
        thumbUpdatedListener = listener
    }

    fun setOnWidgetThumbUpdatedListener(listener: OnWidgetThumbUpdatedListener?) {
        widgetThumbUpdatedListener = listener
    }

    fun setOnListUpdatedListener(listener: OnListUpdatedListener?) {
        this.listUpdatedListener = listener
    }

    fun setOnFolderUpdatedListener(listener: OnFolderUpdatedListener?) {
        this.folderUpdatedListener = listener
    }

    fun setOnFolderListUpdatedListener(listener: OnFolderListUpdatedListener?) {
        this.folderListUpdatedListener = listener
    }

    fun setOnSubSceneGroupListUpdatedListener(listener: OnSubSceneGroupListUpdatedListener?) {
        this.subSceneGroupListUpdatedListener = listener
    }

    fun setOnSelectListUpdatedListener(listener: OnSelectListUpdatedListener?) {
        this.selectListUpdatedListener = listener
    }

    fun setOnSearchListUpdatedListener(listener: OnSearchListUpdatedListener?) {
        this.searchListUpdatedListener = listener
    }

    fun setOnFavoutriteListUpdatedListener(listener: OnFavouriteListUpdatedListener?) {
        this.favouriteListUpdatedListener = listener
    }

    fun setOnHiddenListUpdatedListener(listener: OnHiddenListUpdatedListener?) {
        this.hiddenListUpdatedListener = listener
    }

    fun setOnPlayerFloatListUpdatedListener(listener: OnPlayerFloatListUpdatedListener?) {
        this.playerFloatListUpdatedListener = listener
    }

    /**
     * Calls every registered listener in turn. The list, folder and favourite listeners fire only
     * when AppUtil reports a phone, a 7-inch tablet or a 10-inch tablet respectively, and those
     * checks read the context.
     */
    fun callUpdateListener() {
        if (thumbUpdatedListener != null) {
            thumbUpdatedListener!!.onUpdated()
        }
        if (listUpdatedListener != null && AppUtil.isPhone(context!!)) {
            listUpdatedListener!!.onUpdated()
        }
        if (searchListUpdatedListener != null) {
            searchListUpdatedListener!!.onUpdated()
        }
        if (widgetThumbUpdatedListener != null) {
            widgetThumbUpdatedListener!!.onUpdated()
        }
        if (folderUpdatedListener != null && AppUtil.is7InchTablet(context!!)) {
            folderUpdatedListener!!.onUpdated()
        }
        if (folderListUpdatedListener != null) {
            folderListUpdatedListener!!.onUpdated()
        }
        if (subSceneGroupListUpdatedListener != null) {
            subSceneGroupListUpdatedListener!!.onUpdated()
        }
        if (selectListUpdatedListener != null) {
            selectListUpdatedListener!!.onUpdated()
        }
        if (favouriteListUpdatedListener != null && AppUtil.is10InchTablet(context!!)) {
            favouriteListUpdatedListener!!.onUpdated()
        }
        if (hiddenListUpdatedListener != null) {
            hiddenListUpdatedListener!!.onUpdated()
        }
        if (playerFloatListUpdatedListener != null) {
            playerFloatListUpdatedListener!!.onUpdated()
        }
    }

    private fun startBitmapWorkerTask() {
        // A pending or running task needs no restart because its loop, or its onPostExecute,
        // picks up the new entry. A new task is made only when none exists or the last one has
        // finished.
        if (bitmapWorkerTask == null) {
            bitmapWorkerTask = BitmapWorkerTask()
            bitmapWorkerTask?.execute()
        }
        // Right after the first branch creates a task, its status is PENDING or RUNNING, so this
        // branch is skipped. It replaces only a task that has already finished.
        if (bitmapWorkerTask?.status == AsyncTask.Status.FINISHED
        ) {
            bitmapWorkerTask = null
            bitmapWorkerTask = BitmapWorkerTask()
            bitmapWorkerTask?.execute()
        }
    }

    /**
     * Fits the bitmap inside thumbWidth x thumbHeight and keeps the aspect ratio using integer
     * division. Example: 1920x1080 becomes 360x202, because 360*1080/1920 is 202.5, truncated.
     * Example: 1080x1920 first becomes 360x640, then 135x240.
     */
    private fun scaleBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || bitmap.isRecycled) {
            return null
        }
        var newBitmap: Bitmap?
        var scale: Boolean
        newBitmap = null
        scale = false
        var width = bitmap.width
        var height = bitmap.height
        if (thumbWidth < width || thumbHeight < height) {
            if (width > thumbWidth) {
                height = thumbWidth * height / width
                width = thumbWidth
                scale = true
            }
            if (height > thumbHeight) {
                width = thumbHeight * width / height
                height = thumbHeight
                scale = true
            }
        }
        if (scale) {
            try {
                newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The source is recycled even when createScaledBitmap failed, in which case null is
            // returned. Callers must not use the bitmap they passed in after this call.
            bitmap.recycle()
        } else {
            newBitmap = bitmap
        }
        return newBitmap
    }

    /**
     * A miss returns null and queues the path, and the caller gets the thumbnail by calling again
     * after a listener fires. A null path returns null and queues nothing.
     */
    fun getBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        if (path != null) {
            bitmap = MemCache.get(path)
            if (bitmap == null) {
                JobQueue.put(path)
                startBitmapWorkerTask()
            }
        }
        return bitmap
    }

    /**
     * Each listener kind has one slot, so setting a listener replaces the previous one, and
     * passing null unregisters it.
     */
    interface OnThumbUpdatedListener {
        fun onUpdated()
    }

    interface OnWidgetThumbUpdatedListener {
        fun onUpdated()
    }

    interface OnListUpdatedListener {
        fun onUpdated()
    }

    interface OnFolderUpdatedListener {
        fun onUpdated()
    }

    interface OnFolderListUpdatedListener {
        fun onUpdated()
    }

    interface OnSubSceneGroupListUpdatedListener {
        fun onUpdated()
    }

    interface OnSelectListUpdatedListener {
        fun onUpdated()
    }

    interface OnSearchListUpdatedListener {
        fun onUpdated()
    }

    interface OnFavouriteListUpdatedListener {
        fun onUpdated()
    }

    interface OnHiddenListUpdatedListener {
        fun onUpdated()
    }

    interface OnPlayerFloatListUpdatedListener {
        fun onUpdated()
    }

    private val MSG_START_THUMB_CREATION = 1
    /**
     * These are the bounds used by scaleBitmap; no stored thumbnail exceeds 360 wide or 240 high.
     */
    private var thumbWidth = 360
    private var thumbHeight = 240
}
