/*
 * Robolectric tests of watching a stream. They cover joining the LiveKit room through the stub
 * backend and showing the model's video, the balance and the chat. They also cover how the screen
 * reacts when a viewer or the model leaves, a failed join, and opening the private-call sheet.
 * Room joins are counted from the backend's recorded /livekit requests. That count is how the last
 * test proves that no room is joined while the pre-call sheet is up and that one is joined once
 * the sheet closes.
 */
package com.welbetra.app.streams

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welbetra.app.R
import com.welbetra.app.calls.PreCallSheet
import io.livekit.android.renderer.SurfaceViewRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamWatchTest : StreamTest() {

    @Test
    fun watchingJoinsTheRoomAndShowsTheModelTheBalanceAndTheViewersLinesUntilTheModelLeaves() {
        val a = watch()
        assertEquals("Lena", a.text(R.id.streamHeaderName))
        assertFalse(a.shown(R.id.streamJoiningOverlay))
        // The join shows as a request to /livekit carrying an access token with the lkv_ prefix.
        assertTrue(backend.recordedRequests().any { it.path!!.startsWith("/livekit?access_token=lkv_") })
        // Once the model's video is attached, the remote renderer's track name is the model's id.
        waitUntil { a.view<SurfaceViewRenderer>(R.id.streamRemoteRenderer).track?.name == "mod_1" }
        waitUntil { a.shown(R.id.streamCoinChip) }
        assertEquals("500", a.text(R.id.streamCoinBalance))

        backend.viewerChats("str_1", "Bob", "hello there")
        backend.viewerChats("str_1", "Lena", "welcome")
        waitUntil { a.tape().size == 2 }
        val host = a.getString(R.string.stream_chat_host_badge)
        // Lena's line, as the host's, gets the badge with spaces around it; Bob's line has none.
        assertEquals(listOf("Bob hello there", " $host  Lena welcome"), a.tape())

        // Another viewer leaving ends nothing; the next line still comes in.
        backend.viewerLeaves("str_1", "usr_bob")
        backend.viewerChats("str_1", "Bob", "bye")
        waitUntil { a.tape().size == 3 }
        assertFalse(a.shown(R.id.streamEndedOverlay))

        backend.endStream("str_1")
        waitUntil { a.shown(R.id.streamEndedOverlay) }
    }

    @Test
    fun aStreamThatIsOverOrCannotBeReachedSaysSo() {
        val ended = watch("str_3", connected = false)
        // str_3 shows the ended overlay, and no /livekit request is made for it.
        waitUntil { ended.shown(R.id.streamEndedOverlay) }
        assertFalse(backend.recordedRequests().any { it.path!!.startsWith("/livekit") })

        // With LiveKit unconfigured on the backend, joining str_2 shows the LiveKit join error and
        // a back button instead of the ended overlay.
        backend.liveKitConfigured = false
        val down = watch("str_2", connected = false)
        waitUntil { down.shown(R.id.streamJoinError) }
        assertEquals(down.getString(R.string.stream_join_error_livekit), down.text(R.id.streamJoinError))
        assertTrue(down.shown(R.id.streamJoinBackButton))
        assertFalse(down.shown(R.id.streamEndedOverlay))
    }

    @Test
    fun privateCallOpensThePreCallSheetForTheModelFromTheStream() {
        val a = watch()
        a.view<android.view.View>(R.id.streamPrivateCallButton).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("PreCallSheet")?.view != null }
        val sheet = a.supportFragmentManager.findFragmentByTag("PreCallSheet") as DialogFragment
        assertTrue(sheet is PreCallSheet)
        assertTrue(sheet.dialog!!.isShowing)
        assertEquals("Lena", sheet.requireView().findViewById<TextView>(R.id.precallName).text.toString())
        assertEquals("mod_1", sheet.requireArguments().getString("model_id"))
        assertEquals("str_1", sheet.requireArguments().getString("from_stream_id"))

        // The stream is dropped while the sheet is up: it does not end, and a state emission then
        // joins no new room.
        waitUntil { a.text(R.id.streamStateLabel) == a.getString(R.string.call_state_disconnected) }
        // render is called directly with the current state to replay an emission, and the join
        // count stays at 1.
        a.render(a.viewModel.state.value)
        assertFalse(a.shown(R.id.streamEndedOverlay))
        assertEquals(1, roomJoins())

        // Once the sheet is gone, the next emission joins the room again.
        sheet.dismiss()
        waitUntil { a.supportFragmentManager.findFragmentByTag("PreCallSheet") == null }
        // The same replayed state, with the sheet gone, produces a second /livekit request and the
        // connected label.
        a.render(a.viewModel.state.value)
        waitUntil { a.text(R.id.streamStateLabel) == a.getString(R.string.call_state_connected) }
        assertEquals(2, roomJoins())
        assertFalse(a.shown(R.id.streamEndedOverlay))
    }

    /**
     * Every /livekit request counts as one room join.
     */
    private fun roomJoins() = backend.recordedRequests().count { it.path!!.startsWith("/livekit") }
}
