/*
 * Checks how the auth layer keeps a stored session usable. An expired access token is exchanged
 * for a new token pair before the request goes out. A session replaced by a login on another
 * client is wiped, and the app returns to login with an explanation.
 */
package com.welbetra.app.auth

import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.net.ApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionTest : StubTest() {

    @Test
    fun anExpiredAccessTokenIsRefreshedBeforeTheCall() {
        signIn()
        val before = AuthGraph.sessionStore.load()!!
        backend.expireAccessTokens()
        // Expiry is stored in seconds since the epoch, so the clock divided by 1000, minus one,
        // marks the token as expired a second ago; the backend has also dropped the old tokens, so
        // a refresh is due on both sides.
        AuthGraph.sessionStore.save(before.copy(expiresAt = System.currentTimeMillis() / 1000 - 1))

        val me = runBlocking { AuthGraph.authRepository.fetchMe() }

        val after = AuthGraph.sessionStore.load()!!
        assertEquals(CUSTOMER_EMAIL, me.email)
        assertNotEquals(before.accessToken, after.accessToken)
        assertNotEquals(before.refreshToken, after.refreshToken)
        assertTrue(after.expiresAt > System.currentTimeMillis() / 1000)
    }

    @Test
    fun aLoginElsewhereSignsThisDeviceOutToLogin() {
        signIn()
        // A separate client logging in as the same customer supersedes this device's session on
        // the backend.
        runBlocking { ApiClient(backend.baseUrl).login(CUSTOMER_EMAIL, CUSTOMER_PASSWORD) }

        // The request is expected to fail, so its error is swallowed; only the effects on the
        // stored session and on navigation are checked.
        runCatching { runBlocking { AuthGraph.authRepository.fetchMe() } }

        assertNull(AuthGraph.sessionStore.load())
        val app = RuntimeEnvironment.getApplication()
        var redirect: android.content.Intent? = null
        // The redirect is started from the application context rather than an activity, so it is
        // read from the application's shadow.
        waitUntil { shadowOf(app).nextStartedActivity?.also { redirect = it } != null }
        val login = launch<LoginActivity>(redirect).get()
        assertEquals(login.getString(R.string.login_session_superseded), login.text(R.id.loginError))
        assertEquals(View.VISIBLE, login.view<View>(R.id.loginError).visibility)
    }
}
