/*
 * Runs a delete, hide or unhide of a list of video ids against VideoDbHandler on a background
 * thread, keeping the screen dimly awake and showing a cancelable progress dialog through a
 * Handler. run() posts SHOW_PROGRESS, processes ids while the aborted flag is clear, then in
 * finally clears the list and releases the wake lock. Delete posts FINISH_PROGRESS itself, or
 * ABORT_PROGRESS on an exception, and unregisters the media receiver. Hide and unhide instead
 * broadcast ACTION_MEDIA_MOUNTED and wait for the scanner-finished broadcast to post
 * FINISH_PROGRESS. The Handler binds to the Looper of the constructing thread, and the mode lives
 * in the companion, shared by every instance.
 */
package com.priritor.android.app.srplayer.util2

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.widget.Toast
import com.priritor.android.app.srplayer.R

/**
 * list must be non-null, since init reads its size with !!; the same list object is emptied when
 * run() ends.
 */
open class FileOperationThread(list: ArrayList<Long>?, private val mContext: Context, mode: Int) : Thread() {

    /**
     * Volatile because the dialog's cancel listener sets it on the Handler thread while run()
     * reads it between items.
     */
    @Volatile private var aborted: Boolean = false
    /**
     * Set only when deleteFiles catches an exception, which stops run()'s finally from posting
     * FINISH_PROGRESS.
     */
    private var deleteFailed: Boolean = false
    private var deleteList: ArrayList<Long>? = null
    private var progressDialog: ProgressDialog? = null
    private var dbHandler: VideoDbHandler? = null
    /**
     * Captured at construction because run() clears deleteList; the delete toast uses it, counting
     * ids requested rather than ids actually processed.
     */
    private val itemCount: Int
    private var wakeLock: PowerManager.WakeLock? = null

    init {
        this.deleteList = list
        // Writes the companion-level field, so the most recently constructed instance decides the
        // mode for all of them.
        operationMode = mode
        dbHandler = VideoDbHandler.getInstance(mContext)
        itemCount = deleteList?.size!!
    }

    /**
     * All dialog and toast work happens here, on the constructing thread's Looper, because run()
     * executes off that thread.
     */
    private val progressHandler: Handler = object : Handler() {
        @Synchronized override fun handleMessage(msg: Message) {
            when {
                msg.what == SHOW_PROGRESS -> {
                    progressDialog = ProgressDialog(mContext)
                    progressDialog?.setMessage(mContext.resources.getString(R.string.processing_popup))
                    progressDialog?.isIndeterminate = true
                    progressDialog?.setCancelable(true)
                    progressDialog?.setCanceledOnTouchOutside(false)
                    // Cancelling only sets aborted; the loops stop before the next id and ids
                    // already processed stay changed.
                    progressDialog?.setOnCancelListener({ setAbortOperation(true) })
                    progressDialog?.show()
                }
                msg.what == ABORT_PROGRESS -> {
                    var msg: String? = null
                    closeProgressDialog()

                    when {
                        // Any other mode leaves msg null, so no toast is shown.
                        operationMode == OPERATION_DELETE -> msg = mContext.resources.getString(R.string.delete_fail)
                        operationMode == OPERATION_HIDE -> msg = mContext.resources.getString(R.string.hide_fail)
                        operationMode == OPERATION_UNHIDE -> msg = mContext.resources.getString(R.string.un_hide_fail)
                    }

                    if (msg != null)
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()

                }
                msg.what == FINISH_PROGRESS -> {
                    var msg: String? = null
                    closeProgressDialog()

                    when (operationMode) {
                        // An itemCount of 0 matches neither branch, so no toast; 5 formats the
                        // plural string with 5.
                        OPERATION_DELETE -> when {
                            itemCount == 1 -> msg = mContext.resources.getString(R.string.item_deleted)
                            itemCount > 1 ->
                                msg = mContext.resources.getString(R.string.no_items_deleted, itemCount)
                        }
                        OPERATION_HIDE -> msg = mContext.resources.getString(R.string.hide_complete)
                        OPERATION_UNHIDE -> msg = mContext.resources.getString(R.string.un_hide_complete)
                    }

                    if (msg != null)
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Only the scanner-finished action has an effect; the other registered actions arrive and are
     * ignored.
     */
    private val mediaReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            when {
                action == Intent.ACTION_MEDIA_MOUNTED -> {

                }
                action == Intent.ACTION_MEDIA_SCANNER_STARTED -> {

                }
                // Hide and unhide finish only here, once the scan started by the
                // ACTION_MEDIA_MOUNTED broadcast from run() completes; the receiver goes with it.
                action == Intent.ACTION_MEDIA_SCANNER_FINISHED ->
                    if (operationMode != OPERATION_DELETE) {
                        progressHandler.sendEmptyMessage(FINISH_PROGRESS)
                        mContext.unregisterReceiver(this)
                    }
            }
        }
    }

    // Registered once mediaReceiver above is initialized.
    init {
        registerActionListener(mContext)
    }

    /**
     * Called from the second init block, so the receiver is listening from construction, before
     * start().
     */
    private fun registerActionListener(context: Context) {
        // register for broadcast

        val filter = IntentFilter(Intent.ACTION_MEDIA_MOUNTED)
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED)
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        filter.addAction(Intent.ACTION_MEDIA_CHECKING)
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
        // Media broadcasts carry file: URIs, like the one run() sends, so without this scheme the
        // filter would match none of them.
        filter.addDataScheme("file")
        context.registerReceiver(mediaReceiver, filter)
    }

    private fun deleteFiles(deleteList: ArrayList<Long>?) {
        // Returns with nothing done for null, empty or already aborted input; run() still posts
        // FINISH_PROGRESS afterwards.
        if (deleteList == null || deleteList.isEmpty() || aborted)
            return

        try {
            val len = deleteList.size
            var counter = 0

            // aborted is checked before each id, so an abort takes effect after the current
            // deletion.
            while (counter < len) {
                if (aborted)
                    break

                val vid = deleteList[counter]
                dbHandler?.deleteVideoById(vid)
                counter++
            }
        } catch (e: Exception) {
            // Reported in place of the FINISH_PROGRESS that run()'s finally posts for delete.
            deleteFailed = true
            // The first failing id ends the loop; ids after it are left untouched.
            progressHandler.sendEmptyMessage(ABORT_PROGRESS)
        }

    }

    @Synchronized private fun setPowerWakeLock() {
        var powerManager: PowerManager

        powerManager = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the ids are processed.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "FileOperation")
        if (!wakeLock!!.isHeld)
            wakeLock?.acquire()

    }

    @Synchronized private fun releasePowerWakeLock() {
        // wakeLock is assigned by setPowerWakeLock, which run() calls first inside its try.
        if (wakeLock!!.isHeld)
            wakeLock?.release()
    }

    /**
     * The null check plus reset lets both ABORT and FINISH handling call this without dismissing
     * twice.
     */
    @Synchronized private fun closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    @Synchronized fun setAbortOperation(isAborted: Boolean) {
        this.aborted = isAborted
    }

    override fun run() {
        try {
            setPowerWakeLock()
            progressHandler.sendEmptyMessage(SHOW_PROGRESS)
            when (operationMode) {
                OPERATION_DELETE -> deleteFiles(deleteList)
                // Hide and unhide still walk the whole list but skip each id once aborted; an
                // exception here goes straight to finally, which still sends the mounted
                // broadcast.
                OPERATION_HIDE -> deleteList?.forEach { if (!aborted) dbHandler?.hideVideo(it) }
                OPERATION_UNHIDE -> deleteList?.forEach { if (!aborted) dbHandler?.unhideVideo(it) }
            }
        } finally {
            // Delete reports completion directly, since no media scan follows it, and needs no receiver.
            if (operationMode == OPERATION_DELETE) {
                if (!deleteFailed)
                    progressHandler.sendEmptyMessage(FINISH_PROGRESS)
                mContext.unregisterReceiver(mediaReceiver)
            }

            // Empties the caller's list in place; itemCount already holds its original size.
            deleteList?.clear()
            releasePowerWakeLock()
            aborted = false

            if (operationMode != OPERATION_DELETE)
                // Requests a rescan of external storage; the receiver's scanner-finished branch
                // then posts FINISH_PROGRESS for hide and unhide.
                mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())))
        }
    }

    companion object {
        /**
         * Message codes handled by progressHandler; SHOW_PROGRESS is private, so only run() posts
         * it.
         */
        val ABORT_PROGRESS = 2
        val FINISH_PROGRESS = 3
        private val SHOW_PROGRESS = 0
        var TAG = "FileOperationThread"
        private var operationMode = 0

        /**
         * Mode codes for the constructor; any other value does no work but finishes like hide and
         * unhide, through the mounted broadcast.
         */
        val OPERATION_DELETE: Int = 100
        val OPERATION_HIDE: Int = 101
        val OPERATION_UNHIDE: Int = 102
    }

}
