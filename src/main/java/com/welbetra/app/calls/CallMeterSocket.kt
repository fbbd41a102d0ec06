/*
 * Keeps one authenticated WebSocket open to a call's meter endpoint. It turns JSON text frames
 * into typed Callbacks, and turns close or failure codes into a single end-of-call outcome.
 * start() launches connect() once. connect() fetches a bearer token and opens the socket, and from
 * then on MeterListener passes OkHttp events to handleTextFrame and handleClose. The started,
 * stopped and terminated flags are shared by these paths: stopped silences later events, and
 * terminated records that an outcome was already reported, so no reconnect follows. Callbacks run
 * on the scope's dispatcher or OkHttp's listener thread, so they are not guaranteed to run on the
 * main thread.
 */
package com.welbetra.app.calls

import android.util.Log
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * WebSocket client for the call meter.
 *
 * On a transient close it makes a single reconnect attempt, after a delay of at most
 * one second (further capped by [reconnectWindowMs]).
 */
class CallMeterSocket(
    private val wsUrl: String,
    private val callId: String,
    private val okHttpClient: OkHttpClient,
    private val tokenProvider: suspend () -> String?,
    private val callbacks: Callbacks,
    private val pingIntervalMs: Long = CLIENT_PING_INTERVAL_MS,
    private val reconnectWindowMs: Long = WS_RECONNECT_WINDOW_MS,
    coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob(),
) {

    /**
     * onCallEnding is the only member without a default body, so every implementer must handle it;
     * the others default to doing nothing.
     */
    interface Callbacks {
        fun onTick(balance: Int, tickNumber: Int, elapsedSec: Int) {}
        fun onWarning(balance: Int, secondsRemaining: Int) {}
        fun onLowBalance(balance: Int, gracePeriodSec: Int) {}
        fun onCallEnding(reason: String)
        fun onReconnectFailed() {}
        fun onUnauthorized() {}
        fun onForbidden() {}
        fun onNotFound() {}
        fun onConflict() {}
        fun onErrorFrame(code: String, message: String) {}
        fun onServerError() {}
    }

    private val scope = CoroutineScope(coroutineContext)
    /**
     * Makes start() effective once only; a later call is ignored, even after stop().
     */
    private val started = AtomicBoolean(false)
    /**
     * Set by stop(); once true, closes, frames, pings and reconnects stop reporting anything.
     */
    private val stopped = AtomicBoolean(false)
    /** True once the call has ended; suppresses reconnects. */
    private val terminated = AtomicBoolean(false)

    /**
     * Volatile because these are written from scope coroutines, OkHttp listener threads and
     * whichever thread calls stop().
     */
    @Volatile private var webSocket: WebSocket? = null
    @Volatile private var pingJob: Job? = null
    /**
     * Set before the reconnect launches and never cleared, so any later transient close goes to
     * onReconnectFailed.
     */
    @Volatile private var reconnectAttempted: Boolean = false
    @Volatile private var reconnectJob: Job? = null

    fun start() {
        if (!started.compareAndSet(false, true)) return
        scope.launch { connect(isReconnect = false) }
    }

    fun stop() {
        if (!stopped.compareAndSet(false, true)) return
        terminated.set(true)
        pingJob?.cancel()
        pingJob = null
        reconnectJob?.cancel()
        reconnectJob = null
        // The socket is detached first, and END_CALL_FRAME is queued before close so the server
        // receives the end request ahead of the close frame.
        val ws = webSocket
        webSocket = null
        runCatching { ws?.send(END_CALL_FRAME) }
        runCatching { ws?.close(WS_CLOSE_NORMAL, "stopped") }
        // Cancelling the scope also cancels a connect() still waiting on tokenProvider and any
        // pending reconnect delay.
        runCatching { scope.cancel() }
    }

    // ----- Internals -----

    private suspend fun connect(isReconnect: Boolean) {
        if (stopped.get()) return
        // A throwing provider counts the same as a null token: the call ends as unauthorized and
        // no socket is opened. A stop() during the fetch cancels it, and that is rethrown.
        val token = runCatching { tokenProvider() }.onFailure { if (it is CancellationException) throw it }.getOrNull()
            ?: run {
                terminated.set(true)
                callbacks.onUnauthorized()
                return
            }
        // A whitespace-only token is treated like a missing one.
        if (token.isBlank()) {
            terminated.set(true)
            callbacks.onUnauthorized()
            return
        }

        val url = buildMeterUrl(wsUrl, callId)
        val request = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $token")
            .build()

        val listener = MeterListener()
        val socket = try {
            // This returns at once and the handshake runs asynchronously, so a rejected upgrade
            // arrives later through MeterListener.onFailure rather than this catch.
            okHttpClient.newWebSocket(request, listener)
        } catch (t: Throwable) {
            Log.w(TAG, "newWebSocket failed", t)
            callbacks.onServerError()
            return
        }
        // Recorded so stop() can send the end frame and close this socket.
        webSocket = socket

        if (isReconnect) {
            // We optimistically assume the reconnect will succeed. If it fails, the
            // listener's onFailure/onClosed will fire a second closure path which,
            // because reconnectAttempted is still true, will escalate to onReconnectFailed.
            Log.i(TAG, "meter: reconnect attempt opened")
        }
    }

    private fun schedulePingLoop(ws: WebSocket) {
        // Cancelling the previous loop keeps only one pinger alive across a reconnect; the first
        // ping goes out one full interval after open.
        pingJob?.cancel()
        pingJob = scope.launch {
            while (isActive) {
                delay(pingIntervalMs)
                if (!isActive) break
                // A failed send is ignored; a dead connection is left for onFailure to report.
                runCatching { ws.send(PING_FRAME) }
            }
        }
    }

    private fun handleClose(code: Int) {
        // stop() closes with 1000, which would otherwise report onCallEnding, so every close is
        // ignored once stopped.
        if (stopped.get()) return
        pingJob?.cancel()
        pingJob = null
        webSocket = null

        // Definite codes end the call with exactly one callback. Any other code falls through to
        // the reconnect logic, for example 1006 from a failure with no HTTP status.
        when (code) {
            WS_CLOSE_NORMAL, WS_CLOSE_CALL_ENDED -> {
                // compareAndSet stops onCallEnding from firing a second time when a call_ending
                // frame has already reported it.
                if (terminated.compareAndSet(false, true)) {
                    callbacks.onCallEnding(REASON_USER_ENDED)
                }
                return
            }
            WS_CLOSE_UNAUTHORIZED -> {
                terminated.set(true); callbacks.onUnauthorized(); return
            }
            WS_CLOSE_FORBIDDEN -> {
                terminated.set(true); callbacks.onForbidden(); return
            }
            WS_CLOSE_NOT_FOUND -> {
                terminated.set(true); callbacks.onNotFound(); return
            }
            WS_CLOSE_CONFLICT -> {
                terminated.set(true); callbacks.onConflict(); return
            }
            WS_CLOSE_SERVER_ERROR, WS_CLOSE_SERVER_ERROR_GENERIC -> {
                terminated.set(true); callbacks.onServerError(); return
            }
        }

        // No reconnect starts when an outcome was already reported, e.g. an unauthorized token
        // result followed by a failure.
        if (terminated.get()) return
        if (reconnectAttempted) {
            callbacks.onReconnectFailed()
            return
        }

        reconnectAttempted = true
        // Single reconnect attempt after a short delay.
        reconnectJob = scope.launch {
            // With the defaults, min(1000, 5000) = 1000 ms; a reconnectWindowMs of 300 gives a 300
            // ms wait.
            val delayMs = minOf(RECONNECT_INITIAL_DELAY_MS, reconnectWindowMs)
            delay(delayMs)
            if (stopped.get()) return@launch
            connect(isReconnect = true)
        }
    }

    private fun handleTextFrame(text: String) {
        if (stopped.get()) return
        // Text that is not JSON, or a JSON array or primitive, is dropped without any callback.
        val obj = runCatching { JSON.parseToJsonElement(text).jsonObject }.getOrNull() ?: return
        val type = obj.stringOf("type") ?: return
        when (type) {
            "tick" -> {
                // A missing or non-integer field drops the whole frame, so onTick never receives
                // partial values.
                val balance = obj.intOf("balance") ?: return
                val tickNumber = obj.intOf("tickNumber") ?: return
                val elapsedSec = obj.intOf("elapsedSec") ?: return
                callbacks.onTick(balance, tickNumber, elapsedSec)
            }
            "warning" -> {
                val balance = obj.intOf("balance") ?: return
                val secondsRemaining = obj.intOf("secondsRemaining") ?: return
                callbacks.onWarning(balance, secondsRemaining)
            }
            "low_balance" -> {
                val balance = obj.intOf("balance") ?: return
                val gracePeriodSec = obj.intOf("gracePeriodSec") ?: return
                callbacks.onLowBalance(balance, gracePeriodSec)
            }
            "call_ending" -> {
                // The frame is reported only if nothing has ended the call yet; a missing reason
                // becomes "disconnect".
                val reason = obj.stringOf("reason") ?: REASON_DISCONNECT
                if (terminated.compareAndSet(false, true)) {
                    callbacks.onCallEnding(reason)
                }
            }
            "error" -> {
                // Missing fields become empty strings, and the frame does not end the call or set
                // terminated.
                val code = obj.stringOf("code") ?: ""
                val message = obj.stringOf("message") ?: ""
                callbacks.onErrorFrame(code, message)
            }
            "waiting_for_model", "pong" -> {
                // No-op.
            }
            else -> {
                // Unknown frame types: ignore.
            }
        }
    }

    private fun JsonObject.stringOf(key: String): String? =
        runCatching { this[key]?.jsonPrimitive?.content }.getOrNull()

    /**
     * intOrNull gives null for content such as 12.5 or values beyond Int range; runCatching covers
     * objects and arrays, where jsonPrimitive throws.
     */
    private fun JsonObject.intOf(key: String): Int? =
        runCatching { this[key]?.jsonPrimitive?.intOrNull }.getOrNull()

    private inner class MeterListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // The ping loop starts only after the handshake succeeds, using the socket that
            // opened.
            if (stopped.get()) return
            schedulePingLoop(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            handleTextFrame(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Echoing the peer's close completes the handshake, so OkHttp then delivers onClosed
            // and handleClose runs.
            runCatching { webSocket.close(code, reason) }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            handleClose(code)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Map HTTP-upgrade rejection codes to the typed close code so the close
            // path can branch uniformly.
            val mappedCode = when {
                // For example, an HTTP 403 on upgrade becomes 4403 and reaches onForbidden, while
                // a network error with no response becomes 1006 and may reconnect.
                response?.code == 401 -> WS_CLOSE_UNAUTHORIZED
                response?.code == 403 -> WS_CLOSE_FORBIDDEN
                response?.code == 404 -> WS_CLOSE_NOT_FOUND
                response?.code == 409 -> WS_CLOSE_CONFLICT
                else -> WS_CLOSE_ABNORMAL
            }
            handleClose(mappedCode)
        }
    }

    companion object {
        /**
         * 1000, 1006 and 1011 are standard WebSocket close codes; 4401, 4403, 4404 and 4409 are
         * also produced by onFailure from HTTP statuses.
         */
        const val WS_CLOSE_NORMAL = 1000
        const val WS_CLOSE_ABNORMAL = 1006
        const val WS_CLOSE_UNAUTHORIZED = 4401
        const val WS_CLOSE_FORBIDDEN = 4403
        const val WS_CLOSE_NOT_FOUND = 4404
        const val WS_CLOSE_CONFLICT = 4409
        const val WS_CLOSE_CALL_ENDED = 4410
        const val WS_CLOSE_SERVER_ERROR = 4500
        const val WS_CLOSE_SERVER_ERROR_GENERIC = 1011

        const val WS_RECONNECT_WINDOW_MS = 5_000L
        const val CLIENT_PING_INTERVAL_MS = 10_000L

        const val REASON_USER_ENDED = "user_ended"
        const val REASON_DISCONNECT = "disconnect"

        private const val TAG = "CallMeterSocket"
        private const val RECONNECT_INITIAL_DELAY_MS = 1_000L

        // Pre-encoded text frames.
        private const val PING_FRAME = """{"type":"ping"}"""
        private const val END_CALL_FRAME = """{"type":"end_call"}"""

        /**
         * isLenient accepts relaxed JSON input such as unquoted keys and string values.
         */
        private val JSON = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        /**
         * Build the meter URL by appending `/calls/<callId>/meter` to the base ws URL,
         * trimming the base of any trailing slash and URL-encoding the callId.
         */
        fun buildMeterUrl(baseUrl: String, callId: String): String {
            // For base "meter//" and callId "a b/c" the result is "meter/calls/a%20b%2Fc/meter"; a
            // literal plus sign is encoded as %2B, so the replace only affects spaces.
            val trimmed = baseUrl.trimEnd('/')
            val encoded = URLEncoder.encode(callId, Charsets.UTF_8).replace("+", "%20")
            return "$trimmed/calls/$encoded/meter"
        }
    }
}
