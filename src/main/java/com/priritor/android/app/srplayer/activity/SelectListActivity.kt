/*
 * Shows one picker fragment in R.id.content, chosen by the mode read from the launching intent,
 * and a single always-shown toolbar action whose id matches that mode. The action is routed to the
 * fragment's hide or unhide method. The companion's instance tracks the live activity until its
 * onDestroy.
 */
package com.priritor.android.app.srplayer.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.fragments.HiddenVideoListFragment
import com.priritor.android.app.srplayer.fragments.SelectListFragment
import com.priritor.android.app.srplayer.util2.AppUtil
import com.priritor.android.app.srplayer.util2.Constants
import com.priritor.android.app.srplayer.util2.ListType

/**
 * Picks videos: with the hidden list type (Constants.LIST_TYPE) the hidden videos to unhide,
 * otherwise the videos to hide.
 */
class SelectListActivity : AppCompatActivity() {

    private val isUnhide: Boolean
        get() = intent.getIntExtra(Constants.LIST_TYPE, -1) == ListType.getHide()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtil.setCurrentTheme(this)
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_select_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The fragment is added only on a fresh start. After a restore the fragment manager brings
        // back the earlier one, and adding here as well would stack a second fragment.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.content,
                    if (isUnhide) HiddenVideoListFragment() else SelectListFragment()).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item id matches the mode, so onOptionsItemSelected sends it to the fragment type
        // that this mode added.
        val item = if (isUnhide) menu.add(Menu.NONE, R.id.action_unhide, Menu.NONE, R.string.menu_un_hide)
        else menu.add(Menu.NONE, R.id.action_hide, Menu.NONE, "Hide")
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        (supportFragmentManager.findFragmentById(R.id.content) as? HiddenVideoListFragment)?.setMenuItemsTo(item)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        when (item.itemId) {
            // Because of the safe casts, an action that arrives while another fragment type is in
            // the container does nothing, yet it is still consumed.
            R.id.action_unhide -> (fragment as? HiddenVideoListFragment)?.onUnhideButtonClicked()
            R.id.action_hide -> (fragment as? SelectListFragment)?.hideSelected()
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroy() {
        // The reference is cleared only while instance still points here, so a newer
        // SelectListActivity keeps its own.
        if (instance === this)
            instance = null
        super.onDestroy()
    }

    companion object {
        var instance: Activity? = null
    }
}
