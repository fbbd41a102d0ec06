/*
 * Checks where SplashActivity routes: to LoginActivity when there is no session, and to
 * MainActivity after signIn.
 */
package com.welbetra.app.splash

import android.os.Looper
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest : StubTest() {

    private fun routeFromSplash(): String? {
        val splash = launch<SplashActivity>().get()
        // Advances the main looper clock by 1700 ms, which must cover the splash's delay before it
        // starts the next screen. nextStarted then reads the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        return nextStarted(splash).component?.className
    }

    @Test
    fun withoutSessionTheSplashOpensLogin() {
        assertEquals(LoginActivity::class.java.name, routeFromSplash())
    }

    @Test
    fun withStoredSessionTheSplashOpensMain() {
        signIn()
        assertEquals(MainActivity::class.java.name, routeFromSplash())
    }
}
