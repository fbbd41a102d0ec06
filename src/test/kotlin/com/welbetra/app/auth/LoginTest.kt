/*
 * Drives the login screen against the test backend and checks three results of one submit: a
 * stored session and the main screen opened, a server refusal shown with nothing stored, and a
 * form error raised before any request. submit fills both fields and clicks before returning, so
 * each test only inspects what followed.
 */
package com.welbetra.app.auth

import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest : StubTest() {

    /**
     * Launches a fresh login screen on each call, so no field text or error carries over from an
     * earlier submit.
     */
    private fun submit(email: String, password: String): LoginActivity {
        val activity = launch<LoginActivity>().get()
        activity.findViewById<android.widget.EditText>(R.id.emailInput).setText(email)
        activity.findViewById<android.widget.EditText>(R.id.passwordInput).setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
        return activity
    }

    private fun errorText(activity: LoginActivity) =
        activity.findViewById<android.widget.TextView>(R.id.loginError).text.toString()

    @Test
    fun knownCredentialsOpenMainAndStoreTheSession() {
        val activity = submit(CUSTOMER_EMAIL, CUSTOMER_PASSWORD)
        assertEquals(MainActivity::class.java.name, nextStarted(activity).component?.className)
        assertEquals(CUSTOMER_EMAIL, AuthGraph.sessionStore.load()?.email)
        assertNotNull(AuthGraph.sessionStore.loadSessionEpoch())
    }

    @Test
    fun wrongPasswordShowsInvalidAndStoresNothing() {
        val activity = submit(CUSTOMER_EMAIL, "wrong-password")
        // The invalid-credentials error appears only after the server answers, so the test waits
        // for it to be visible before reading its text.
        waitUntil { activity.findViewById<View>(R.id.loginError).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.login_error_invalid), errorText(activity))
        assertNull(AuthGraph.sessionStore.load())
    }

    @Test
    fun emptyFieldShowsEmptyErrorWithoutACall() {
        val activity = submit(CUSTOMER_EMAIL, "")
        // Read with no wait, so the empty-field error must already be set by the time the click
        // returns.
        assertEquals(activity.getString(R.string.login_error_empty), errorText(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
