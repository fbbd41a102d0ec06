/*
 * Connects the call screen to a LiveKit room and routes room events to the view and the view
 * model. A coroutine collecting room events is launched in the given scope before the suspending
 * connect starts. Remote video is drawn into the remote renderer. Data messages are checked for
 * gift events and also passed to chat handling. A departing participant triggers the hand-off to
 * the summary. A failed connect logs, shows a toast and hangs up.
 */
package com.welbetra.app.calls

import android.util.Log
import android.widget.Toast
import com.welbetra.app.R
import com.welbetra.app.net.parseCallGiftEvent
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Subscribes LiveKit room events and connects the room with local capture settings.
 */
internal suspend fun CallActivity.connectRoom(scope: CoroutineScope, newRoom: Room) {
    // This collector lives as long as the scope does; connectRoom itself returns once the connect
    // block finishes.
    scope.launch {
        newRoom.events.events.collect { event ->
            when (event) {
                is RoomEvent.TrackSubscribed -> {
                    val track = event.track
                    // Non-video tracks still count as the remote side joining, but nothing is
                    // rendered for them.
                    if (track is VideoTrack) {
                        track.addRenderer(binding.callRemoteRenderer)
                    }
                    viewModel.onRemoteParticipantJoined()
                }
                is RoomEvent.ParticipantConnected -> viewModel.onRemoteParticipantJoined()
                is RoomEvent.Connected ->
                    renderConnectionLabel(R.string.call_state_connected)
                is RoomEvent.Reconnecting ->
                    renderConnectionLabel(R.string.call_state_reconnecting)
                is RoomEvent.Reconnected ->
                    renderConnectionLabel(R.string.call_state_connected)
                is RoomEvent.Disconnected -> {
                    // Only the connection label is updated here.
                    renderConnectionLabel(R.string.call_state_disconnected)
                }
                is RoomEvent.ParticipantDisconnected -> {
                    // The other side left; hand off to the summary screen.
                    handOffToSummary()
                }
                is RoomEvent.DataReceived -> {
                    val gift = parseCallGiftEvent(event.data)
                    if (gift != null) {
                        viewModel.onInboundGift(gift.giftId, gift.coinCost, modelDisplayName)
                        showInboundGiftPopup(gift)
                    }
                    // Every payload reaches chat handling, including one already shown as a gift.
                    handleCallChatPayload(event.data)
                }
                else -> Unit
            }
        }
    }
    try {
        newRoom.connect(liveKitUrl, userToken)
        val localParticipant = newRoom.localParticipant
        localParticipant.setMicrophoneEnabled(micEnabled)
        // The camera is always turned on, while the microphone follows micEnabled.
        localParticipant.setCameraEnabled(true)
        attachLocalPreview(localParticipant)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that leaving the scope is not treated as a connect failure
        // with a toast and hang-up.
        throw e
    } catch (e: Exception) {
        Log.e("CallActivity", "Failed to connect to LiveKit room $roomName", e)
        Toast.makeText(this, R.string.call_connect_failed, Toast.LENGTH_LONG).show()
        hangUp()
    }
}
