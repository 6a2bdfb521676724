/*
 * Runs the app once as a demo rather than checking anything. It follows the splash to whatever
 * comes first, prints the visible texts of that screen and of any showing dialog, and saves a
 * screenshot. Native graphics mode makes the drawing produce real pixels.
 */
package com.rk.yantra

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rk.yantra.custom.LoadingView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command, not a test: launches SplashActivity against the stand-in, prints the
 * screen that comes up and its visible texts, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : Host() {
    @Test
    fun start() {
        val splash = splash()
        // The splash either starts another screen or stops at a showing dialog; a LoadingView does
        // not end the wait.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog().let { it != null && it !is LoadingView && it.isShowing } }
        val screen = if (shadowOf(splash).peekNextStartedActivity() != null) next(splash) else splash
        println("Showing: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target folder must already exist, or outputStream throws FileNotFoundException.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        // Hidden views are skipped; an empty TextView prints its hint in brackets, or [] with no
        // hint, and other leaf views print nothing.
        view is TextView -> listOf(view.text.toString().ifEmpty { "[${view.hint ?: ""}]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
