package com.priritor.android.app.srplayer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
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
 * activity it starts and writes a PNG of each screen under target/screens/.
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
            intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
        }
    }

    private fun shoot(activity: Activity, file: File) {
        val root = activity.window.decorView
        if (root.width == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
