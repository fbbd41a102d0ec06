/*
 * Checks the account tab's profile card against the stub backend: the fields shown after loading,
 * a pull that fetches the profile again, the fallback when no display name is set, and the error
 * lines for a failed load and for an expired session. Loads finish asynchronously, so each step
 * waits on a text or a visibility before asserting.
 */
package com.welbetra.app.account

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welbetra.app.R
import com.welbetra.app.StubTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTabTest : StubTest() {

    @Test
    fun showsTheProfileAndPullingRefreshesIt() {
        signIn()
        val main = openAccountTab()
        // Waiting on the email shows that the first profile load has been bound to the views.
        waitUntil { main.text(R.id.accountEmailValue) == CUSTOMER_EMAIL }
        assertEquals(main.getString(R.string.account_balance_value, 500), main.text(R.id.accountBalanceValue))
        assertEquals("Alice", main.text(R.id.accountDisplayNameValue))
        assertEquals("Alice", main.text(R.id.accountDisplayName))
        assertEquals(main.getString(R.string.account_member_since, "January 2025"), main.text(R.id.accountMemberSince))
        assertEquals("A", main.text(R.id.accountAvatarInitial))
        assertEquals(View.VISIBLE, main.view<View>(R.id.accountAvatarInitial).visibility)
        assertEquals(View.GONE, main.view<View>(R.id.accountErrorView).visibility)

        // The coins change only on the server side, so the new balance of 120 can appear only
        // after a fresh fetch.
        backend.setCoins(CUSTOMER_EMAIL, 120)
        main.view<SwipeRefreshLayout>(R.id.accountRefresh).pull()
        waitUntil { main.text(R.id.accountBalanceValue) == main.getString(R.string.account_balance_value, 120) }
        // Two GETs of /auth/me are expected: the first load and the one the pull caused.
        assertEquals(2, backend.recordedRequests().count { it.method == "GET" && it.path == "/auth/me" })
    }

    @Test
    fun withoutANameTheEmailStandsInAndFailedLoadsShowTheirLine() {
        // With the name cleared, the heading shows a lower-case name taken from the email and the
        // name row shows its empty-state text.
        backend.setDisplayName(CUSTOMER_EMAIL, null)
        signIn()
        val unnamed = openAccountTab()
        waitUntil { unnamed.text(R.id.accountEmailValue) == CUSTOMER_EMAIL }
        assertEquals(unnamed.getString(R.string.account_display_name_empty), unnamed.text(R.id.accountDisplayNameValue))
        assertEquals("alice", unnamed.text(R.id.accountDisplayName))
        // The initial is upper case even though the name shown in the heading is lower case.
        assertEquals("A", unnamed.text(R.id.accountAvatarInitial))

        // The GET that the newly opened tab makes fails with a 500, so the error line must show
        // the generic text.
        backend.failNext("GET", "/auth/me", 500, "internal_error")
        val failed = openAccountTab()
        waitUntil { failed.view<View>(R.id.accountErrorView).visibility == View.VISIBLE }
        assertEquals(failed.getString(R.string.account_load_error_generic), failed.text(R.id.accountErrorView))

        // With the tokens expired, the load must end on the session-expired text, with the loading
        // spinner hidden as well.
        backend.expireAccessTokens()
        val expired = openAccountTab()
        waitUntil { expired.view<View>(R.id.accountErrorView).visibility == View.VISIBLE }
        assertEquals(expired.getString(R.string.account_session_expired), expired.text(R.id.accountErrorView))
        assertEquals(View.GONE, expired.view<View>(R.id.accountLoadingSpinner).visibility)
    }
}
