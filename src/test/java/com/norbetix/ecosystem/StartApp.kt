package com.norbetix.ecosystem

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.widget.Toolbar
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * The start command, not a test: `mvn -q test -Dtest=StartApp` (surefire leaves it out of the
 * normal run). Robolectric creates MoonIDApp from the manifest; this starts the manifest's
 * launcher activity through create, start and resume, prints what the screen shows and writes
 * target/start-screen.png where the graphics mode allows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        resetSingletons()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val decor = activity.window.decorView
        waitUntil("the screen to load") { decor.findViewById<View>(R.id.progressBar)?.visibility != View.VISIBLE }

        println("Application: ${app.javaClass.name}")
        println("Screen: ${activity.javaClass.name}")
        texts(decor).forEach { println("  text: $it") }
        buttons(decor).filter { it.isShown }.forEach { println("  button: ${it.text.ifEmpty { it.contentDescription }}") }
        val menu = decor.findViewById<Toolbar>(R.id.toolbar)?.menu
        (0 until (menu?.size() ?: 0)).forEach { println("  menu: ${menu!!.getItem(it).title}") }

        try {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.absolutePath}")
        } catch (e: Throwable) {
            println("No screenshot on this machine: $e")
        }
        resetSingletons()
    }
}
