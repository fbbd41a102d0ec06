/*
 * Checks that Firebase device tokens reach the backend only for a signed-in customer. Two paths
 * are covered: the messaging service being handed a rotated token, and email login finishing.
 * Tokens are delivered by building the messaging service with a new-token intent. The backend stub
 * is then asked for the tokens stored under the customer's email.
 */
package com.welbetra.app.fcm

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceTokenTest : StubTest() {

    /** The host hands a rotated token to the service, as Firebase does. */
    private fun newToken(token: String) {
        val intent = Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)
        // create() then startCommand hands the intent to the service the way the system would.
        Robolectric.buildService(WelbeTraMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aRotatedTokenIsRegisteredOnlyForASignedInCustomer() {
        // This token is sent with no session, so the exact-list check below fails if it was ever
        // registered.
        newToken("token-before-sign-in")
        signIn()
        newToken("token-after-sign-in")
        waitUntil { backend.deviceTokens(CUSTOMER_EMAIL).isNotEmpty() }
        assertEquals(listOf("token-after-sign-in"), backend.deviceTokens(CUSTOMER_EMAIL))
    }

    @Test
    fun emailSignInRegistersTheDeviceToken() {
        val login = launch<LoginActivity>().get()
        login.view<EditText>(R.id.emailInput).setText(CUSTOMER_EMAIL)
        login.view<EditText>(R.id.passwordInput).setText(CUSTOMER_PASSWORD)
        login.view<View>(R.id.loginButton).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(login).component?.className)
        waitUntil { backend.deviceTokens(CUSTOMER_EMAIL).isNotEmpty() }
        // The expected token is read from FirebaseMessaging itself, so login must register
        // whatever token the SDK reports.
        assertEquals(listOf(FirebaseMessaging.getInstance().token.result), backend.deviceTokens(CUSTOMER_EMAIL))
    }
}
