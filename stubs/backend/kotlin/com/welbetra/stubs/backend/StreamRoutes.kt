// Stand-in replacement of the app's backend for runs and tests: live streams, stream chat and tips, the gift catalog.
package com.welbetra.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.mockwebserver.MockResponse

private const val MAX_STREAM_CHAT_LENGTH = 500

internal fun StubBackend.handleStreams(req: Req): MockResponse? = when {
    req.matches("GET", "streams") -> listStreams()
    req.matches("GET", "streams", "*") -> joinStream(req)
    req.matches("POST", "streams", "*", "chat") -> streamChat(req)
    req.matches("POST", "streams", "*", "tip") -> streamTip(req)
    req.matches("GET", "gifts") -> listGifts()
    else -> null
}

internal fun streamChatEvent(senderName: String, message: String): JsonObject = buildJsonObject {
    put("type", "stream_chat")
    put("senderName", senderName)
    put("message", message)
}

/** LiveKit URL handed out for calls and streams: there is no LiveKit server here, only this address. */
internal fun StubBackend.liveKitUrl(): String = "$wsBaseUrl/livekit"

internal fun StubBackend.liveStreamModelJson(m: ModelProfile): JsonObject = buildJsonObject {
    put("id", m.id)
    put("slug", m.slug)
    put("displayName", m.displayName)
    put("photoUrl", m.photoUrl)
    putOpt("country", m.country)
    putOpt("flag", flagOf(m.countryCode))
    putOpt("tagline", m.tagline)
}

private fun StubBackend.listStreams(): MockResponse = ok {
    putJsonArray("streams") {
        state.streams.filter { it.status == "live" }.sortedByDescending { it.startedAt }.forEach { s ->
            add(buildJsonObject {
                put("streamId", s.id)
                put("roomName", s.roomName)
                put("startedAt", s.startedAt)
                put("model", liveStreamModelJson(state.model(s.modelId)!!))
            })
        }
    }
}

/** 404 for an unknown stream and for an ended one (with "status":"ended"). */
private fun StubBackend.joinStream(req: Req): MockResponse {
    val stream = state.stream(req.seg(1)) ?: fail(404, "stream_not_found")
    if (stream.status != "live") fail(404, "stream_not_found") { put("status", stream.status) }
    if (!liveKitConfigured) fail(503, "livekit_not_configured")
    return ok {
        put("streamId", stream.id)
        put("roomName", stream.roomName)
        put("livekitUrl", liveKitUrl())
        put("model", liveStreamModelJson(state.model(stream.modelId)!!))
        // The token is a random string mapped to the room in roomTokens, for this backend's own
        // room sockets; it is not a signed JWT such as a real LiveKit server accepts.
        put("token", ("lkv_" + randomToken()).also { roomTokens[it] = stream.roomName })
    }
}

private fun StubBackend.activeStreamOrFail(id: String): LiveStream {
    val stream = state.stream(id) ?: fail(404, "stream_not_found")
    if (stream.status != "live") fail(409, "stream_not_active")
    return stream
}

private fun StubBackend.streamChat(req: Req): MockResponse {
    val customer = authenticate(req)
    val stream = activeStreamOrFail(req.seg(1))
    val message = req.json.requireString("message").trim()
    if (message.length > MAX_STREAM_CHAT_LENGTH) fail(400, "invalid_body")
    val categories = blockedCategories(message)
    if (categories.isNotEmpty()) {
        fail(422, "message_blocked") { putJsonArray("categories") { categories.forEach { add(it) } } }
    }
    val senderName = customer.displayName ?: customer.email.substringBefore('@')
    stream.chat += StreamChatLine(customer.id, senderName, message, nowIso())
    broadcastData(stream.roomName, streamChatEvent(senderName, message))
    return ok {
        put("sent", true)
        put("senderName", senderName)
    }
}

/** Charges the gift's coinCost; idempotent by clientToken. */
private fun StubBackend.streamTip(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val giftId = body.requireString("giftId")
    val clientToken = body.requireString("clientToken")
    state.receipts[customer.id to "tip:$clientToken"]?.let { return tipResponse(it, isReplay = true) }
    val stream = activeStreamOrFail(req.seg(1))
    val gift = state.gift(giftId) ?: fail(404, "gift_not_found")
    if (customer.coinBalance < gift.coinCost) fail(402, "insufficient_balance") { put("balance", customer.coinBalance) }
    customer.coinBalance -= gift.coinCost
    val receipt = Receipt(nextId("gtx"), gift.coinCost, customer.coinBalance, extra = nextId("ldg"))
    state.receipts[customer.id to "tip:$clientToken"] = receipt
    tipReachesRoom(stream, gift)
    return tipResponse(receipt, isReplay = false)
}

/** A tip is published to the stream's room as `stream_tip`, and its progress towards the goal as `stream_goal`. */
internal fun StubBackend.tipReachesRoom(stream: LiveStream, gift: Gift) {
    broadcastData(stream.roomName, buildJsonObject {
        put("type", "stream_tip")
        put("giftId", gift.id)
        put("coinCost", gift.coinCost)
    })
    stream.goalName?.let { goal ->
        stream.goalCurrent += gift.coinCost
        broadcastData(stream.roomName, buildJsonObject {
            put("type", "stream_goal")
            put("name", goal)
            put("current", stream.goalCurrent)
            put("target", stream.goalTarget)
        })
    }
}

private fun tipResponse(r: Receipt, isReplay: Boolean): MockResponse = ok {
    put("giftTransactionId", r.transactionId)
    put("ledgerId", r.extra ?: "")
    put("coinCost", r.coinCost)
    put("newBalance", r.newBalance)
    put("isReplay", isReplay)
}

private fun StubBackend.listGifts(): MockResponse = ok {
    putJsonArray("gifts") {
        state.gifts.sortedBy { it.sortOrder }.forEach { g ->
            add(buildJsonObject {
                put("id", g.id)
                put("slug", g.slug)
                put("name", g.name)
                put("coinCost", g.coinCost)
                put("animationTier", g.animationTier)
                put("sortOrder", g.sortOrder)
                put("imageUrl", "/gifts/${g.slug}.png")
            })
        }
    }
}
