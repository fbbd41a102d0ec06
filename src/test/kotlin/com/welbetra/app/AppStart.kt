/*
 * Drives the start path against StubTest's shared backend and writes the reached screen's drawing
 * to a file.
 */
package com.welbetra.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.welbetra.app.splash.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): the stub backend on a loopback port, the manifest's launcher activity
 * under Robolectric, the splash's routing, and a PNG of the screen it reaches in target/.
 * With -Dwelbetra.start.email and -Dwelbetra.start.password it signs in first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : StubTest() {

    @Test
    fun start() {
        System.getProperty("welbetra.start.email")?.let { signIn(it, System.getProperty("welbetra.start.password", "")) }
        val splash = launch<SplashActivity>().get()
        // Advances the main looper's clock by 1.7 s so work the splash posted for that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        val next = nextStarted(splash)
        // Robolectric only records the started intent, so the test builds the named activity
        // itself with that intent and runs it up to resumed.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = screen.window.decorView
        // createBitmap rejects a zero width or height, so an unmeasured view still gets a 1×1
        // bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/app-start.png")
        // PNG is lossless, so the quality argument has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("AppStart: ${screen.javaClass.simpleName} drawn to ${out.absolutePath}; backend at ${backend.baseUrl}")
    }
}
