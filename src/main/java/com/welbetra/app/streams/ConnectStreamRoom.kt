/*
 * Joins a LiveKit stream room as a viewer and turns its events into screen updates. One coroutine
 * listens to room events: it attaches remote video, updates the connection label, ends the stream
 * when the model leaves or this screen's room disconnects, and sends data packets to the chat,
 * gift and goal handlers. The connect call runs after that listener is started.
 */
package com.welbetra.app.streams

import android.util.Log
import com.welbetra.app.R
import com.welbetra.app.net.StreamJoinResponse
import com.welbetra.app.net.parseStreamChatEvent
import com.welbetra.app.net.parseStreamGoalEvent
import com.welbetra.app.net.parseStreamTipEvent
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.VideoTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal suspend fun StreamWatchActivity.connectStreamRoom(scope: CoroutineScope, room: Room, join: StreamJoinResponse) {
    // UNDISPATCHED runs this coroutine at once until it suspends inside collect, so the event
    // subscription is in place before connect below is called.
    scope.launch(start = CoroutineStart.UNDISPATCHED) {
        room.events.events.collect { event ->
            when (event) {
                is RoomEvent.TrackSubscribed -> {
                    val track = event.track
                    // Only video tracks are attached to the renderer. Other track kinds are
                    // ignored.
                    if (track is VideoTrack) {
                        track.addRenderer(binding.streamRemoteRenderer)
                    }
                }
                is RoomEvent.Connected -> renderConnectionLabel(R.string.call_state_connected)
                is RoomEvent.Reconnecting -> renderConnectionLabel(R.string.call_state_reconnecting)
                is RoomEvent.Reconnected -> renderConnectionLabel(R.string.call_state_connected)
                is RoomEvent.Disconnected -> {
                    renderConnectionLabel(R.string.call_state_disconnected)
                    // A room this screen dropped itself (for the private-call sheet) ends nothing.
                    if (room === this@connectStreamRoom.room) viewModel.onRoomEnded()
                }
                is RoomEvent.ParticipantDisconnected -> {
                    // Only the model leaving ends the stream; other viewers come and go.
                    if (event.identity == join.model.id) viewModel.onRoomEnded()
                }
                is RoomEvent.DataReceived -> {
                    // The same packet bytes are passed to all three parsers, and every parser that
                    // returns non-null is handled, so one packet can reach more than one handler.
                    parseStreamChatEvent(event.data)?.let { chatEvent ->
                        runOnUiThread {
                            // Events can arrive while the screen is closing, so posted work is
                            // dropped once the activity is finishing or destroyed.
                            if (isFinishing || isDestroyed) return@runOnUiThread
                            val senderTrim = chatEvent.senderName.trim()
                            // A message counts as the host's when its trimmed sender equals the
                            // trimmed model display name, ignoring case. For example, " Ana "
                            // matches "ana". A blank name on either side never matches.
                            val isModel =
                                senderTrim.isNotEmpty() &&
                                    modelDisplayName.isNotBlank() &&
                                    senderTrim.equals(modelDisplayName.trim(), ignoreCase = true)
                            viewModel.onInboundChat(
                                senderName = chatEvent.senderName.ifBlank {
                                    getString(R.string.stream_chat_guest_fallback)
                                },
                                message = chatEvent.message,
                                isHost = isModel,
                            )
                        }
                    }
                    parseStreamTipEvent(event.data)?.let { tip ->
                        runOnUiThread {
                            if (isFinishing || isDestroyed) return@runOnUiThread
                            // When the view model suppresses this gift id, neither the overlay nor
                            // the chat entry is shown.
                            if (viewModel.shouldSuppressInboundGift(tip.giftId)) return@runOnUiThread
                            triggerGiftOverlay(tip.giftId, tip.coinCost)
                            // Tip events carry no sender, so the guest fallback name is used.
                            appendGiftEvent(
                                senderName = getString(R.string.stream_chat_guest_fallback),
                                giftId = tip.giftId,
                                coinCost = tip.coinCost,
                            )
                        }
                    }
                    parseStreamGoalEvent(event.data)?.let { goal ->
                        if (goalLatch.onUpdate(target = goal.target, current = goal.current)) {
                            runOnUiThread {
                                if (isFinishing || isDestroyed) return@runOnUiThread
                                triggerGoalCelebration(goal.name)
                            }
                        }
                    }
                }
                else -> Unit
            }
        }
    }

    try {
        // Connect suspends until the join finishes. Only after that are the local microphone and
        // camera switched off.
        room.connect(join.livekitUrl, join.token)
        room.localParticipant.setMicrophoneEnabled(false)
        room.localParticipant.setCameraEnabled(false)
    } catch (e: Exception) {
        Log.e("StreamWatchActivity", "Failed to connect to LiveKit stream room ${join.roomName}", e)
        // Any failure while connecting or muting is logged and handled the same way as the room
        // ending.
        viewModel.onRoomEnded()
    }
}
