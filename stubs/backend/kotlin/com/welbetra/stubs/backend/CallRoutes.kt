// Stand-in replacement of the app's backend for runs and tests: paid calls, call gifts and the call meter WebSocket.
package com.welbetra.stubs.backend

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** Close code the app reads as "call ended". */
private const val CLOSE_CALL_ENDED = 4410
/** A call the model doesn't pick up within this time fails with endReason "no_answer". */
internal const val RING_TIMEOUT_MILLIS = 45_000L
/** Under this many minutes of balance left, the meter sends `low_balance`. */
private const val LOW_BALANCE_MINUTES = 3

internal fun StubBackend.handleCalls(req: Req): MockResponse? = when {
    req.matches("POST", "calls", "initiate") -> initiateCall(req)
    req.matches("GET", "calls", "*", "meter") -> openMeter(req)
    req.matches("GET", "calls", "*") -> ok(callSummaryJson(ownCallOrFail(req, authenticate(req))))
    req.matches("POST", "calls", "*", "gift") -> sendCallGift(req)
    else -> null
}

private fun Call.isOpen() = status == "pending" || status == "active"

/** 404 call_not_found for an unknown call, 403 forbidden for another customer's call. */
private fun StubBackend.ownCallOrFail(req: Req, customer: Customer): Call {
    val call = state.calls.firstOrNull { it.id == req.seg(1) } ?: fail(404, "call_not_found")
    if (call.customerId != customer.id) fail(403, "forbidden")
    return call
}

/**
 * 402 insufficient_balance (balance, required = one minute at the model's rate), 403 blocked /
 * model_unavailable (offline), 404 model_not_found, 409 user_already_in_call / model_already_in_call,
 * 503 livekit_not_configured. The call starts "pending" unless [StubBackend.autoAcceptCalls].
 */
private fun StubBackend.initiateCall(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val model = state.model(body.requireString("modelId")) ?: fail(404, "model_not_found")
    val fromStreamId = body.str("fromStreamId")
    if (state.blockBetween(customer.id, model.id) != null) fail(403, "blocked")
    if (!model.online) fail(403, "model_unavailable")
    if (state.calls.any { it.customerId == customer.id && it.isOpen() }) fail(409, "user_already_in_call")
    if (state.calls.any { it.modelId == model.id && it.isOpen() }) fail(409, "model_already_in_call")
    if (!liveKitConfigured) fail(503, "livekit_not_configured")
    if (customer.coinBalance < model.rate) {
        fail(402, "insufficient_balance") {
            put("balance", customer.coinBalance)
            put("required", model.rate)
        }
    }
    val id = nextId("call")
    // The userToken is a random "lkc_" string, not the signed JWT access token that a LiveKit
    // server requires before a client can join a room.
    val call = Call(id, customer.id, model.id, "call-$id", "lkc_" + randomToken(), model.rate, fromStreamId, nowIso())
    state.calls += call
    if (autoAcceptCalls) {
        activateCall(call)
    } else {
        meterTimers["ring:$id"] = scheduler.schedule({
            synchronized(lock) { if (call.status == "pending") endCall(call, "no_answer", failed = true) }
        }, RING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
    }
    return ok {
        put("callId", call.id)
        put("roomName", call.roomName)
        put("userToken", call.userToken)
        put("livekitUrl", liveKitUrl())
        put("ratePerMin", call.ratePerMin)
        put("status", call.status)
    }
}

private fun StubBackend.callSummaryJson(call: Call): JsonObject = buildJsonObject {
    val model = state.model(call.modelId)!!
    val customer = state.customerById(call.customerId)
    val start = call.startedAtMillis
    put("callId", call.id)
    put("status", call.status)
    put("modelId", model.id)
    put("modelDisplayName", model.displayName)
    putOpt("startedAt", start?.let { isoOf(it) })
    putOpt("endedAt", call.endedAtMillis?.let { isoOf(it) })
    val durationMillis = if (start == null) 0L else (call.endedAtMillis ?: System.currentTimeMillis()) - start
    put("durationSeconds", (durationMillis / 1000).toInt())
    put("totalCoinsDebited", call.coinsDebited)
    putOpt("endReason", call.endReason)
    putOpt("customerDisplayName", customer?.displayName)
    put("modelPhotoUrl", model.photoUrl)
    put("ratePerMin", call.ratePerMin)
}

/** Charges the gift (counted in the call's totalCoinsDebited); 409 call_not_active with the status unless active. */
private fun StubBackend.sendCallGift(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val giftId = body.requireString("giftId")
    val clientToken = body.requireString("clientToken")
    state.receipts[customer.id to "gift:$clientToken"]?.let { return giftResponse(it, isReplay = true) }
    val call = ownCallOrFail(req, customer)
    val gift = state.gift(giftId) ?: fail(404, "gift_not_found")
    if (call.status != "active") fail(409, "call_not_active") { put("status", call.status) }
    if (customer.coinBalance < gift.coinCost) fail(402, "insufficient_balance") { put("balance", customer.coinBalance) }
    customer.coinBalance -= gift.coinCost
    call.coinsDebited += gift.coinCost
    val receipt = Receipt(nextId("gtx"), gift.coinCost, customer.coinBalance)
    state.receipts[customer.id to "gift:$clientToken"] = receipt
    return giftResponse(receipt, isReplay = false)
}

private fun giftResponse(r: Receipt, isReplay: Boolean): MockResponse = ok {
    put("giftTransactionId", r.transactionId)
    put("coinCost", r.coinCost)
    put("newBalance", r.newBalance)
    put("isReplay", isReplay)
}

/** The model picks up: the first minute is billed now, then one per [StubBackend.meterTickMillis]. */
internal fun StubBackend.activateCall(call: Call) {
    if (call.status != "pending") return
    meterTimers.remove("ring:${call.id}")?.cancel(false)
    call.status = "active"
    call.startedAtMillis = System.currentTimeMillis()
    modelJoins(call.roomName, call.modelId)
    meterTick(call)
    if (call.status != "active") return
    val period = meterTickMillis
    meterTimers["meter:${call.id}"] = scheduler.scheduleAtFixedRate({
        synchronized(lock) { meterTick(call) }
    }, period, period, TimeUnit.MILLISECONDS)
}

/**
 * Bills one minute and sends `tick`; then `warning` when the balance won't cover the next minute,
 * or `low_balance` when it covers fewer than three. A minute the balance can't pay ends the call
 * with reason "insufficient_balance".
 */
internal fun StubBackend.meterTick(call: Call) {
    if (call.status != "active") return
    val customer = state.customerById(call.customerId) ?: return
    if (customer.coinBalance < call.ratePerMin) {
        endCall(call, "insufficient_balance")
        return
    }
    customer.coinBalance -= call.ratePerMin
    call.coinsDebited += call.ratePerMin
    call.ticks += 1
    val elapsedSec = ((System.currentTimeMillis() - call.startedAtMillis!!) / 1000).toInt()
    val periodSec = (meterTickMillis / 1000).toInt()
    sendToMeters(call, buildJsonObject {
        put("type", "tick")
        put("balance", customer.coinBalance)
        put("tickNumber", call.ticks)
        put("elapsedSec", elapsedSec)
    })
    when {
        customer.coinBalance < call.ratePerMin -> sendToMeters(call, buildJsonObject {
            put("type", "warning")
            put("balance", customer.coinBalance)
            put("secondsRemaining", periodSec)
        })
        customer.coinBalance < call.ratePerMin * LOW_BALANCE_MINUTES -> sendToMeters(call, buildJsonObject {
            put("type", "low_balance")
            put("balance", customer.coinBalance)
            put("gracePeriodSec", periodSec)
        })
    }
}

/** Ends an open call: status "ended" (or "failed"), meters get `call_ending` and close 4410. */
internal fun StubBackend.endCall(call: Call, reason: String, failed: Boolean = false) {
    if (!call.isOpen()) return
    if (call.status == "active") participantLeaves(call.roomName, call.modelId)
    call.status = if (failed) "failed" else "ended"
    call.endReason = reason
    call.endedAtMillis = System.currentTimeMillis()
    meterTimers.remove("ring:${call.id}")?.cancel(false)
    meterTimers.remove("meter:${call.id}")?.cancel(false)
    sendToMeters(call, buildJsonObject {
        put("type", "call_ending")
        put("reason", reason)
    })
    meterSockets.remove(call.id)?.forEach { runCatching { it.close(CLOSE_CALL_ENDED, "call_ended") } }
}

private fun StubBackend.sendToMeters(call: Call, frame: JsonObject) {
    meterSockets[call.id]?.forEach { runCatching { it.send(frame.toString()) } }
}

/** `GET /calls/{id}/meter` WebSocket upgrade: 401/403/404 as HTTP answers before the upgrade. */
private fun StubBackend.openMeter(req: Req): MockResponse {
    val customer = authenticate(req)
    val call = ownCallOrFail(req, customer)
    return MockResponse().withWebSocketUpgrade(MeterListener(this, call))
}

private class MeterListener(private val backend: StubBackend, private val call: Call) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        synchronized(backend.lock) {
            if (backend.state.calls.none { it === call } || !call.isOpen()) {
                webSocket.send(buildJsonObject {
                    put("type", "call_ending")
                    put("reason", call.endReason ?: "ended")
                }.toString())
                webSocket.close(CLOSE_CALL_ENDED, "call_ended")
            } else {
                backend.meterSockets.getOrPut(call.id) { mutableListOf() } += webSocket
                if (call.status == "pending") webSocket.send("""{"type":"waiting_for_model"}""")
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val type = runCatching { (Json.parseToJsonElement(text) as JsonObject).str("type") }.getOrNull()
        when (type) {
            "ping" -> webSocket.send("""{"type":"pong"}""")
            "end_call" -> synchronized(backend.lock) { backend.endCall(call, "user_ended") }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        forget(webSocket)
        runCatching { webSocket.close(1000, null) }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        forget(webSocket)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        forget(webSocket)
    }

    private fun forget(webSocket: WebSocket) {
        synchronized(backend.lock) { backend.meterSockets[call.id]?.remove(webSocket) }
    }
}
