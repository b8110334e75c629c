/*
 * Shows a grid of installed activities that can take a video and launches the one the user taps,
 * either sending the video (one URI or a list) or opening it for playback. Construction queries
 * the package manager for the action that matches the type, sorts the results by label and drops
 * this app's own package. It then builds and shows a separate AlertDialog whose grid is backed by
 * that filtered list. A tap maps the grid position back to the full query result, builds an
 * explicit intent for that component and dismisses the popup. When opened from the player,
 * playback is paused at construction and resumed by the tap, key and dismiss handlers under the
 * same tag.
 */
package com.priritor.android.app.srplayer.dialogs

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.player.VideoPlayer
import com.priritor.android.app.srplayer.util2.PlayerServiceUtil
import com.priritor.android.app.srplayer.util2.VideoDbHandler
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections

/**
 * The app argument owns this Dialog and supplies the service tracker. The context is used for
 * package queries, inflation, toasts and starting the chosen activity. The type picks the flow: 50
 * sends one URI, 51 sends a list, and 52 opens the video for viewing.
 */
class ShareViaDialog(app: VideoPlayer, context: Context, uri: Uri, type: Int, fromPlayer: Boolean) : Dialog(app) {

    /**
     * Every activity returned by the intent query, sorted by label. It is searched again on a tap
     * to recover the entry that was clicked.
     */
    private var mAppList: MutableList<ResolveInfo>? = null
    var dialog: AlertDialog? = null
        private set
    /**
     * Copy of mAppList without this app's own package. Grid positions index into this list, so it
     * must stay in step with the adapter built from it.
     */
    private var displayedApps: MutableList<ResolveInfo>? = null
    private var selectedInfo: ResolveInfo? = null
    /**
     * Holds just the constructor URI; a multiple send puts this list in EXTRA_STREAM.
     */
    private var selectedItemUris: ArrayList<Uri>? = null
    private var gridView:GridView? = null
    private var player: VideoPlayer? = null
    private var hostContext: Context? = null
    private var videoUri: Uri? = null
    private var fromPlayer = false
    private var tracker: PlayerServiceUtil? = null
    /**
     * Defaults to single send until init copies the constructor argument.
     */
    private var type = SINGLE_SEND
    private val folderMode = true
    /**
     * Handles a tap on the grid. The position indexes displayedApps, and the first mAppList entry
     * with the same activity name and package becomes the selection; filter(...)[0] throws if
     * nothing matches.
     */
    private val gridItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val selectedItem = displayedApps!![position]
        selectedInfo = mAppList?.filter {
            it.activityInfo.name == selectedItem.activityInfo.name
                    && it.activityInfo.packageName == selectedItem.activityInfo.packageName
        }!![0]

        val selectedPackageName = selectedInfo?.activityInfo?.packageName
        val selectedName = selectedInfo?.activityInfo?.name

        // For a single send, a blank package or activity name shows a toast and returns before any
        // intent is built or the popup is dismissed.
        if (type == SINGLE_SEND) {
            if (fromPlayer && tracker != null) tracker!!.resumeBy(TAG)
            if (selectedPackageName == null || selectedPackageName.isEmpty() || selectedName == null || selectedName.length <= 0) {
                Toast.makeText(hostContext, hostContext?.getString(R.string.no_apps_support), Toast.LENGTH_SHORT).show()
                if (fromPlayer && tracker != null) tracker!!.resumeBy(TAG)
                dialog = null
                return@OnItemClickListener
            }
            val isNewTypeURI = videoUri?.toString()?.startsWith("content://")!!
            if (!isNewTypeURI) {
                val db = VideoDbHandler.getInstance(hostContext!!)
                val id = db.getIdByPath(videoUri?.path)
                videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
            }
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "video/*"
            // Setting the component makes the intent explicit, so it goes straight to the tapped
            // activity rather than to a system chooser.
            intent.component = ComponentName(selectedPackageName, selectedName)
            intent.putExtra(
                    Intent.EXTRA_STREAM, videoUri)

            // Launch failures such as ActivityNotFoundException are logged, and the popup is still
            // dismissed below.
            try {
                hostContext?.startActivity(intent)
            } catch (ex: Exception) {
                Log.e(TAG, "intent trimming : $ex")
            }

        } else if (type == MULTIPLE_SEND) {
            val intent = Intent()
            intent.type = "video/*"
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.putExtra(Intent.EXTRA_STREAM,
                    selectedItemUris)
            intent.component = ComponentName(selectedPackageName!!, selectedName!!)
            try {
                hostContext?.startActivity(intent)
            } catch (ex: Exception) {
                Log.e(TAG, "intent trimming : $ex")
            }

        } else if (type == OTHER_APP_PLAY_OPTION) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // The URI is parsed again from its string form and paired with a generic video type
            // for ACTION_VIEW.
            intent.setDataAndType(Uri.parse(videoUri?.toString()), "video/*")
            intent.component = ComponentName(selectedPackageName!!, selectedName!!)
            try {
                hostContext?.startActivity(intent)
            } catch (ex: Exception) {
                Log.e(TAG, "intent trimming : $ex")
            }

        }
        // Dismissing here also fires the dismiss listener set in showPopup. For the view flow no
        // resume happens here, because that listener finishes the player instead.
        if (dialog != null) {
            dialog?.dismiss()
            dialog = null
            if (fromPlayer && tracker != null && type != OTHER_APP_PLAY_OPTION)
                tracker!!.resumeBy(TAG)
        }
    }

    /**
     * Playback is paused only for the send flows started from the player. initDialog must run
     * last, after the type, URIs and tracker are set.
     */
    init {
        player = app
        hostContext = context
        this.type = type
        videoUri = uri
        selectedItemUris = arrayListOf(uri)
        this.fromPlayer = fromPlayer
        if (fromPlayer) {
            tracker = player?.playerServiceUtil
            if (tracker != null && type != OTHER_APP_PLAY_OPTION)
                tracker!!.pauseBy(TAG, false)
        }

        initDialog()
    }

    /**
     * Resolves an icon in three steps. It first uses the resolving package's icon when
     * resolvePackageName and icon are set, then iconResource from the activity's own package, and
     * finally ResolveInfo.loadIcon. A missing package is logged and falls through to the last
     * step.
     */
    private fun loadIconForResolveInfo(pm: PackageManager, ri: ResolveInfo): Drawable {

        try {

            if (ri.resolvePackageName != null && ri.icon != 0) {

                val resources = pm.getResourcesForApplication(ri.resolvePackageName)
                val drawable = getIcon(resources, ri.icon)
                if (drawable != null) return drawable
            }

            val iconRes = ri.iconResource
            if (iconRes != 0) {
                val resources = pm.getResourcesForApplication(ri.activityInfo.packageName)
                val drawable = getIcon(resources, iconRes)
                if (drawable != null) return drawable
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Couldn't find resources for package", e)
        }

        return ri.loadIcon(pm)
    }
    /**
     * Returns null instead of throwing when the id is not in the given resources, so the caller
     * can try the next source.
     */
    private fun getIcon(res: Resources, iconId: Int): Drawable? {

        var d: Drawable? = null
        try {
            val activityManager = hostContext?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            d = res.getDrawable(iconId)

        } catch (e: Resources.NotFoundException) {
        }

        return d
    }
    /**
     * Asks only for default-category activities, which matches how startActivity resolves implicit
     * intents. The !! throws if the context gave no package manager.
     */
    private fun getResolveInfo(action: String, type: String): MutableList<ResolveInfo> {
        var resolveInfos: MutableList<ResolveInfo>? = null
        val pm = hostContext?.packageManager
        val intent = Intent(action)
        intent.type = type
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        if (pm != null)
            resolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS or PackageManager.GET_RESOLVED_FILTER or PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfos!!
    }
    private fun setIntentList(type: Int) {
        var action = Intent.ACTION_SEND
        if (type == MULTIPLE_SEND)
            action = Intent.ACTION_SEND_MULTIPLE
        else if (type == OTHER_APP_PLAY_OPTION)
            action = Intent.ACTION_VIEW

        val list = getResolveInfo(action, "video/*")
        addList(list)
    }
    /**
     * Sorts the incoming list in place by display label. On the first call it becomes mAppList; on
     * later calls its entries are appended to the existing list.
     */
    private fun addList(listResolveInfo: MutableList<ResolveInfo>?) {
        if (listResolveInfo != null) {

            Collections.sort(listResolveInfo, ResolveInfo.DisplayNameComparator(hostContext?.packageManager))
        }

        if (mAppList == null) {
            mAppList = listResolveInfo
        } else if (listResolveInfo != null) {

            for (i in listResolveInfo.indices) {
                mAppList?.add(listResolveInfo[i])
            }
        }
    }
    /**
     * Compares only activity class names, not packages, so two apps whose activities share a name
     * count as a match.
     */
    private fun isExistedApp(list: List<ResolveInfo>, info: ResolveInfo): Boolean {
        var ret = false
        val length = list.size
        for (i in 0 until length) {
            if (list[i].activityInfo.name == info.activityInfo.name) {
                ret = true
                break
            }
        }
        return ret
    }
    /**
     * This Dialog's own content view is set, but the visible popup is the AlertDialog built in
     * showPopup. With zero matching activities it hides, shows a toast, resumes playback if it was
     * paused, and never builds the popup.
     */
    private fun initDialog() {
        setContentView(R.layout.send_list_dialog_body)

        setIntentList(type)
        if (mAppList != null && mAppList!!.size == 0) {
            hide()
            Toast.makeText(hostContext, hostContext?.getString(R.string.no_apps_support), Toast.LENGTH_SHORT).show()
            Log.e(TAG, "ShareViaDialog. No Applications to supports this operation")
            if (displayedApps != null)
                displayedApps!!.clear()
            if (fromPlayer && tracker != null) tracker!!.resumeBy(TAG)
            dialog = null

        } else {
            setDisplayedList()
            showPopup()
        }
    }

    /**
     * Shows the existing popup again if there is one; otherwise builds a new one. Labels and icons
     * are loaded for each displayedApps entry in order, so adapter position n is displayedApps[n].
     */
    private fun showPopup() {
        if (dialog != null) {
            try {
                dialog!!.show()
            } catch (ex: Exception) {
                Log.e(TAG, "Couldn't mDialog show")
            }

        } else {
            val pm = hostContext?.packageManager
            val filelist = ArrayList<AppItem>()


            val builder = AlertDialog.Builder(hostContext)
            val title = if (type == OTHER_APP_PLAY_OPTION) hostContext!!.getString(R.string.play_via, "video") else hostContext!!.getString(R.string.menu_share_via)
            builder.setTitle(title)

            for (info in displayedApps!!) {
                val drawable = loadIconForResolveInfo(pm!!, info)
                val label = info.loadLabel(pm) as String

                filelist.add(AppItem(drawable, label))
            }
            val adapter = AppListAdapter(hostContext!!, filelist)

            // A fresh copy of the layout is inflated for the AlertDialog. The grid shows its empty
            // view when the adapter has no items.
            val dialogView = (hostContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.send_list_dialog_body, null)
            gridView = dialogView.findViewById(R.id.gridlist_in_dialog)
            gridView?.emptyView = dialogView.findViewById(android.R.id.empty)
            gridView?.adapter = adapter
            gridView?.onItemClickListener = gridItemClickListener
            builder.setView(dialogView)

            dialog = builder.create()
            // The popup window may lay out over the full screen, and a touch outside cancels it,
            // which still runs the dismiss listener.
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.show()

            // BACK and POWER are consumed on both key down and key up but dismiss only on key up,
            // so one press closes the popup once. This path resumes the tracker for any type.
            dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                var handled = false
                when (keyCode) {
                    KeyEvent.KEYCODE_POWER -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            dialog.dismiss()
                            if (tracker != null) tracker!!.resumeBy(TAG)
                        }
                        handled = true
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            dialog.dismiss()
                            if (tracker != null) tracker!!.resumeBy(TAG)
                        }
                        handled = true
                    }
                } // keycode switch
                handled
            })

            // Runs on every dismissal, whether by tap, key or outside touch. The send flows resume
            // playback, while the view flow finishes the player activity.
            dialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                if (fromPlayer) {
                    if (tracker != null && type != OTHER_APP_PLAY_OPTION)
                        tracker!!.resumeBy(TAG)
                    if (type == OTHER_APP_PLAY_OPTION && player != null)
                        player!!.finish()
                }
            })

        }
    }
    /**
     * Builds displayedApps in two passes. The first records a 0 or 1 mark for each mAppList index,
     * and the second adds the marked entries in their original order. For example, three entries
     * where the middle one is this app's package give marks [1, 0, 1], so entries 0 and 2 are
     * shown.
     */
    private fun setDisplayedList() {
        Log.d(TAG, "setDisplayedList E")
        displayedApps = ArrayList()
        val listLength = if (mAppList != null) mAppList!!.size else 0
        if (mAppList != null) {
            val boolList = arrayOfNulls<Int>(listLength)
            for (i in boolList.indices)
                boolList[i] = 0         // init array values
            for (j in 0 until listLength) {
                val isOwnApps = mAppList!![j].activityInfo.packageName == OWN_PACKAGE_NAME
                if (!isExistedApp(displayedApps!!, mAppList!![j]) && !isOwnApps) {
                    boolList[j] = 1     // 추가할 값만 True로 한다.
                }
            }
            for (z in boolList.indices) {
                val value = boolList[z]!!.toInt()
                if (value == 1)
                    displayedApps!!.add(mAppList!![z])
            }

        }

    }

    /**
     * Opens the system app-details screen for the long-pressed entry, using a package: URI built
     * from its package name. Returning false leaves the long press unconsumed.
     */
    private val gridItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

        val info = displayedApps!![position]
        val item = info.activityInfo
        intent.data = Uri.fromParts(SCHEME, item.packageName, null)
        hostContext?.startActivity(intent)
        false
    }

    /**
     * Reuses a recycled row when the grid passes one and inflates a new row otherwise, then fills
     * the icon and label from the AppItem at that position.
     */
    private inner class AppListAdapter(context: Context, items: ArrayList<AppItem>) : ArrayAdapter<AppItem>(context, 0, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var convertView = convertView
            if (convertView == null) {
                convertView = (hostContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.send_list_dialog_row_item, null)
            }

            val item = getItem(position)
            if (item != null) {
                val imageView = convertView!!.findViewById(R.id.appicon) as ImageView
                val textView = convertView.findViewById(R.id.apptext) as TextView
                imageView.setImageDrawable(item.appIcon)
                textView.text = item.appName
            }
            return convertView!!
        }
    }

    /**
     * Icon and label pair, built once for each displayed app when the popup is created.
     */
    inner class AppItem(val appIcon: Drawable, val appName: String)
    companion object {
        private val TAG = "ShareViaDialog"
        private val SCHEME = "package"
        /**
         * Type codes passed to the constructor and compared in the init, tap and dismiss paths.
         */
        var SINGLE_SEND = 50
        var MULTIPLE_SEND = 51
        val OTHER_APP_PLAY_OPTION = 52
        /**
         * Entries from this package are left out of the grid.
         */
        private val OWN_PACKAGE_NAME = "com.priritor.android.app.srplayer"
    }
}
