package com.priritor.android.app.srplayer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.priritor.android.app.srplayer.activity.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command (not a test): runs the app in Robolectric as the launcher does, follows each
 * activity it starts (or that a tap on the first row of a screen's list starts) and writes a PNG of each screen (and of each home tab) under target/screens/.
 *   mvn -q test -Dtest=StartApp -Dvideos=DIR
 * DIR is a folder of video files that the media stand-in serves as the device's MediaStore.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        System.getProperty("videos")?.let { MediaStoreStandIn.install(File(it)) }
        val screens = File("target/screens").apply { mkdirs() }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.priritor.android.app.srplayer", LaunchActivity::class.java.name)
        var n = 0
        while (intent != null && n < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            ShadowLooper.idleMainLooper()
            println("screen ${++n}: ${cls.simpleName}")
            shoot(activity, File(screens, "%02d-%s.png".format(n, cls.simpleName)))
            // A screen that opens nothing by itself is followed through a tap on the first row of its list.
            intent = shadowOf(activity).nextStartedActivity ?: firstList(activity.window.decorView)?.let {
                it.performItemClick(it.getChildAt(0), 0, it.adapter.getItemId(0))
                ShadowLooper.idleMainLooper()
                shadowOf(activity).nextStartedActivity
            }
            intent = intent?.takeIf { it.component != null }
            // The home screen's other tabs, each shown by a tap on its tab.
            for (tab in listOf(R.id.tab_playlist, R.id.tab_scenes)) activity.findViewById<View>(tab)?.let {
                it.performClick()
                ShadowLooper.idleMainLooper()
                shoot(activity, File(screens, "%02d-%s-%s.png".format(n, cls.simpleName, activity.resources.getResourceEntryName(tab))))
            }
        }
    }

    private fun firstList(view: View): AbsListView? = when {
        view is AbsListView && view.isShown && view.count > 0 -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstList(view.getChildAt(it)) }
        else -> null
    }

    private fun shoot(activity: Activity, file: File) {
        val root = activity.window.decorView
        if (root.width == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
