/*
 * Robolectric tests of the stream screen's follow pill and report dialog, run against the stub
 * backend that StreamTest sets up. The follow test seeds a follow of mod_1 through AuthGraph's
 * favorites repository. It then clicks the pill twice and reads the repository after each click,
 * to check that the stored follow matches the label. The report test makes the first POST to
 * /reports fail with 429 and checks that the dialog shows the rate-limit text and that nothing was
 * stored. It then resubmits and counts the success dialogs.
 */
package com.welbetra.app.streams

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StreamFollowReportTest : StreamTest() {

    /**
     * Reads the favorites list straight from the repository, so the assertions check the stored
     * follow rather than the pill's label.
     */
    private fun followsLena() = runBlocking { AuthGraph.favoritesRepository.list().any { it.id == "mod_1" } }

    @Test
    fun theFollowPillShowsAndTogglesTheFollow() {
        signIn()
        runBlocking { AuthGraph.favoritesRepository.follow("mod_1") }
        val a = watch()
        val pill = a.view<TextView>(R.id.streamFollowButton)
        // The wait covers isEnabled as well as the label, so the next click lands on an enabled
        // pill.
        waitUntil { pill.text == a.getString(R.string.stream_following_pill) && pill.isEnabled }

        pill.performClick()
        waitUntil { pill.text == a.getString(R.string.stream_follow_pill) && pill.isEnabled }
        assertFalse(followsLena())

        pill.performClick()
        waitUntil { pill.text == a.getString(R.string.stream_following_pill) && pill.isEnabled }
        assertEquals(true, followsLena())
    }

    @Test
    fun aReportOfTheStreamIsConfirmedOnceAndARefusalShowsInTheDialog() {
        val a = watch()
        a.view<View>(R.id.streamReportButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RadioButton>(R.id.reasonSpam)!!.performClick()
        dialog.findViewById<EditText>(R.id.reportNote)!!.setText("links to other sites")
        val submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        backend.failNext("POST", "/reports", 429)
        submit.performClick()
        val error = dialog.findViewById<TextView>(R.id.reportErrorText)!!
        waitUntil { error.visibility == View.VISIBLE && submit.isEnabled }
        assertEquals(a.getString(R.string.report_error_rate_limited), error.text.toString())
        // The refused submit left no report on the backend, so the second click's report is the
        // only one recorded.
        assertEquals(emptyList<String>(), backend.reports())

        submit.performClick()
        waitUntil { !dialog.isShowing }
        // The note typed earlier is not part of this recorded line.
        assertEquals(listOf("stream str_1 spam"), backend.reports())
        // Only dialogs still showing with the success body count, so a second confirmation would
        // fail the size check.
        val confirmations = ShadowDialog.getShownDialogs().filter {
            it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == a.getString(R.string.report_success_body)
        }
        assertEquals(1, confirmations.size)
    }
}
