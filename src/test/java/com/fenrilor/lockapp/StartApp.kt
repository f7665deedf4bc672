package com.fenrilor.lockapp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.ApiServer
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as the launcher would, under Robolectric: the manifest's launcher entry, then the
 * screen that it opens. Prints the activity that shows and its texts, and saves a screenshot.
 * Not part of the test suite; run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // The app talks to the server stand-in on this machine, never to the hosts in its code.
        val server = ApiServer().start(0)
        System.setProperty("lockapp.server", "http://127.0.0.1:${server.address.port}")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val component = launch.component!!
        // The launcher entry is an activity-alias: start the activity that it targets.
        @Suppress("UNCHECKED_CAST")
        val target = Class.forName(app.packageManager.getActivityInfo(component, 0).targetActivity ?: component.className)
            as Class<out Activity>
        var shown: Activity = Robolectric.buildActivity(target, launch).setup().get()
        println("Started: ${shown.javaClass.name}")
        val next = shadowOf(shown).nextStartedActivity
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<out Activity>
            shown = Robolectric.buildActivity(cls, next).setup().get()
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("Showing: ${shown.javaClass.name}")
        val root = shown.window.decorView
        texts(root).forEach { println("  text: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshot.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
        server.stop(0)
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
