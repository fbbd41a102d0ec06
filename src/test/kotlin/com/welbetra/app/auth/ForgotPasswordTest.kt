/*
 * Checks password recovery from the login screen. An invalid address shows an inline error; a
 * valid one shows the confirmation and is recorded by the stub backend as a recovery mail.
 */
package com.welbetra.app.auth

import android.view.View
import android.widget.EditText
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.ForgotPasswordActivity
import com.welbetra.app.auth.ui.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : StubTest() {

    @Test
    fun recoveryMailIsRequestedAndConfirmed() {
        val login = launch<LoginActivity>().get()
        login.view<View>(R.id.forgotPasswordLink).performClick()
        val forgot = launch<ForgotPasswordActivity>(nextStarted(login)).get()

        forgot.view<EditText>(R.id.forgotEmailInput).setText("not-an-email")
        forgot.view<View>(R.id.forgotSubmit).performClick()
        // The address is checked on submit, so the error is asserted without waiting.
        assertEquals(forgot.getString(R.string.forgot_password_error_invalid_email), forgot.text(R.id.forgotError))

        forgot.view<EditText>(R.id.forgotEmailInput).setText(CUSTOMER_EMAIL)
        forgot.view<View>(R.id.forgotSubmit).performClick()
        waitUntil { forgot.view<View>(R.id.forgotConfirmation).visibility == View.VISIBLE }
        // Exactly one recovery, for the valid address, shows that the invalid one never reached
        // the backend.
        assertEquals(listOf(CUSTOMER_EMAIL), backend.recoveryEmails())
    }
}
