// Stand-in for the LiveKit Android SDK (WebRTC native libraries and a LiveKit server can't be had here): only the members the app calls.
package io.livekit.android.events

import io.livekit.android.room.track.Track
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What happens in a room, in the order it happens. */
sealed class RoomEvent {
    data object Connected : RoomEvent()
    data object Reconnecting : RoomEvent()
    data object Reconnected : RoomEvent()
    data object Disconnected : RoomEvent()
    /**
     * LiveKit's events also carry the room and participant, but these keep only an identity or
     * payload.
     */
    data class ParticipantConnected(val identity: String) : RoomEvent()
    data class ParticipantDisconnected(val identity: String) : RoomEvent()
    data class TrackSubscribed(val track: Track) : RoomEvent()
    class DataReceived(val data: ByteArray) : RoomEvent()
}

/** Holds a flow of [T] that collectors subscribe to before connecting. */
class EventListenable<T> internal constructor(internal val flow: MutableSharedFlow<T>) {
    val events: SharedFlow<T> get() = flow
}
