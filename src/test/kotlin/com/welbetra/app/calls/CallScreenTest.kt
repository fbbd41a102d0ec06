/*
 * Exercises the in-call screen against the test backend and its LiveKit room: ringing until the
 * model accepts, the local controls, in-call chat, gifts, the per-minute meter and each way a call
 * ends. openCall initiates a call through the repository, launches the screen with the response,
 * and records callId and userToken. giftRequests, meterOpened and the backend queries then use
 * those two values. openActiveCall builds on openCall: it waits until the screen is connected and
 * metered before accepting, so the charge on pick-up can be observed. Balances start at 500 coins
 * and drop by 4 each minute.
 */
package com.welbetra.app.calls

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.rows
import com.welbetra.app.snackbars
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.text
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalVideoTrack
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallScreenTest : StubTest() {

    /**
     * Set by openCall; every helper or backend query keyed on the call has to run after it.
     */
    private lateinit var callId: String
    private lateinit var userToken: String


    /** Initiates a call with Lena as the launcher does, and opens its screen. */
    private fun openCall(): CallActivity {
        signIn()
        val resp = runBlocking { AuthGraph.callRepository.initiate("mod_1") }
        callId = resp.callId
        userToken = resp.userToken
        val intent = CallActivity.buildIntent(
            RuntimeEnvironment.getApplication(), resp.callId, resp.roomName, resp.userToken, resp.livekitUrl,
            "Lena", "/media/models/lena.png", 4.0, resp.ratePerMin,
        )
        return launch<CallActivity>(intent).get()
    }

    /** Lets what is on its way arrive. */
    private fun settle() {
        // The real-time sleep lets work on background threads finish, and the always-true wait
        // then gives the main thread a pass. Checks that something did not happen therefore come
        // after anything already in flight.
        Thread.sleep(300)
        waitUntil { true }
    }

    private fun CallActivity.connected() = text(R.id.callStateLabel) == getString(R.string.call_state_connected)

    /** Opens the call with the model already in it. */
    private fun openActiveCall(): CallActivity {
        val call = openCall()
        // The balance at start is shown and the meter's socket is open, so the minute billed on
        // pick-up is what the screen shows next.
        waitUntil {
            call.connected() && call.text(R.id.callCoinBalance) == "500" &&
                synchronized(backend.lock) { backend.meterSockets[callId].orEmpty().isNotEmpty() }
        }
        backend.acceptCall(callId)
        waitUntil { call.view<View>(R.id.callPendingOverlay).visibility == View.GONE }
        return call
    }

    @Test
    fun ringsUntilTheModelJoinsThenShowsHerVideoTheTimerAndCoins() {
        val call = openCall()
        assertEquals(View.VISIBLE, call.view<View>(R.id.callPendingOverlay).visibility)
        assertEquals("Lena", call.text(R.id.callPendingName))
        // The avatar is fetched asynchronously; once its bitmap is set, the initial-letter
        // placeholder must be hidden.
        waitUntil { call.view<ImageView>(R.id.callPendingAvatar).drawable is BitmapDrawable }
        assertEquals(View.GONE, call.view<View>(R.id.callPendingAvatarInitial).visibility)
        assertEquals(call.getString(R.string.call_rate_per_min, 4), call.text(R.id.callRateLabel))
        waitUntil { call.connected() }
        // The room was joined with the call's token; the camera shows in the preview.
        assertEquals("camera", call.view<SurfaceViewRenderer>(R.id.callLocalRenderer).track?.name)
        // The screen joins the room with the token from initiate, sent as the access_token query
        // parameter.
        assertTrue(backend.recordedRequests().any { it.path == "/livekit?access_token=$userToken" })
        waitUntil { call.text(R.id.callCoinBalance) == "500" }
        // Before acceptance nothing more may change: after settling, the overlay still shows and
        // no remote track is attached.
        settle()
        assertEquals(View.VISIBLE, call.view<View>(R.id.callPendingOverlay).visibility)
        assertNull(call.view<SurfaceViewRenderer>(R.id.callRemoteRenderer).track)

        backend.acceptCall(callId)
        waitUntil { call.view<View>(R.id.callPendingOverlay).visibility == View.GONE }
        assertEquals("mod_1", call.view<SurfaceViewRenderer>(R.id.callRemoteRenderer).track?.name)
        // The pattern accepts 00:00 through 00:09, so the timer must have started at pick-up and
        // still be within its first ten seconds.
        waitUntil { call.text(R.id.callDurationLabel).matches(Regex("00:0[0-9]")) }
        // The first minute is billed as she picks up; the meter's tick shows the balance left.
        waitUntil { call.text(R.id.callCoinBalance) == "496" }
    }

    @Test
    fun micButtonTurnsTheMicrophoneOffAndOn() {
        val call = openActiveCall()
        val mic = call.view<ImageView>(R.id.callMicButton)
        mic.performClick()
        // The icon is checked by the resource it was created from, so each click must set a
        // drawable from the other resource.
        assertEquals(R.drawable.ic_mic_off_call, shadowOf(mic.drawable).createdFromResId)
        mic.performClick()
        assertEquals(R.drawable.ic_mic_on_call, shadowOf(mic.drawable).createdFromResId)
    }

    @Test
    fun cameraFlipSwitchesBetweenTheFrontAndBackCameras() {
        // The camera already runs while the call is ringing, so flipping is tested without
        // accepting.
        val call = openCall()
        val preview = call.view<SurfaceViewRenderer>(R.id.callLocalRenderer)
        waitUntil { preview.track != null }
        val camera = preview.track as LocalVideoTrack
        assertEquals(CameraPosition.FRONT, camera.options.position)
        call.view<View>(R.id.callCameraFlipButton).performClick()
        // The same track object is kept; each flip changes its options' position in place, and a
        // second flip returns it to the front.
        assertEquals(CameraPosition.BACK, camera.options.position)
        call.view<View>(R.id.callCameraFlipButton).performClick()
        assertEquals(CameraPosition.FRONT, camera.options.position)
    }

    @Test
    fun chatLinesGoToTheRoomAndHerLinesShow() {
        val call = openActiveCall()
        call.view<View>(R.id.callChatButton).performClick()
        assertEquals(View.VISIBLE, call.view<View>(R.id.callChatOverlay).visibility)
        call.view<EditText>(R.id.callChatInput).setText("  Hi Lena ")
        call.view<View>(R.id.callChatSend).performClick()
        waitUntil { backend.callRoomData(callId).isNotEmpty() }
        // The surrounding spaces are trimmed before sending, and the line goes out as room data in
        // a call_chat JSON message; the input is then cleared.
        assertEquals(listOf("""{"type":"call_chat","body":"Hi Lena"}"""), backend.callRoomData(callId))
        assertEquals("", call.text(R.id.callChatInput))

        backend.modelSaysInCall(callId, "Hello Alice!")
        val list = call.view<RecyclerView>(R.id.callChatMessages)
        // Two rows are expected, the line sent and the reply; the customer's own line carries the
        // self label instead of a name.
        waitUntil { list.adapter!!.itemCount == 2 }
        val rows = list.rows()
        assertEquals(call.getString(R.string.call_chat_self_label), rows[0].text(R.id.callChatRowLabel))
        assertEquals("Hi Lena", rows[0].text(R.id.callChatRowBody))
        assertEquals("Lena", rows[1].text(R.id.callChatRowLabel))
        assertEquals("Hello Alice!", rows[1].text(R.id.callChatRowBody))
    }

    /**
     * Keeps only POSTs to this call's gift endpoint, so a test can assert that exactly one was
     * made.
     */
    private fun giftRequests() = backend.recordedRequests().filter { it.method == "POST" && it.path == "/calls/$callId/gift" }

    /** Opens the gift picker and taps the gift at [position] (Rose 5, Heart 10, Champagne 50, Diamond 200). */
    private fun CallActivity.pickGift(position: Int, name: String) {
        view<View>(R.id.callGiftButton).performClick()
        // The sheet's view exists only after its fragment transaction runs, so both the fragment
        // and its view are awaited before the grid is read.
        waitUntil { supportFragmentManager.findFragmentByTag(GiftPickerSheet.TAG)?.view != null }
        val sheet = supportFragmentManager.findFragmentByTag(GiftPickerSheet.TAG)!!
        val grid = sheet.requireView().findViewById<RecyclerView>(R.id.giftPickerGrid)
        // The grid fills once the gift catalog loads; four items match the positions listed above.
        waitUntil { (grid.adapter?.itemCount ?: 0) == 4 }
        val card = grid.rows()[position]
        // Checking the name first makes a change in catalog order fail here instead of sending the
        // wrong gift.
        assertEquals(name, card.text(R.id.giftCardName))
        card.performClick()
    }

    @Test
    fun aGiftFromThePickerIsPaidAndShownAndTooFewCoinsAreSaid() {
        val call = openActiveCall()
        // Waiting for the pick-up charge first keeps it from landing after the gift and skewing
        // the balance checks.
        waitUntil { call.text(R.id.callCoinBalance) == "496" }
        call.pickGift(0, "Rose")
        waitUntil { call.getString(R.string.gift_send_success) in call.snackbars() }
        // The body is read from a clone so the recorded request keeps its bytes; single() also
        // fails if the tap sent no request or more than one.
        val sent = Json.parseToJsonElement(giftRequests().single().body.clone().readUtf8()).jsonObject
        assertEquals("gift_rose", sent["giftId"]!!.jsonPrimitive.content)
        // A Rose costs 5, so 496 - 5 = 491, both on the backend and on screen; the sheet is
        // dismissed after a successful send.
        assertEquals(491, backend.coins(CUSTOMER_EMAIL))
        assertEquals("491", call.text(R.id.callCoinBalance))
        assertEquals(call.getString(R.string.call_gift_line_self, "Rose"), call.text(R.id.callGiftLineText))
        assertNull(call.supportFragmentManager.findFragmentByTag(GiftPickerSheet.TAG))

        backend.setCoins(CUSTOMER_EMAIL, 30)
        call.pickGift(3, "Diamond")
        waitUntil { call.getString(R.string.gift_send_insufficient) in call.snackbars() }
        // A Diamond costs 200 against a balance of 30, so the backend refuses it. The screen shows
        // the backend's 30, and the gift line still names the last gift that went through.
        assertEquals(30, backend.coins(CUSTOMER_EMAIL))
        assertEquals("30", call.text(R.id.callCoinBalance))
        assertEquals(call.getString(R.string.call_gift_line_self, "Rose"), call.text(R.id.callGiftLineText))
    }

    @Test
    fun herGiftIsShownOnce() {
        val call = openActiveCall()
        // The screen's gift map must already hold gift_heart before the model sends it, so the
        // incoming id has a slug to resolve.
        waitUntil { call.text(R.id.callCoinBalance) == "496" && "gift_heart" in call.giftIdToSlug }
        backend.modelSendsGiftInCall(callId, "gift_heart")
        waitUntil { call.view<View>(R.id.callGiftLine).visibility == View.VISIBLE }
        assertEquals(call.getString(R.string.call_gift_line_peer, "Lena", "Heart"), call.text(R.id.callGiftLineText))
        // The overlay plays it with its image, once.
        waitUntil { imageLoads("/gifts/heart.png") > 0 }
        settle()
        // After settling, the image has still been fetched only once, so the gift animation did
        // not replay.
        assertEquals(1, imageLoads("/gifts/heart.png"))
        // Neither a chat line nor a charge.
        assertEquals(0, call.view<RecyclerView>(R.id.callChatMessages).adapter!!.itemCount)
        // The balance stays at the 496 left after pick-up, because a received gift costs the
        // customer nothing.
        assertEquals(496, backend.coins(CUSTOMER_EMAIL))
    }

    private fun imageLoads(path: String) = backend.recordedRequests().count { it.method == "GET" && it.path == path }

    @Test
    fun theMeterShowsTheBalanceLeftAndEndsTheCallWhenCoinsRunOut() {
        // Set before the call opens, so the meter's ticks come 700 ms apart.
        backend.meterTickMillis = 700
        signIn()
        backend.setCoins(CUSTOMER_EMAIL, 14)
        val call = openCall()
        waitUntil { call.connected() && call.text(R.id.callCoinBalance) == "14" }
        backend.acceptCall(callId)
        // Starts with the balance before acceptance; each poll appends the label only when it
        // differs from the last value seen, so repeated reads add no duplicates.
        val seen = mutableListOf("14")
        var summary: Intent? = null
        waitUntil {
            call.text(R.id.callCoinBalance).let { if (seen.last() != it) seen += it }
            summary = shadowOf(call).nextStartedActivity
            summary != null
        }
        // A minute at 4 coins a tick, until less than a minute is left.
        assertEquals(listOf("14", "10", "6", "2"), seen)
        assertEquals(CallSummaryActivity::class.java.name, summary!!.target())
        assertEquals(callId, summary!!.getStringExtra(CallSummaryActivity.EXTRA_CALL_ID))
        assertTrue(call.isFinishing)
        assertEquals("ended", backend.callStatus(callId))
    }

    private fun meterOpened() = backend.recordedRequests().any { it.path == "/calls/$callId/meter" }

    @Test
    fun hangingUpOrCancellingEndsTheCallAndOpensTheSummary() {
        val ringing = openCall()
        // Cancel is tapped only after the meter socket has been requested, so the call being ended
        // is already metered.
        waitUntil { ringing.connected() && meterOpened() }
        ringing.view<View>(R.id.callPendingCancel).performClick()
        assertEquals(callId, nextStarted(ringing).getStringExtra(CallSummaryActivity.EXTRA_CALL_ID))
        assertTrue(ringing.isFinishing)
        waitUntil { backend.callStatus(callId) == "ended" }

        // This second call in the same test replaces callId, so the checks that follow refer to
        // this call.
        val call = openActiveCall()
        waitUntil { meterOpened() }
        call.view<View>(R.id.callEndButton).performClick()
        val summary = nextStarted(call)
        assertEquals(CallSummaryActivity::class.java.name, summary.target())
        assertEquals(callId, summary.getStringExtra(CallSummaryActivity.EXTRA_CALL_ID))
        waitUntil { backend.callStatus(callId) == "ended" }
    }

    @Test
    fun onlyARoomThatCantBeJoinedSaysTheCallCouldNotConnect() {
        // Only the room join fails. The 503 on the LiveKit path makes the screen report the
        // failure with a toast and move on to the summary.
        backend.failNext("GET", "/livekit", 503, "unavailable")
        val failed = openCall()
        val summary = nextStarted(failed)
        assertEquals(CallSummaryActivity::class.java.name, summary.target())
        assertEquals(failed.getString(R.string.call_connect_failed), ShadowToast.getTextOfLatestToast())
        waitUntil { backend.callStatus(callId) == "ended" }
        // Closing the screens and resetting toasts keeps the first scenario's toast out of the
        // null check below.
        closeOpenedScreens()
        ShadowToast.reset()

        // Cancelled and gone while still joining: no failure to report.
        backend.delayNext("GET", "/livekit", 1500)
        val cancelled = openCall()
        assertEquals(cancelled.getString(R.string.call_state_connecting), cancelled.text(R.id.callStateLabel))
        cancelled.view<View>(R.id.callPendingCancel).performClick()
        closeOpenedScreens()
        waitUntil { backend.callStatus(callId) == "ended" }
        // A join abandoned by cancelling is not reported as a failure, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
