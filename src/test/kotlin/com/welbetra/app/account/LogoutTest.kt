/*
 * Checks logout from the account tab. Cancelling keeps the session; confirming shows a toast,
 * posts the logout with the old token, clears the stored session and starts the login screen in a
 * cleared task. A later cold start through the splash then lands on login as well.
 */
package com.welbetra.app.account

import android.content.Intent
import android.os.Looper
import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LogoutTest : StubTest() {

    @Test
    fun afterConfirmingTheSessionEndsAndTheAppOpensOnLogin() {
        signIn()
        // The token is read before logout because the session is gone afterwards, and the logout
        // request must carry it.
        val token = AuthGraph.sessionStore.load()!!.accessToken
        val main = openAccountTab()
        main.view<View>(R.id.accountLogout).performClick()
        latestAlert().press(NEGATIVE)
        assertNotNull(AuthGraph.sessionStore.load())

        main.view<View>(R.id.accountLogout).performClick()
        latestAlert().press(POSITIVE)
        assertEquals(main.getString(R.string.account_logout_in_progress), ShadowToast.getTextOfLatestToast())
        val login = nextStarted(main)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // The flags are compared exactly, so any added flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, login.flags)
        assertTrue(main.isFinishing)
        assertNull(AuthGraph.sessionStore.load())
        val logout = backend.recordedRequests().single { it.method == "POST" && it.path == "/auth/logout" }
        assertEquals("Bearer $token", logout.getHeader("Authorization"))

        val splash = launch<SplashActivity>().get()
        // 1700 ms lets the splash run its posted work and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        assertEquals(LoginActivity::class.java.name, nextStarted(splash).component?.className)
    }
}
