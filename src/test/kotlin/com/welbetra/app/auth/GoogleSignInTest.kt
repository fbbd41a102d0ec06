/*
 * Checks sign-in through the backend's Google authorize flow. Login opens the authorize URL, the
 * stub turns it into a redirect URI that AuthCallbackActivity receives, and a new account must
 * complete its profile before main opens. A callback without tokens goes back to login with a
 * toast.
 */
package com.welbetra.app.auth

import android.content.Intent
import android.net.Uri
import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.AuthCallbackActivity
import com.welbetra.app.auth.ui.CompleteProfileActivity
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.main.MainActivity
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoogleSignInTest : StubTest() {

    private fun callback(uri: String) =
        launch<AuthCallbackActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(uri))).get()

    @Test
    fun googleSignInCompletesTheProfileThenOpensMain() {
        val login = launch<LoginActivity>().get()
        login.view<View>(R.id.googleButton).performClick()
        // The intent's data is the authorize URL, which is built on the stub's base URL.
        val authorize = nextStarted(login).data.toString()
        assertTrue(authorize.startsWith("${backend.baseUrl}/auth/v1/authorize"))

        // Launching the callback screen with the stub's redirect as an ACTION_VIEW intent acts as
        // the browser's return to the app.
        val done = callback(backend.googleAuthorizeRedirect(authorize))
        val complete = launch<CompleteProfileActivity>(nextStarted(done)).get()
        // Waits until the backend holds a device token for the signed-in account.
        waitUntil { backend.deviceTokens(backend.googleAccountEmail).isNotEmpty() }

        // A birth date 17 years before today must be rejected as under age; country index 3 is
        // selected at the same time.
        complete.pickDate(R.id.dobValue, LocalDate.now().minusYears(17))
        complete.select(R.id.countrySpinner, 3)
        complete.view<View>(R.id.completeButton).performClick()
        assertEquals(complete.getString(R.string.complete_profile_error_underage), complete.text(R.id.completeError))

        // An adult birth date; the country chosen earlier stays selected, so this submit opens
        // main.
        complete.pickDate(R.id.dobValue, LocalDate.of(1992, 5, 6))
        complete.view<View>(R.id.completeButton).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(complete).component?.className)
    }

    @Test
    fun aCallbackWithoutTokensReturnsToLogin() {
        // The fragment carries only an error and no tokens.
        val done = callback("welbetra://auth-callback#error=access_denied")
        assertEquals(LoginActivity::class.java.name, nextStarted(done).component?.className)
        assertEquals(done.getString(R.string.auth_callback_error_generic), ShadowToast.getTextOfLatestToast())
    }
}
