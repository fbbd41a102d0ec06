/*
 * Checks editing the display name from the account tab: the field is prefilled, Save follows the
 * field's content, the saved name is trimmed, and a rejected PATCH shows its Snackbar while the
 * old name stays. editName drives the dialog from opening to Save.
 */
package com.welbetra.app.account

import com.welbetra.app.R
import com.welbetra.app.snackbar
import com.welbetra.app.StubTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DisplayNameTest : StubTest() {

    private fun editName(main: android.app.Activity, name: String) {
        main.view<android.view.View>(R.id.accountDisplayNameRow).performClick()
        val dialog = latestAlert()
        dialog.editText().setText(name)
        dialog.press(POSITIVE)
    }

    @Test
    fun theEditedNameIsSavedAndShown() {
        signIn()
        val main = openAccountTab()
        waitUntil { main.text(R.id.accountDisplayNameValue) == "Alice" }
        main.view<android.view.View>(R.id.accountDisplayNameRow).performClick()
        val dialog = latestAlert()
        // The field starts with the current name.
        assertEquals("Alice", dialog.editText().text.toString())
        val save = dialog.getButton(POSITIVE)
        assertTrue(save.isEnabled)
        // A field of spaces only disables Save, and every text change enables or disables it again
        // without the dialog being reopened.
        dialog.editText().setText("   ")
        assertFalse(save.isEnabled)
        dialog.editText().setText("  Alicia  ")
        assertTrue(save.isEnabled)
        // The surrounding spaces are dropped, so the PATCH body and both views carry the bare
        // name.
        dialog.press(POSITIVE)

        waitUntil { main.text(R.id.accountDisplayNameValue) == "Alicia" }
        assertEquals("Alicia", main.text(R.id.accountDisplayName))
        // last picks the newest PATCH of /auth/me.
        val patch = backend.recordedRequests().last { it.method == "PATCH" && it.path == "/auth/me" }
        assertEquals("""{"displayName":"Alicia"}""", patch.body.clone().readUtf8())
    }

    @Test
    fun aRejectedNameShowsItsSnackbarAndTheOldNameStays() {
        signIn()
        val main = openAccountTab()
        waitUntil { main.text(R.id.accountDisplayNameValue) == "Alice" }
        // A 400 with invalid_body must show the invalid-name Snackbar.
        backend.failNext("PATCH", "/auth/me", 400, "invalid_body")
        editName(main, "Ann")
        waitUntil { main.snackbar() != null }
        assertEquals(main.getString(R.string.account_patch_error_invalid), main.snackbar())
        // The value row keeps the old name.
        assertEquals("Alice", main.text(R.id.accountDisplayNameValue))

        // A 429 must map to the rate-limited text; waiting on that exact text tells it apart from
        // the earlier Snackbar, which may still be shown.
        backend.failNext("PATCH", "/auth/me", 429, "rate_limited")
        editName(main, "Ann")
        waitUntil { main.snackbar() == main.getString(R.string.account_patch_error_rate_limited) }
        assertEquals("Alice", main.text(R.id.accountDisplayNameValue))
    }
}
