/*
 * Walks sign-up from the login screen's link, through the form, to the check-inbox screen, and
 * checks that an unconfirmed address can't log in yet. signUp reaches the form by launching the
 * intent the login screen started, then fills every field and submits. Each refusal, whether it
 * comes from the server or from the form itself, is read from the same error line.
 */
package com.welbetra.app.auth

import android.view.View
import android.widget.EditText
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.ui.CheckInboxActivity
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.auth.ui.SignupActivity
import com.welbetra.app.countries.Countries
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignupTest : StubTest() {

    private fun signUp(email: String, password: String, dob: LocalDate): SignupActivity {
        val login = launch<LoginActivity>().get()
        login.view<View>(R.id.signupLink).performClick()
        val signup = launch<SignupActivity>(nextStarted(login)).get()
        signup.view<EditText>(R.id.emailInput).setText(email)
        signup.view<EditText>(R.id.passwordInput).setText(password)
        signup.pickDate(R.id.dobValue, dob)
        // Spinner positions run one ahead of indices in Countries.ALPHA, hence the +1 on the index
        // of the PT entry.
        signup.select(R.id.countrySpinner, Countries.ALPHA.indexOfFirst { it.code == "PT" } + 1)
        signup.view<View>(R.id.signupButton).performClick()
        return signup
    }

    @Test
    fun signupAsksToConfirmTheEmailAndLoginWaitsForIt() {
        val signup = signUp("dora@welbetra.test", "dora-pass-1", LocalDate.of(1996, 3, 4))
        val inbox = launch<CheckInboxActivity>(nextStarted(signup)).get()
        assertEquals(inbox.getString(R.string.check_inbox_body, "dora@welbetra.test"), inbox.text(R.id.body))

        inbox.view<View>(R.id.loginButton).performClick()
        val login = launch<LoginActivity>(nextStarted(inbox)).get()
        login.view<EditText>(R.id.emailInput).setText("dora@welbetra.test")
        login.view<EditText>(R.id.passwordInput).setText("dora-pass-1")
        login.view<View>(R.id.loginButton).performClick()
        // The not-confirmed refusal comes back from the server, so it is awaited.
        waitUntil { login.view<View>(R.id.loginError).visibility == View.VISIBLE }
        assertEquals(login.getString(R.string.login_error_email_not_confirmed), login.text(R.id.loginError))
    }

    @Test
    fun eachRefusalShowsItsOwnLine() {
        val taken = signUp(CUSTOMER_EMAIL, "another-pass-1", LocalDate.of(1990, 1, 1))
        // An address that is already registered is refused by the server, so this error is awaited
        // before it is read.
        waitUntil { taken.view<View>(R.id.signupError).visibility == View.VISIBLE }
        assertEquals(taken.getString(R.string.signup_error_email_taken), taken.text(R.id.signupError))

        val young = signUp("young@welbetra.test", "young-pass-1", LocalDate.now().minusYears(17))
        // The underage and short-password errors are read without waiting, so they are raised
        // during the click itself; the birth date is set exactly 17 years back.
        assertEquals(young.getString(R.string.signup_error_underage), young.text(R.id.signupError))

        val short = signUp("short@welbetra.test", "short", LocalDate.of(1990, 1, 1))
        assertEquals(short.getString(R.string.signup_error_password_too_short), short.text(R.id.signupError))
    }
}
