/*
 * Drives the pre-call sheet opened from a live stream's private-call button: what it shows, what
 * its start button sends to POST /calls/initiate, and how refused permissions and server errors
 * appear in it. Every test goes through openSheet, which starts a stream for mod_1 on the stub
 * backend, joins it and waits until the sheet shows the backend's coin balance. initiateBodies
 * reads the recorded initiate bodies back, so tests can count start attempts and inspect what each
 * one sent.
 */
package com.welbetra.app.calls

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.streams.StreamWatchActivity
import com.welbetra.app.text
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreCallSheetTest : StubTest() {

    /**
     * Set by openSheet; reading it before that throws, as lateinit does.
     */
    private lateinit var streamId: String


    /** Watches Lena's live stream and taps "Private call". */
    private fun openSheet(): Pair<StreamWatchActivity, View> {
        // Granted up front so a start click goes straight to the call; the refusal test revokes
        // them once the sheet is open.
        grantCallPermissions()
        signIn()
        streamId = backend.startStream("mod_1")
        val intent = StreamWatchActivity.buildIntent(RuntimeEnvironment.getApplication(), streamId, "lena", "Lena")
        val watch = launch<StreamWatchActivity>(intent).get()
        // The intent names no model: the button needs the join's answer first.
        waitUntil { watch.text(R.id.streamStateLabel) == watch.getString(R.string.call_state_connected) }
        watch.view<View>(R.id.streamPrivateCallButton).performClick()
        // The sheet appears after a fragment transaction, so the test waits for the tagged
        // fragment's view instead of looking it up at once.
        waitUntil { watch.supportFragmentManager.findFragmentByTag("PreCallSheet")?.view != null }
        val sheet = watch.supportFragmentManager.findFragmentByTag("PreCallSheet")!!.requireView()
        waitUntil { sheet.text(R.id.precallBalanceValue) == watch.getString(R.string.precall_balance_value, backend.coins(CUSTOMER_EMAIL)) }
        return watch to sheet
    }

    /**
     * The body buffer is cloned because reading a buffer consumes it, and later calls must still
     * see the same bytes.
     */
    private fun initiateBodies() = backend.recordedRequests()
        .filter { it.method == "POST" && it.path == "/calls/initiate" }
        .map { Json.parseToJsonElement(it.body.clone().readUtf8()).jsonObject }

    @Test
    fun privateCallFromAStreamShowsHerTermsAndStartsTheCall() {
        val (watch, sheet) = openSheet()
        assertEquals("Lena", sheet.text(R.id.precallName))
        waitUntil { sheet.text(R.id.precallRate) == watch.getString(R.string.precall_rate_per_min, 4) }
        // 500 is the customer's seeded coin count.
        assertEquals(watch.getString(R.string.precall_balance_value, 500), sheet.text(R.id.precallBalanceValue))
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.precallStreamMinNotice).visibility)
        assertEquals(watch.getString(R.string.precall_stream_min_notice, 12), sheet.text(R.id.precallStreamMinNotice))
        waitUntil { sheet.findViewById<ImageView>(R.id.precallPhoto).drawable is BitmapDrawable }

        sheet.findViewById<View>(R.id.precallStartButton).performClick()
        val started = nextStarted(watch)
        assertEquals(CallActivity::class.java.name, started.target())
        assertEquals(backend.lastCallId(CUSTOMER_EMAIL), started.getStringExtra(CallActivity.EXTRA_CALL_ID))
        assertEquals("Lena", started.getStringExtra(CallActivity.EXTRA_MODEL_NAME))
        val body = initiateBodies().single()
        assertEquals("mod_1", body["modelId"]!!.jsonPrimitive.content)
        assertEquals(streamId, body["fromStreamId"]!!.jsonPrimitive.content)
        waitUntil { watch.supportFragmentManager.findFragmentByTag("PreCallSheet") == null }
    }

    @Test
    fun startAsksForCameraAndMicrophoneAndARefusalStartsNothing() {
        val (watch, sheet) = openSheet()
        denyCallPermissions()
        val start = sheet.findViewById<View>(R.id.precallStartButton)
        start.performClick()
        // A refusal keeps the sheet open with the permission error and sends nothing to the
        // server.
        watch.answerPermissions(granted = false)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.precallError).visibility)
        assertEquals(watch.getString(R.string.precall_permission_required), sheet.text(R.id.precallError))
        assertEquals(emptyList<Any>(), initiateBodies())

        // Asking again and granting goes through, with exactly one initiate request in total.
        start.performClick()
        watch.answerPermissions(granted = true)
        assertEquals(CallActivity::class.java.name, nextStarted(watch).target())
        assertEquals(1, initiateBodies().size)
    }

    @Test
    fun errorsShowInTheSheetAndCancelClosesIt() {
        // Three coins against a rate of 4 fails the first start; the error text takes the rate,
        // then the balance.
        backend.setCoins(CUSTOMER_EMAIL, 3)
        val (watch, sheet) = openSheet()
        val start = sheet.findViewById<View>(R.id.precallStartButton)
        start.performClick()
        waitUntil { sheet.findViewById<View>(R.id.precallError).visibility == View.VISIBLE }
        assertEquals(watch.getString(R.string.precall_error_insufficient_balance, 4, 3), sheet.text(R.id.precallError))

        // Each step restores the previous cause and breaks the next, so only one cause applies per
        // click.
        backend.setCoins(CUSTOMER_EMAIL, 500)
        backend.liveKitConfigured = false
        start.performClick()
        waitUntil { sheet.text(R.id.precallError) == watch.getString(R.string.precall_error_livekit) }

        backend.liveKitConfigured = true
        backend.setModelOnline("mod_1", false)
        start.performClick()
        waitUntil { sheet.text(R.id.precallError) == watch.getString(R.string.precall_error_model_unavailable) }
        // All three failed starts reached the server, so each error came back in an answer to a
        // real initiate request.
        assertEquals(3, initiateBodies().size)

        sheet.findViewById<View>(R.id.precallCancelButton).performClick()
        waitUntil { watch.supportFragmentManager.findFragmentByTag("PreCallSheet") == null }
        // Cancel starts no call screen; takeIf ignores any other activity started meanwhile.
        assertNull(shadowOf(watch).nextStartedActivity?.takeIf { it.target() == CallActivity::class.java.name })
    }
}
