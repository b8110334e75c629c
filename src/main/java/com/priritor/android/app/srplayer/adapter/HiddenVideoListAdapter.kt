/*
 * Supplies list rows for an array of hidden video files, each showing the file name without
 * extension, a fixed "Status : Hidden" line, a checkbox and, when enabled, a thumbnail. getView
 * inflates a row only when no recycled view is passed in and attaches a ViewHolder as its tag; it
 * then binds the file at that position into the row on every call. Checkbox state comes from the
 * selected paths held by HiddenVideoListFragment, matched by absolute path. getItem and getItemId
 * return null and 0 for every position.
 */
package com.priritor.android.app.srplayer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.fragments.HiddenVideoListFragment
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.ThumbHandler
import java.io.File

class HiddenVideoListAdapter(private val mContext: Context, internal var fileList: Array<File>?) : BaseAdapter() {


    private val mInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Read on every inflate, so only newly created rows follow a change of theme; recycled
     * rows keep their old layout.
     */
    private val rowLayout: Int
        get() = if (AppUtil.isDarkThemeActive()) R.layout.videoplayer_list_item_theme_dark else R.layout.videoplayer_list_item_theme_light


    private fun createVideoListItem(context: Context, file: File, group: ViewGroup): View {
        // Inflating with a null root means the layout parameters declared on the row's root
        // element are not applied.
        val mRow: View = mInflater.inflate(rowLayout, null)

        val holder = ViewHolder(mRow)
        // bindView reads the holder back from this tag with an unchecked cast, so every row passed
        // to it must have come from here.
        mRow.tag = holder

        return mRow
    }

    private fun getFileName(file: File): String {
        return file.nameWithoutExtension
    }

    private fun bindView(view: View?, context: Context, file: File?) {

        if (view == null || file == null)
            return

        bindView(view, file)
    }

    private fun bindView(row: View, file: File) {
        val holder = row.tag as ViewHolder

        val filename = getFileName(file)
        holder.title.text = filename
        // Selecting the title is what lets a TextView with marquee ellipsizing scroll; whether it
        // scrolls depends on the row layout.
        holder.title.isSelected = true

        val path = file.absolutePath

        // The text is set on every bind, but the path view is hidden when the holder first looks
        // it up.
        holder.path.text = path

        holder.detail.text = String.format("%s : %s", "Status", "Hidden")

        holder.checkBox.visibility = View.VISIBLE
        val checkBox = holder.checkBox
        setCheckBoxStatus(checkBox, path)

        // A cached thumbnail for the path is used first, and the default bitmap is the fallback.
        if (AppUtil.isThumbnailShow) {
            val bitmap = ThumbHandler.getBitmap(path)
            if (bitmap != null) {
                holder.firstImage.setImageBitmap(bitmap)
            } else {
                val defaultBitmap = ThumbHandler.getDefaultBitmap()
                if (defaultBitmap != null)
                    holder.firstImage.setImageBitmap(defaultBitmap)
            }
        }
    }

    private fun setCheckBoxStatus(checkBox: CheckBox, filePath: String) {
        // Rows are reused, so the tag is rewritten on each bind to hold the path of the file the
        // row currently shows.
        checkBox.tag = filePath
        checkBox.visibility = View.VISIBLE
        checkBox.isChecked = checkIdOnRemoveList(filePath)
    }

    private fun checkIdOnRemoveList(filePath: String): Boolean {
        // The row is checked only if its exact absolute path is in the fragment's selection; if
        // the fragment returns no list, the !! throws instead of leaving the box unchecked.
        return HiddenVideoListFragment.getSelectedPaths()?.contains(filePath)!!
    }

    override fun getCount(): Int {
        // A null file list gives zero rows.
        return fileList?.size ?: 0
    }

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Requires a non-null list. For example, with 3 files, positions 0 to 2 are bound and
        // position 3 throws IllegalStateException.
        if (position >= 0 && position < fileList!!.size) {
            if (convertView == null) {
                convertView = createVideoListItem(mContext, fileList!![position], parent)
            }
            bindView(convertView, mContext, fileList!![position])
        } else {
            throw IllegalStateException("index out of bound -  " + position)
        }
        return convertView
    }

    // Child views are looked up on first access and cached.
    private class ViewHolder internal constructor(private val mRow: View) {
        private var img1: ImageView? = null
        private var titleView: TextView? = null
        private var detailView: TextView? = null
        private var pathView: TextView? = null
        private var checkBoxView: CheckBox? = null

        val firstImage: ImageView
            get() {
                if (img1 == null) {
                    img1 = mRow.findViewById<ImageView>(R.id.thumbnail)
                }
                // If the layout has no view with this id, the cast of null throws, and the lookup
                // is retried on the next access.
                return img1 as ImageView
            }

        val title: TextView
            get() {
                if (titleView == null) {
                    titleView = mRow.findViewById<TextView>(R.id.filetitle)
                }
                return titleView as TextView
            }

        val detail: TextView
            get() {
                if (detailView == null) {
                    detailView = mRow.findViewById<TextView>(R.id.fileduration)
                }
                return detailView as TextView
            }

        val path: TextView
            get() {
                if (pathView == null) {
                    pathView = mRow.findViewById<TextView>(R.id.filepath)
                    pathView?.visibility = View.GONE
                }
                return pathView as TextView
            }

        val checkBox: CheckBox
            get() {
                if (checkBoxView == null) {
                    checkBoxView = mRow.findViewById<CheckBox>(R.id.listcheckbox)
                }
                return checkBoxView as CheckBox
            }
    }

    companion object {

        private val TAG = "HiddenVideoListAdapter"
    }
}
