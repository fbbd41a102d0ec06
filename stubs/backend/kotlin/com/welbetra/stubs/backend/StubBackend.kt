// Stand-in replacement of the app's backend for runs and tests: the server, its state and the test controls.
package com.welbetra.stubs.backend

import java.net.InetAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.WebSocket
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A small working backend on MockWebServer, answering the app's API from in-memory state
 * loaded from `welbetra-seed.json` on the classpath. It also plays the sign-in service
 * (`/auth/v1/recover`, `/auth/v1/authorize`), storage (signed uploads) and the media host.
 *
 * ```
 * val backend = StubBackend().start()
 * ApiClient(backend.baseUrl) ...
 * backend.shutdown()
 * ```
 */
class StubBackend(private val seedResource: String = "/welbetra-seed.json") {

    private val server = MockWebServer()
    private val seedText: String = StubBackend::class.java.getResource(seedResource)?.readText()
        ?: error("seed $seedResource not found on the classpath")
    private val random = SecureRandom()
    private val idCounter = AtomicLong(1000)
    private val injectedFailures = mutableListOf<InjectedFailure>()
    /** (method, path, millis) of [delayNext]. */
    private val injectedDelays = mutableListOf<Triple<String, String, Long>>()
    private var started = false
    private val recent = ArrayDeque<RecordedRequest>()

    internal val lock = Any()
    internal var state: State = State.fromSeed(seedText)
    internal val meterSockets = mutableMapOf<String, MutableList<WebSocket>>()
    /** Room tokens handed to stream viewers → room name (call rooms use the call's userToken). */
    internal val roomTokens = mutableMapOf<String, String>()
    internal val roomSockets = mutableMapOf<String, MutableList<WebSocket>>()
    /** Data messages the app published, by room, as text. */
    internal val roomData = mutableMapOf<String, MutableList<String>>()
    internal val meterTimers = mutableMapOf<String, ScheduledFuture<*>>()
    internal val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "stub-backend-meter").apply { isDaemon = true }
    }

    // ----- Settings (back to these defaults on reset) -----

    /** Lifetime of new access tokens; `expiresAt` of login/refresh/Google = now + this, in Unix seconds. */
    @Volatile var accessTokenLifetimeSeconds: Long = DEFAULT_ACCESS_TOKEN_LIFETIME_SECONDS

    /** When true, a new call is accepted by the model at once (status "active"); else it stays "pending" until [acceptCall]. */
    @Volatile var autoAcceptCalls: Boolean = false

    /** Period of the call meter: one billed minute (a `tick` frame) every this many ms while a call is active. */
    @Volatile var meterTickMillis: Long = DEFAULT_METER_TICK_MILLIS

    /** When false, `POST /calls/initiate` answers 503 livekit_not_configured. */
    @Volatile var liveKitConfigured: Boolean = true

    /** The Google account signed in by `/auth/v1/authorize` when the URL has no `login_hint`. */
    @Volatile var googleAccountEmail: String = DEFAULT_GOOGLE_ACCOUNT

    /** When set (e.g. "access_denied"), `/auth/v1/authorize` redirects with `#error=<this>` instead of tokens. */
    @Volatile var googleSignInError: String? = null

    /** The app version `GET /app/update.json` offers (its APK at `/app/welbetra-<this>.apk`); 1 is the app's own. */
    @Volatile var publishedVersionCode: Int = 1

    /** The update manifest's `minSupportedVersionCode`: an app below it must update. */
    @Volatile var minSupportedVersionCode: Int = 0

    // ----- Lifecycle -----

    /** Binds 127.0.0.1 on [port] (0: a free one) and starts answering. */
    fun start(port: Int = 0): StubBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        started = true
        return this
    }

    /** "http://127.0.0.1:PORT", no trailing slash. */
    val baseUrl: String
        get() {
            check(started) { "StubBackend is not started" }
            return "http://127.0.0.1:${server.port}"
        }

    /** "ws://127.0.0.1:PORT": the base of the call meter socket (`/calls/{id}/meter`). */
    val wsBaseUrl: String get() = baseUrl.replaceFirst("http://", "ws://")

    /** Puts all state and settings back to the seed: tokens, uploads, calls and counters are dropped. */
    fun reset() {
        synchronized(lock) {
            meterTimers.values.forEach { it.cancel(false) }
            meterTimers.clear()
            meterSockets.values.flatten().forEach { runCatching { it.close(1001, "reset") } }
            meterSockets.clear()
            roomSockets.values.flatten().forEach { runCatching { it.close(1001, "reset") } }
            roomSockets.clear()
            roomTokens.clear()
            roomData.clear()
            injectedFailures.clear()
            injectedDelays.clear()
            synchronized(recent) { recent.clear() }
            idCounter.set(1000)
            state = State.fromSeed(seedText)
            accessTokenLifetimeSeconds = DEFAULT_ACCESS_TOKEN_LIFETIME_SECONDS
            autoAcceptCalls = false
            meterTickMillis = DEFAULT_METER_TICK_MILLIS
            liveKitConfigured = true
            googleAccountEmail = DEFAULT_GOOGLE_ACCOUNT
            googleSignInError = null
            publishedVersionCode = 1
            minSupportedVersionCode = 0
        }
    }

    fun shutdown() {
        synchronized(lock) {
            meterTimers.values.forEach { it.cancel(false) }
            meterTimers.clear()
            meterSockets.values.flatten().forEach { runCatching { it.close(1001, "shutdown") } }
            meterSockets.clear()
        }
        scheduler.shutdownNow()
        server.shutdown()
    }

    // ----- Controls: accounts and sessions -----

    /** Marks the account's email as confirmed, as the confirmation mail's link would. */
    fun confirmEmail(email: String) = withCustomer(email) { it.emailConfirmed = true }

    /** The link a confirmation mail would carry (GET confirms the account), or null if none is pending. */
    fun confirmationLink(email: String): String? = synchronized(lock) {
        val id = state.customerByEmail(email)?.id ?: return null
        val token = state.confirmationTokens.entries.firstOrNull { it.value == id }?.key ?: return null
        "$baseUrl/auth/v1/verify?type=signup&token=$token"
    }

    fun setCoins(email: String, coins: Int) = withCustomer(email) { it.coinBalance = coins }

    fun coins(email: String): Int = withCustomer(email) { it.coinBalance }

    /** Sets the customer's display name; null leaves the account without one. */
    fun setDisplayName(email: String, name: String?) = withCustomer(email) { it.displayName = name }

    fun customerId(email: String): String? = synchronized(lock) { state.customerByEmail(email)?.id }

    /** The customer's current session epoch (0 before the first login). */
    fun sessionEpoch(email: String): Int = withCustomer(email) { it.sessionEpoch }

    /** Makes every access token issued so far expired: requests with them get 401 until the app refreshes. */
    fun expireAccessTokens() = synchronized(lock) {
        val past = nowSeconds() - 1
        state.accessTokens.values.forEach { it.expiresAtSec = past }
    }

    /** Emails sent to `POST /auth/v1/recover`, oldest first, as given (trimmed). */
    fun recoveryEmails(): List<String> = synchronized(lock) { state.recoveryEmails.toList() }

    /** FCM tokens registered through `POST /users/device-tokens` for the customer. */
    fun deviceTokens(email: String): List<String> = withCustomer(email) { c -> c.deviceTokens.map { it.token } }

    /** How many `POST /presence/ping` the customer has sent. */
    fun presencePings(email: String): Int = withCustomer(email) { it.presencePings }

    /**
     * The Location that `GET <authorizeUrl>` answers (a 302 to `redirect_to#access_token=…`), for tests
     * without a browser. Signs in (or creates) the account of `login_hint`, else [googleAccountEmail], like
     * the HTTP call. Throws IllegalArgumentException when the URL has no redirect_to.
     */
    fun googleAuthorizeRedirect(authorizeUrl: String): String {
        val url = authorizeUrl.toHttpUrl()
        return synchronized(lock) {
            try {
                googleAuthorizeLocation(url.queryParameter("provider"), url.queryParameter("redirect_to"), url.queryParameter("login_hint"))
            } catch (r: Reply) {
                throw IllegalArgumentException("authorize refused: ${r.response.getBody()?.readUtf8()}")
            }
        }
    }

    /** The authorize URL the app would open for Google sign-in of [email]. */
    fun googleAuthorizeUrl(redirectTo: String, email: String? = null): String {
        val b = "$baseUrl/auth/v1/authorize".toHttpUrl().newBuilder()
            .addQueryParameter("provider", "google")
            .addQueryParameter("redirect_to", redirectTo)
        if (email != null) b.addQueryParameter("login_hint", email)
        return b.build().toString()
    }

    // ----- Controls: models, chat and uploads -----

    fun setModelOnline(modelId: String, online: Boolean) = synchronized(lock) {
        (state.model(modelId) ?: throw IllegalArgumentException("unknown model $modelId")).online = online
    }

    /** A block made by the model: the customer can't lift it (`DELETE /blocks/{id}` → 403 forbidden). */
    fun blockByModel(email: String, modelId: String) = synchronized(lock) {
        val c = state.customerByEmail(email) ?: throw IllegalArgumentException("unknown customer $email")
        val m = state.model(modelId) ?: throw IllegalArgumentException("unknown model $modelId")
        state.blocks.removeAll { it.customerId == c.id && it.modelId == m.id }
        state.blocks += Block(nextId("blk"), c.id, m.id, "model", nowIso())
    }

    /** A country rule: the model takes no messages from customers of [countryCode] (`POST /messages` → 403 country_blocked). */
    fun blockCountry(modelId: String, countryCode: String) = synchronized(lock) {
        val m = state.model(modelId) ?: throw IllegalArgumentException("unknown model $modelId")
        state.countryBlocks += m.id to countryCode.uppercase()
    }

    /** The model writes [text] in the conversation; returns the new message id. */
    fun modelSays(conversationId: String, text: String): String = synchronized(lock) {
        val conv = state.conversations.firstOrNull { it.id == conversationId }
            ?: throw IllegalArgumentException("unknown conversation $conversationId")
        val msg = Message(nextId("msg"), "model", text, 0, nowIso(), null)
        conv.messages += msg
        msg.id
    }

    /** The model writes [text] to the customer, opening the conversation if needed; returns the conversation id. */
    fun modelSays(email: String, modelId: String, text: String): String = synchronized(lock) {
        val c = state.customerByEmail(email) ?: throw IllegalArgumentException("unknown customer $email")
        val m = state.model(modelId) ?: throw IllegalArgumentException("unknown model $modelId")
        val conv = conversationOf(c, m)
        conv.messages += Message(nextId("msg"), "model", text, 0, nowIso(), null)
        conv.id
    }

    /** Bytes stored by a PUT to a signed URL, by storage path or by the public/object URL; null if none. */
    fun uploadedBytes(pathOrUrl: String): ByteArray? = synchronized(lock) {
        val path = pathOrUrl.substringAfter("/storage/object/", pathOrUrl)
        state.uploads.values.firstOrNull { it.path == path }?.bytes
    }

    // ----- Controls: streams -----

    /** Ends a live stream: it leaves `GET /streams`, join answers 404, chat and tips answer 409 stream_not_active. */
    fun endStream(streamId: String) = synchronized(lock) {
        val s = state.stream(streamId) ?: throw IllegalArgumentException("unknown stream $streamId")
        if (s.status == "live") {
            s.status = "ended"
            s.endedAt = nowIso()
            participantLeaves(s.roomName, s.modelId)
        }
    }

    /** The model goes live; returns the new stream id. */
    fun startStream(modelId: String): String = synchronized(lock) {
        val m = state.model(modelId) ?: throw IllegalArgumentException("unknown model $modelId")
        state.liveStreamOf(m.id)?.let { return it.id }
        val id = nextId("str")
        state.streams += LiveStream(id, m.id, "stream-${m.slug}-$id", nowIso(), "live", null)
        m.online = true
        id
    }

    /** Another viewer writes in the stream: the line is kept and sent to the room. */
    fun viewerChats(streamId: String, senderName: String, message: String) = synchronized(lock) {
        val s = state.stream(streamId) ?: throw IllegalArgumentException("unknown stream $streamId")
        s.chat += StreamChatLine("viewer", senderName, message, nowIso())
        broadcastData(s.roomName, streamChatEvent(senderName, message))
    }

    /** Another viewer, known in the room as [identity], leaves the stream's room. */
    fun viewerLeaves(streamId: String, identity: String) = synchronized(lock) {
        participantLeaves((state.stream(streamId) ?: throw IllegalArgumentException("unknown stream $streamId")).roomName, identity)
    }

    /** Another viewer tips [giftId] in the stream: the room gets the tip and the goal's progress. */
    fun viewerTips(streamId: String, giftId: String) = synchronized(lock) {
        val s = state.stream(streamId) ?: throw IllegalArgumentException("unknown stream $streamId")
        tipReachesRoom(s, state.gift(giftId) ?: throw IllegalArgumentException("unknown gift $giftId"))
    }

    /** The model sets a goal for the stream; tips count towards it and each one sends its progress. */
    fun setStreamGoal(streamId: String, name: String, target: Int) = synchronized(lock) {
        val s = state.stream(streamId) ?: throw IllegalArgumentException("unknown stream $streamId")
        s.goalName = name
        s.goalTarget = target
        s.goalCurrent = 0
    }

    /** The model writes in the call's room, as `{"type":"call_chat","body":…}`. */
    fun modelSaysInCall(callId: String, body: String) = synchronized(lock) {
        broadcastData(callOrThrow(callId).roomName, buildJsonObject {
            put("type", "call_chat")
            put("body", body)
        })
    }

    /** The model's side sends a gift in the call's room, as `{"type":"call_gift","giftId":…,"coinCost":…}`. */
    fun modelSendsGiftInCall(callId: String, giftId: String) = synchronized(lock) {
        val gift = state.gift(giftId) ?: throw IllegalArgumentException("unknown gift $giftId")
        broadcastData(callOrThrow(callId).roomName, buildJsonObject {
            put("type", "call_gift")
            put("giftId", gift.id)
            put("coinCost", gift.coinCost)
        })
    }

    /** The data messages the app published in the call's room. */
    fun callRoomData(callId: String): List<String> = synchronized(lock) {
        roomData[callOrThrow(callId).roomName]?.toList() ?: emptyList()
    }

    /** Reports received by `POST /reports`, as "targetType targetId reason". */
    fun reports(): List<String> = synchronized(lock) { state.reports.map { "${it.targetType} ${it.targetId} ${it.reason}" } }

    /** Chat lines accepted by `POST /streams/{id}/chat`, as "senderName: message". */
    fun streamChat(streamId: String): List<String> = synchronized(lock) {
        state.stream(streamId)?.chat?.map { "${it.senderName}: ${it.message}" } ?: emptyList()
    }

    // ----- Controls: calls -----

    /** The id of the customer's latest call, or null. */
    fun lastCallId(email: String): String? = synchronized(lock) {
        val c = state.customerByEmail(email) ?: return null
        state.calls.lastOrNull { it.customerId == c.id }?.id
    }

    /** The model picks up a pending call: status "active", the first minute is billed and the meter starts. */
    fun acceptCall(callId: String) = synchronized(lock) { activateCall(callOrThrow(callId)) }

    /** The model declines a pending call: status "ended", endReason "model_rejected". */
    fun rejectCall(callId: String) = synchronized(lock) { endCall(callOrThrow(callId), "model_rejected") }

    /** The model hangs up: status "ended", meter sockets get `call_ending` and close 4410. */
    fun endCallFromModel(callId: String, reason: String = "model_ended") =
        synchronized(lock) { endCall(callOrThrow(callId), reason) }

    /** Bills one more minute of an active call now (what the meter timer does every [meterTickMillis]). */
    fun tickCall(callId: String) = synchronized(lock) { meterTick(callOrThrow(callId)) }

    /** The call's status ("pending", "active", "ended", "failed"). */
    fun callStatus(callId: String): String = synchronized(lock) { callOrThrow(callId).status }

    /** The latest requests received (up to 200), oldest first: method, path, headers and body as sent. */
    fun recordedRequests(): List<RecordedRequest> = synchronized(recent) { recent.toList() }

    // ----- Controls: faults -----

    /**
     * The next request with this method and exact path (e.g. "POST", "/auth/login") answers [status]
     * with `{"error": errorTag}` (an empty body when [errorTag] is null), once. For 429, 500 signed_url_failed, ...
     */
    fun failNext(method: String, path: String, status: Int, errorTag: String? = null) = synchronized(lock) {
        injectedFailures += InjectedFailure(method.uppercase(), path, status, errorTag)
    }

    /** The next request with this method and exact path is answered [millis] ms late, once: to see a screen while it waits. */
    fun delayNext(method: String, path: String, millis: Long) = synchronized(lock) {
        injectedDelays += Triple(method.uppercase(), path, millis)
    }

    // ----- Internals -----

    private class InjectedFailure(val method: String, val path: String, val status: Int, val tag: String?)

    private fun handle(raw: RecordedRequest): MockResponse {
        // MockWebServer queues every request for takeRequest(); keep only the latest few, for recordedRequests().
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // drained
        }
        synchronized(recent) {
            recent.addLast(raw)
            if (recent.size > RECENT_REQUESTS) recent.removeFirst()
        }
        return try {
            val req = Req(raw)
            val delay = synchronized(lock) { injectedDelays.firstOrNull { it.first == req.method && it.second == req.url.encodedPath }?.also { injectedDelays.remove(it) } }
            if (delay != null) Thread.sleep(delay.third)
            synchronized(lock) {
                takeInjectedFailure(req) ?: route(req) ?: errorResponse(404, "not_found")
            }
        } catch (r: Reply) {
            r.response
        } catch (t: Throwable) {
            errorResponse(500, "internal_error") { put("message", t.toString()) }
        }
    }

    private fun takeInjectedFailure(req: Req): MockResponse? {
        val f = injectedFailures.firstOrNull { it.method == req.method && it.path == req.url.encodedPath } ?: return null
        injectedFailures.remove(f)
        return if (f.tag == null) MockResponse().setResponseCode(f.status) else errorResponse(f.status, f.tag)
    }

    private fun route(req: Req): MockResponse? =
        handleAuth(req)
            ?: handleAccount(req)
            ?: handleCatalog(req)
            ?: handleExplore(req)
            ?: handleMessages(req)
            ?: handleStreams(req)
            ?: handleCalls(req)
            ?: handleMedia(req)
            ?: handleLiveKit(req)

    private fun <T> withCustomer(email: String, block: (Customer) -> T): T = synchronized(lock) {
        block(state.customerByEmail(email) ?: throw IllegalArgumentException("unknown customer $email"))
    }

    private fun callOrThrow(callId: String): Call =
        state.calls.firstOrNull { it.id == callId } ?: throw IllegalArgumentException("unknown call $callId")

    internal fun nextId(prefix: String): String = "${prefix}_${idCounter.incrementAndGet()}"

    internal fun randomToken(): String {
        val bytes = ByteArray(24)
        random.nextBytes(bytes)
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    /** The customer of the request's Bearer token: 401 when missing, unknown, superseded or expired. */
    internal fun authenticate(req: Req): Customer {
        val token = req.bearer ?: fail(401, "unauthorized")
        val grant = state.accessTokens[token] ?: fail(401, "invalid_token")
        val customer = state.customerById(grant.customerId) ?: fail(401, "invalid_token")
        val epoch = req.header(SESSION_EPOCH_HEADER)?.trim()?.toIntOrNull()
        if (epoch != null && epoch < customer.sessionEpoch) fail(401, "session_superseded")
        if (nowSeconds() >= grant.expiresAtSec) fail(401, "token_expired")
        return customer
    }

    /** Like [authenticate] when a Bearer token is sent; null for an anonymous request. */
    internal fun optionalCustomer(req: Req): Customer? = if (req.bearer == null) null else authenticate(req)

    /** New access and refresh tokens for the customer. */
    internal fun issueTokens(c: Customer): Pair<String, AccessGrant> {
        val access = "at_" + randomToken()
        val refresh = "rt_" + randomToken()
        val grant = AccessGrant(c.id, nowSeconds() + accessTokenLifetimeSeconds, refresh)
        state.accessTokens[access] = grant
        state.refreshTokens[refresh] = c.id
        return access to grant
    }

    internal fun conversationOf(c: Customer, m: ModelProfile): Conversation =
        state.conversations.firstOrNull { it.customerId == c.id && it.modelId == m.id }
            ?: Conversation(nextId("conv"), c.id, m.id).also { state.conversations += it }

    companion object {
        const val DEFAULT_ACCESS_TOKEN_LIFETIME_SECONDS = 3600L
        const val DEFAULT_METER_TICK_MILLIS = 60_000L
        const val DEFAULT_GOOGLE_ACCOUNT = "google.user@welbetra.test"
        internal const val SESSION_EPOCH_HEADER = "X-Session-Epoch"
        private const val RECENT_REQUESTS = 200
    }
}
