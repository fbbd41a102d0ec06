// Stand-in for the LiveKit Android SDK (WebRTC native libraries and a LiveKit server can't be had here): only the members the app calls.
package io.livekit.android.room

import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.VideoTrack
import java.io.IOException
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.yield
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * A room joined over a WebSocket to the server at the given URL. The server sends JSON frames
 * {"type": "participant_connected" | "participant_disconnected" | "track_subscribed" | "data", ...};
 * "data" carries base64 "payload" bytes, which is also what [LocalParticipant.publishData] sends.
 */
class Room internal constructor() {
    val events = EventListenable(MutableSharedFlow<RoomEvent>(extraBufferCapacity = 256))
    val localParticipant = LocalParticipant(this)
    private var socket: WebSocket? = null

    /**
     * Does nothing here; LiveKit's prepares the renderer's drawing context.
     */
    fun initVideoRenderer(renderer: SurfaceViewRenderer) {}

    /** Joins the room; throws when the server can't be reached or refuses [token]. */
    suspend fun connect(url: String, token: String) {
        // As the SDK's connect suspends before anything happens, collectors launched just before run first.
        yield()
        val opened = CompletableDeferred<Unit>()
        val request = Request.Builder().url("$url?access_token=$token").build()
        socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                opened.complete(Unit)
                emit(RoomEvent.Connected)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val frame = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull() ?: return
                val identity = (frame["identity"] as? JsonPrimitive)?.content.orEmpty()
                when ((frame["type"] as? JsonPrimitive)?.content) {
                    "participant_connected" -> emit(RoomEvent.ParticipantConnected(identity))
                    "participant_disconnected" -> emit(RoomEvent.ParticipantDisconnected(identity))
                    "track_subscribed" -> emit(RoomEvent.TrackSubscribed(VideoTrack(identity)))
                    "data" -> frame["payload"]?.jsonPrimitive?.content?.let {
                        emit(RoomEvent.DataReceived(Base64.getDecoder().decode(it)))
                    }
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                emit(RoomEvent.Disconnected)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // A dropped socket goes straight to Disconnected: unlike LiveKit, this stub never
                // reconnects or emits Reconnecting or Reconnected.
                if (!opened.completeExceptionally(IOException("could not join the room", t))) emit(RoomEvent.Disconnected)
            }
        })
        opened.await()
    }

    fun disconnect() {
        socket?.close(1000, null)
        socket = null
    }

    /** Lets go of what the room holds, which here is only its socket. */
    fun release() = disconnect()

    internal fun send(data: ByteArray) {
        val frame = buildJsonObject {
            put("type", JsonPrimitive("data"))
            put("payload", JsonPrimitive(Base64.getEncoder().encodeToString(data)))
        }
        socket?.send(frame.toString())
    }

    private fun emit(event: RoomEvent) {
        events.flow.tryEmit(event)
    }

    private companion object {
        val client = OkHttpClient()
    }
}
