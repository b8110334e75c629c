/*
 * Hosts the three tabs in one content container and routes the menu they share. A tab tap maps its
 * view id to a page number, and showTab stores that page in AppUtil.currentPage, swaps in a new
 * fragment and dims the other tabs. Menu actions do one of three things: start another screen,
 * store a view type, sort key or theme and then rebuild or reload the shown tab, or start an
 * in-app purchase whose result sets the ad-free flag. The companion's instance points at the live
 * activity until that activity is destroyed.
 */
package com.priritor.android.app.srplayer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.ads.remove.IAPController
import com.priritor.android.app.srplayer.dialogs.RatingDialog
import com.priritor.android.app.srplayer.fragments.FolderFragment
import com.priritor.android.app.srplayer.fragments.FolderFragment2
import com.priritor.android.app.srplayer.fragments.SubSceneFragment
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.LicenseChecker
import com.priritor.android.app.srplayer.util2.ListType
import com.priritor.android.app.srplayer.util2.PlayerPreferences
import com.priritor.android.app.srplayer.util2.PreferenceStore

/** The home screen: folders, playlists and scenes as tabs, and the menu their fragments share. */
class MajorActivity : AppCompatActivity(), IAPController.IAPStatusListener {

    private val iapController = IAPController()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it, and a stored theme change takes effect only through this line on the next onCreate.
        AppUtil.setCurrentTheme(this)
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_major)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        for (tab in listOf(R.id.tab_folder, R.id.tab_playlist, R.id.tab_scenes))
            findViewById<View>(tab).setOnClickListener { showTab(tabPage(it.id)) }
        // Only on a fresh start, because after a restore the fragment manager brings back the
        // fragment that was in R.id.content.
        if (savedInstanceState == null)
            showTab(AppUtil.currentPage)
        // The controller gets the activity and then the listener before the inventory load starts,
        // so any status that load reports reaches onPurchaseStatus.
        iapController.init(this)
        iapController.setPurchaseStatusListener(this)
        iapController.startAndLoadInventory()
    }

    /**
     * Any id other than tab_playlist or tab_scenes, including tab_folder, maps to TAB_FOLDER.
     */
    private fun tabPage(viewId: Int) = when (viewId) {
        R.id.tab_playlist -> TAB_PLAYLIST
        R.id.tab_scenes -> TAB_SCENES
        else -> TAB_FOLDER
    }

    private fun showTab(page: Int) {
        // The page is stored first, so setViewType and a later fresh start reopen this page.
        AppUtil.currentPage = page
        // Any page other than TAB_PLAYLIST or TAB_SCENES, including TAB_ALL, gets a
        // FolderFragment, and a new instance is built on each call.
        val fragment: Fragment = when (page) {
            TAB_PLAYLIST -> FolderFragment2()
            TAB_SCENES -> SubSceneFragment()
            else -> FolderFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        val selected = when (page) {
            TAB_PLAYLIST -> R.id.tab_playlist
            TAB_SCENES -> R.id.tab_scenes
            else -> R.id.tab_folder
        }
        // Example: page 3 (TAB_SCENES) leaves tab_scenes at alpha 1 and dims tab_folder and
        // tab_playlist to 0.6.
        for (tab in listOf(R.id.tab_folder, R.id.tab_playlist, R.id.tab_scenes))
            findViewById<TextView>(tab).alpha = if (tab == selected) 1f else 0.6f
    }

    /** The tabs register here; onContentChanged finds the shown one through the fragment manager. */
    fun setFolderFragment(fragment: FolderFragment) {}

    fun setFragment(fragment: FolderFragment2) {}

    /** Called after an item action changed the data: the shown tab reads it again. */
    override fun onContentChanged() {
        super.onContentChanged()
        // A null result or any other fragment type matches no branch, so nothing is reloaded. The
        // playlist tab reloads through reloadListType rather than onContentChanged.
        when (val fragment = supportFragmentManager.findFragmentById(R.id.content)) {
            is FolderFragment -> fragment.onContentChanged()
            is FolderFragment2 -> fragment.reloadListType()
            is SubSceneFragment -> fragment.onContentChanged()
        }
    }

    /** Data may have changed on another screen (hide, unhide, delete): the tab reads it again. */
    override fun onResumeFragments() {
        super.onResumeFragments()
        onContentChanged()
    }

    /**
     * Same as handleMenuItem, so callers may use either name.
     */
    fun handleMenuItemSelected(item: MenuItem, menu: Menu) = handleMenuItem(item, menu)

    fun handleMenuItem(item: MenuItem, menu: Menu) {
        when (item.itemId) {
            R.id.action_search -> startActivity(Intent(this, SearchActivity::class.java))
            R.id.action_help -> startActivity(Intent(this, HelpActivity::class.java))
            R.id.action_view_as_list -> setViewType(VIEW_TYPE_LIST)
            R.id.action_view_as_grid -> setViewType(VIEW_TYPE_GRID)
            R.id.action_sortbytitle -> setSortBy(Constants.SORTBY_NAME)
            R.id.action_sortbydate -> setSortBy(Constants.SORTBY_DATE)
            R.id.action_sortbysize -> setSortBy(Constants.SORTBY_SIZE)
            R.id.action_sortbytype -> setSortBy(Constants.SORTBY_TYPE)
            // Without the LIST_TYPE extra SelectListActivity opens its hide picker, and the unhide
            // entry passes the hidden list type to get the unhide list instead.
            R.id.action_hide -> startActivity(Intent(this, SelectListActivity::class.java))
            R.id.action_unhide -> startActivity(Intent(this, SelectListActivity::class.java)
                    .putExtra(Constants.LIST_TYPE, ListType.getHide()))
            R.id.action_share_app -> AppUtil.shareApp(this)
            R.id.action_rate_app -> RatingDialog.Builder(this)
                    .ratingListener(RatingSelectionListener())
                    .formListener(FormSubmitListener())
                    .build().show()
            // Each theme choice stores the value and recreates the activity.
            R.id.action_theme_auto -> saveTheme(AppUtil.THEME_AUTO)
            R.id.action_theme_dark -> saveTheme(AppUtil.THEME_DARK)
            R.id.action_theme_light -> saveTheme(AppUtil.THEME_LIGHT)
            R.id.action_remove_ads -> iapController.buyUpgrade(false)
        }
    }

    private fun setViewType(viewType: Int) {
        // Re-showing the tab builds a new fragment, which is how the new view type reaches the
        // list. The sort order, by contrast, is reloaded in place by setSortBy.
        AppUtil.currentViewType = viewType
        showTab(AppUtil.currentPage)
    }

    private fun setSortBy(sortBy: Int) {
        // The sort key is written before the reload, so the shown tab reads the new order.
        PreferenceStore.getInstance(this).putInt(PreferenceStore.sortByKey, sortBy)
        onContentChanged()
    }

    /** Stored for AppUtil.setCurrentTheme, which onCreate applies again. */
    private fun saveTheme(theme: Int) {
        PlayerPreferences.getInstance(this).putInt(PlayerPreferences.KEY_THEME, theme)
        // recreate() restarts the activity, so the theme line in onCreate applies the stored
        // value, and the tab comes back from saved state rather than through showTab.
        recreate()
    }

    override fun onPurchaseStatus(purchaseStatus: IAPController.PurchaseStatus, shouldClosePlayer: Boolean) {
        Log.i(TAG, "purchase status: $purchaseStatus")
        // Only these two statuses set the ad-free flag. Any other status leaves the stored flag as
        // it was, and nothing here clears it.
        if (purchaseStatus == IAPController.PurchaseStatus.ALREADY_PURCHASED ||
                purchaseStatus == IAPController.PurchaseStatus.PURCHASE_SUCCESSFUL)
            PreferenceStore.getInstance(this).putBoolean(LicenseChecker.KEY_AD_FREE_PURCHASED, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is passed on, so a purchase flow started by buyUpgrade can finish here.
        iapController.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        iapController.stop()
        // The reference is cleared only if instance is still this activity, so a newer
        // MajorActivity that has already set it keeps it.
        if (instance === this)
            instance = null
        super.onDestroy()
    }

    companion object {
        val TAG = "MajorActivity"
        /**
         * View types are 0 and 2 and tabs are 0 to 3. TAB_ALL has no case of its own in showTab
         * and shows the folder tab.
         */
        val VIEW_TYPE_LIST = 0
        private val VIEW_TYPE_GRID = 2
        val TAB_ALL = 0
        val TAB_FOLDER = 1
        val TAB_PLAYLIST = 2
        private val TAB_SCENES = 3
        var instance: Activity? = null
    }
}
