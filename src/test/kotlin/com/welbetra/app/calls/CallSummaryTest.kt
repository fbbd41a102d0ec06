/*
 * Checks the post-call summary screen: what a finished call cost, how long it ran and why it
 * ended. It also covers the button back to the main screen and giving up when the summary never
 * arrives. Calls are driven straight through the repository and the backend, with no call screen.
 * openSummary launches the summary and waits for its spinner to hide, so each assertion reads
 * loaded data.
 */
package com.welbetra.app.calls

import android.content.Intent
import android.os.Looper
import android.view.View
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallSummaryTest : StubTest() {



    private fun openSummary(callId: String): CallSummaryActivity {
        val summary = launch<CallSummaryActivity>(CallSummaryActivity.buildIntent(RuntimeEnvironment.getApplication(), callId)).get()
        waitUntil { summary.view<View>(R.id.summaryProgress).visibility == View.GONE }
        return summary
    }

    @Test
    fun summaryShowsWhatTheCallCostAndWhyItEndedThenGoesHome() {
        signIn()
        backend.setCoins(CUSTOMER_EMAIL, 9)
        val callId = runBlocking { AuthGraph.callRepository.initiate("mod_1") }.callId
        backend.acceptCall(callId)
        // Two minutes at 4 coins, then too few coins for a third.
        backend.tickCall(callId)
        // This pause between the two ticks gives the call its length; the duration below is
        // formatted from 0 and 1.
        Thread.sleep(1500)
        backend.tickCall(callId)
        // Trace: 9 coins, minus 4 billed at accept, leaves 5. The first tick bills 4, leaving 1.
        // The second tick finds 1 below the rate and ends the call.
        assertEquals("ended", backend.callStatus(callId))

        val summary = openSummary(callId)
        assertEquals(summary.getString(R.string.call_summary_subtitle_with, "Lena"), summary.text(R.id.summarySubtitle))
        assertEquals(summary.getString(R.string.call_summary_duration_value, 0, 1), summary.text(R.id.summaryDuration))
        assertEquals(summary.getString(R.string.call_summary_coins_value, 8), summary.text(R.id.summaryCoins))
        assertEquals(summary.getString(R.string.call_summary_end_reason_insufficient_balance), summary.text(R.id.summaryEndReason))

        summary.view<View>(R.id.summaryButton).performClick()
        val home = nextStarted(summary)
        assertEquals(MainActivity::class.java.name, home.target())
        // The flags are compared exactly, so the home intent must set both of them and nothing
        // else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)
        assertTrue(summary.isFinishing)
    }

    @Test
    fun onlyAnAbnormalEndGetsAReason() {
        signIn()
        val hungUp = runBlocking { AuthGraph.callRepository.initiate("mod_1") }.callId
        backend.acceptCall(hungUp)
        // An ordinary hang-up after pick-up costs only the minute billed at accept, 4 coins, and
        // shows no end reason.
        backend.endCallFromModel(hungUp, "user_ended")
        val clean = openSummary(hungUp)
        assertEquals(clean.getString(R.string.call_summary_coins_value, 4), clean.text(R.id.summaryCoins))
        assertEquals(View.GONE, clean.view<View>(R.id.summaryEndReason).visibility)

        val declined = runBlocking { AuthGraph.callRepository.initiate("mod_1") }.callId
        backend.rejectCall(declined)
        val summary = openSummary(declined)
        // A rejected call was never picked up, so nothing is billed and the duration is zero.
        assertEquals(summary.getString(R.string.call_summary_end_reason_model_rejected), summary.text(R.id.summaryEndReason))
        assertEquals(summary.getString(R.string.call_summary_coins_value, 0), summary.text(R.id.summaryCoins))
        assertEquals(summary.getString(R.string.call_summary_duration_value, 0, 0), summary.text(R.id.summaryDuration))
    }

    @Test
    fun aSummaryThatNeverComesStopsSpinningAtItsTimeout() {
        signIn()
        // An id the backend never created, so the summary never loads.
        val summary = launch<CallSummaryActivity>(CallSummaryActivity.buildIntent(RuntimeEnvironment.getApplication(), "call_unknown")).get()
        assertEquals(summary.getString(R.string.call_summary_subtitle_loading), summary.text(R.id.summarySubtitle))
        // It polls for 20 s of real time; its pauses between polls run on the looper's clock.
        waitUntil(30_000) {
            // Each pass sleeps in real time for background requests and advances the looper by a
            // second, so the 20 s limit is reached well within the 30 s wait.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            summary.view<View>(R.id.summaryProgress).visibility == View.GONE
        }
        assertEquals(summary.getString(R.string.call_summary_timed_out), summary.text(R.id.summarySubtitle))
        // The spinner stopped only after at least 20 requests for this id, so the screen kept
        // polling before it gave up.
        assertTrue(backend.recordedRequests().count { it.path == "/calls/call_unknown" } >= 20)
    }
}
