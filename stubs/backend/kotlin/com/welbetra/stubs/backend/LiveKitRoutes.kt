// Stand-in replacement of the app's backend for runs and tests: the rooms of calls and streams (no media; who is there, and data messages).
package com.welbetra.stubs.backend

import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/**
 * `GET /livekit?access_token=…` (the livekitUrl handed out): a WebSocket into the room that the token
 * was issued for. Frames are JSON: {"type":"participant_connected"|"participant_disconnected"|
 * "track_subscribed","identity"} and {"type":"data","payload":<base64>} both ways.
 */
internal fun StubBackend.handleLiveKit(req: Req): MockResponse? {
    // LiveKit's own signaling sends protobuf messages over this socket. This stub speaks only the
    // JSON frames described above and carries no media.
    if (!req.matches("GET", "livekit")) return null
    val token = req.query("access_token") ?: fail(401, "unauthorized")
    // The room is found by looking up the raw token in roomTokens or among the calls' user tokens.
    // A LiveKit server instead verifies the access token as a JWT signed with its API secret and
    // takes the room from the grant inside it.
    val room = roomTokens[token] ?: state.calls.firstOrNull { it.userToken == token }?.roomName ?: fail(401, "unauthorized")
    return MockResponse().withWebSocketUpgrade(RoomListener(this, room))
}

/** The model is in a room while its call is active or its stream is live. */
private fun StubBackend.modelInRoom(room: String): String? {
    state.calls.firstOrNull { it.roomName == room && it.status == "active" }?.let { return it.modelId }
    return state.streams.firstOrNull { it.roomName == room && it.status == "live" }?.modelId
}

/** The model joins [room] with its video, as every socket there sees it. */
internal fun StubBackend.modelJoins(room: String, modelId: String) {
    roomSockets[room]?.forEach { announceModel(it, modelId) }
}

internal fun StubBackend.participantLeaves(room: String, identity: String) {
    broadcastFrame(room, buildJsonObject {
        put("type", "participant_disconnected")
        put("identity", identity)
    })
}

/** Sends [message] as a data message to everyone in [room]. */
internal fun StubBackend.broadcastData(room: String, message: JsonObject) {
    broadcastFrame(room, buildJsonObject {
        put("type", "data")
        put("payload", Base64.getEncoder().encodeToString(message.toString().toByteArray()))
    })
}

private fun StubBackend.broadcastFrame(room: String, frame: JsonObject) {
    roomSockets[room]?.forEach { runCatching { it.send(frame.toString()) } }
}

private fun announceModel(socket: WebSocket, modelId: String) {
    socket.send(buildJsonObject { put("type", "participant_connected"); put("identity", modelId) }.toString())
    socket.send(buildJsonObject { put("type", "track_subscribed"); put("identity", modelId) }.toString())
}

private class RoomListener(private val backend: StubBackend, private val room: String) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        synchronized(backend.lock) {
            backend.roomSockets.getOrPut(room) { mutableListOf() } += webSocket
            backend.modelInRoom(room)?.let { announceModel(webSocket, it) }
        }
    }

    /** Data the app publishes is kept (as text) for the room and passed on to the others there. */
    override fun onMessage(webSocket: WebSocket, text: String) {
        val frame = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull() ?: return
        if (frame["type"]?.jsonPrimitive?.content != "data") return
        synchronized(backend.lock) {
            val payload = frame["payload"]?.jsonPrimitive?.content ?: return
            backend.roomData.getOrPut(room) { mutableListOf() } += String(Base64.getDecoder().decode(payload))
            backend.roomSockets[room]?.filter { it !== webSocket }?.forEach { runCatching { it.send(text) } }
        }
    }

    /** Answers the app's close, as a server does, so its side of the socket ends now. */
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        forget(webSocket)
        runCatching { webSocket.close(1000, null) }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)

    private fun forget(webSocket: WebSocket) {
        synchronized(backend.lock) { backend.roomSockets[room]?.remove(webSocket) }
    }
}
