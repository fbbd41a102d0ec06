package com.welbetra.app.calls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.CallError
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Orchestrates call state between the SDK callbacks (remote join / chat events),
 * the gift sheet, the balance card and the in-call status poll.
 * Polling stops on `ended` / `failed` and when the ViewModel is cleared.
 */
class CallViewModel(
    private val repository: CallRepository,
    private val pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
    private val tokenFactory: () -> String = { UUID.randomUUID().toString() },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    /** Optional balance fetcher used by [loadBalance]. */
    private val balanceFetch: (suspend () -> Int)? = null,
) : ViewModel() {

    /** See [SELF_CHAT_DEDUPE_WINDOW_MS] in the companion. */
    private data class RecentChat(val text: String, val sentAtEpochMs: Long)

    private val _state = MutableStateFlow(CallState())
    val state: StateFlow<CallState> = _state.asStateFlow()

    // Effects emitted with no collector are dropped; a slow collector gets up to 8 buffered, after
    // which tryEmit returns false and the effect is lost.
    private val _giftEffects = MutableSharedFlow<GiftEffect>(extraBufferCapacity = 8)
    /** One-shot gift-send outcomes the screen mirrors to toasts / new balance state. */
    internal val giftEffects: SharedFlow<GiftEffect> = _giftEffects.asSharedFlow()

    /** Per-gift idempotency token registry — survives retries for the same gift id. */
    private val pendingGiftTokens = mutableMapOf<String, String>()

    /**
     * Recently sent local chat bodies, kept for [SELF_CHAT_DEDUPE_WINDOW_MS]. When an
     * inbound chat arrives within that window with a matching body we suppress it
     * so the sender's own message isn't shown back to them as a peer echo.
     */
    private val recentSelfCallChats = ArrayDeque<RecentChat>()
    private var pollJob: Job? = null
    private var catalogJob: Job? = null
    private var balanceJob: Job? = null

    /** Binds to a call id and starts summary polling; no-op for the already bound id. */
    fun bind(callId: String) {
        // Re-binding the same id would otherwise restart polling and fire an extra fetch.
        if (_state.value.callId == callId) return
        _state.value = _state.value.copy(callId = callId)
        startPolling(callId)
    }

    /** SDK-side "the other person has joined" hook. */
    fun onRemoteParticipantJoined() {
        if (_state.value.remoteJoined) return
        _state.value = _state.value.copy(remoteJoined = true)
    }

    /** Loads the coin balance once; later calls are no-ops. */
    fun loadBalance() {
        val fetch = balanceFetch ?: return
        if (balanceJob != null) return
        balanceJob = viewModelScope.launch {
            // A failed fetch leaves coinBalance unchanged.
            runCatching { withContext(ioDispatcher) { fetch() } }
                .onSuccess { value -> _state.value = _state.value.copy(coinBalance = value) }
        }
    }

    /** Loads the gift catalog unless it is already loaded or [force] is set. */
    fun loadGiftCatalog(force: Boolean = false) {
        val current = _state.value
        // An empty catalog returned by the server counts as not loaded, so the next call fetches
        // again.
        if (!force && current.giftCatalog.isNotEmpty()) return
        // Even a forced load does not start a second fetch while one is running.
        if (catalogJob?.isActive == true) return
        _state.value = current.copy(giftCatalogLoading = true)
        catalogJob = viewModelScope.launch {
            val result = try {
                Result.success(withContext(ioDispatcher) { repository.fetchGiftCatalog() })
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than turned into a failed Result, so a cancelled
                // load stops instead of running the failure branch.
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            result.onSuccess { gifts ->
                _state.value = _state.value.copy(giftCatalog = gifts, giftCatalogLoading = false)
            }
            result.onFailure {
                _state.value = _state.value.copy(giftCatalogLoading = false)
            }
            catalogJob = null
        }
    }

    /**
     * Records a locally-typed in-call chat message. Returns false when the body is blank.
     */
    fun appendSelfChat(body: String): Boolean {
        val trimmed = body.trim()
        if (trimmed.isEmpty()) return false
        recentSelfCallChats.addLast(RecentChat(text = trimmed, sentAtEpochMs = System.currentTimeMillis()))
        // With a cap of 8, a ninth send evicts the oldest body, and an echo of that body is then
        // shown as a peer line.
        if (recentSelfCallChats.size > MAX_RECENT_SELF_CHATS) {
            recentSelfCallChats.removeFirst()
        }
        _state.value = _state.value.copy(
            chatRows = _state.value.chatRows + CallChatRow.Self(trimmed),
        )
        return true
    }

    /**
     * Renders an inbound chat line, but drops it when it looks like an echo of
     * our own message (see [shouldSuppressInboundCallChat]).
     */
    fun onInboundCallChat(senderLabel: String, body: String) {
        val trimmed = body.trim()
        if (trimmed.isEmpty()) return
        if (shouldSuppressInboundCallChat(trimmed)) return
        _state.value = _state.value.copy(
            chatRows = _state.value.chatRows + CallChatRow.Peer(senderLabel, trimmed),
        )
    }

    /**
     * Returns true when this inbound body should be suppressed as a self-echo.
     * A matching recent self chat is consumed so it suppresses only one echo.
     */
    fun shouldSuppressInboundCallChat(trimmed: String): Boolean {
        val now = System.currentTimeMillis()
        // Entries older than the window are dropped before matching, so a body sent 10,001 ms ago
        // no longer suppresses anything.
        recentSelfCallChats.removeAll { now - it.sentAtEpochMs > SELF_CHAT_DEDUPE_WINDOW_MS }
        // indexOfFirst picks the oldest matching body, and removing it means two identical sends
        // suppress at most two identical echoes; a third is shown.
        val index = recentSelfCallChats.indexOfFirst { it.text == trimmed }
        if (index >= 0) {
            recentSelfCallChats.removeAt(index)
            return true
        }
        return false
    }

    /** Sends a gift, ignoring repeats while the same gift is in flight. */
    fun sendGift(giftId: String) {
        val callId = _state.value.callId ?: return
        // Only a repeat of the same gift id is blocked; a different id may start while another
        // send is still running.
        if (_state.value.giftInFlightId == giftId) return
        // The same token is reused for every retry of this gift id until the server accepts or
        // definitely rejects it, so a retried request carries the key of the earlier attempt.
        val token = pendingGiftTokens.getOrPut(giftId) { tokenFactory() }
        _state.value = _state.value.copy(giftInFlightId = giftId)
        viewModelScope.launch {
            val result = try {
                Result.success(withContext(ioDispatcher) { repository.sendGift(callId, giftId, token) })
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            result.onSuccess { response ->
                pendingGiftTokens.remove(giftId)
                // The name is empty when the catalog has not been loaded or lacks this id.
                val giftName = _state.value.giftCatalog.firstOrNull { it.id == giftId }?.name.orEmpty()
                _state.value = _state.value.copy(
                    // A different gift sent meanwhile is still in flight and keeps its marker.
                    giftInFlightId = _state.value.giftInFlightId.takeIf { it != giftId },
                    coinBalance = response.newBalance,
                    lastGiftLine = GiftLine(
                        giftName = giftName,
                        coinCost = response.coinCost,
                        fromSelf = true,
                    ),
                )
                // Emitted after the state update, so a collector reading state sees the new
                // balance.
                _giftEffects.tryEmit(GiftEffect.Sent(giftId = giftId, resp = response))
            }
            result.onFailure { throwable ->
                _state.value = _state.value.copy(giftInFlightId = _state.value.giftInFlightId.takeIf { it != giftId })
                when (throwable) {
                    is CallError.GiftInsufficientBalance -> {
                        // Server says we can't afford it — drop the token and sync the balance.
                        pendingGiftTokens.remove(giftId)
                        // The server-reported balance replaces the local one.
                        _state.value = _state.value.copy(coinBalance = throwable.balance)
                        _giftEffects.tryEmit(GiftEffect.InsufficientBalance(throwable.balance))
                    }
                    is CallError.CallNotActive -> {
                        // Definite rejections drop the token, so the next attempt gets a fresh
                        // one.
                        pendingGiftTokens.remove(giftId)
                        _giftEffects.tryEmit(GiftEffect.NotActive(throwable.status))
                    }
                    is CallError.GiftNotFound -> {
                        pendingGiftTokens.remove(giftId)
                        _giftEffects.tryEmit(GiftEffect.GiftNotFound)
                    }
                    is CallError.CallNotFound, is CallError.Forbidden -> {
                        pendingGiftTokens.remove(giftId)
                        _giftEffects.tryEmit(GiftEffect.SendFailed)
                    }
                    else -> {
                        // Any other failure — keep the token so a retry reuses it.
                        _giftEffects.tryEmit(GiftEffect.SendFailed)
                    }
                }
            }
        }
    }

    /** Shows an inbound gift line, using the catalog name when known and the sender label otherwise. */
    fun onInboundGift(giftId: String, coinCost: Int, senderLabel: String) {
        val resolvedName = _state.value.giftCatalog.firstOrNull { it.id == giftId }?.name.orEmpty()
        _state.value = _state.value.copy(
            lastGiftLine = GiftLine(
                giftName = resolvedName.ifBlank { senderLabel },
                coinCost = coinCost,
                fromSelf = false,
            ),
        )
    }

    override fun onCleared() {
        cancelBackgroundJobs()
        super.onCleared()
    }

    private fun cancelBackgroundJobs() {
        pollJob?.cancel()
        pollJob = null
        catalogJob?.cancel()
        catalogJob = null
        balanceJob?.cancel()
        // Clearing the references lets loadBalance and loadGiftCatalog start again after
        // stopForTest.
        balanceJob = null
    }

    /** Test seam: cancels all background jobs. */
    internal fun stopForTest() {
        cancelBackgroundJobs()
    }

    private fun startPolling(callId: String) {
        // Only one call is polled at a time; rebinding to a new id stops the old loop.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (true) {
                val result = try {
                    Result.success(withContext(ioDispatcher) { repository.fetchSummary(callId) })
                } catch (e: CancellationException) {
                    // Rethrowing lets cancellation from a rebind or onCleared end the loop; any
                    // other error is kept and polling continues.
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                result.onSuccess { summary ->
                    _state.value = _state.value.copy(summary = summary, pollErrorTag = null)
                    when (summary.status) {
                        // Only ended and failed end polling; active, pending and any other status
                        // keep the loop running.
                        STATUS_ENDED, STATUS_FAILED -> return@launch
                    }
                }
                // pollErrorTag stays set until the next successful poll clears it.
                result.onFailure { error ->
                    _state.value = _state.value.copy(pollErrorTag = errorTagFor(error))
                }
                // The delay comes after each fetch, so the first fetch runs right after bind.
                delay(pollIntervalMillis)
            }
        }
    }

    internal fun errorTagFor(err: Throwable): String = when (err) {
        is CallError.CallNotFound -> "call_not_found"
        is CallError.Forbidden -> "forbidden"
        else -> "poll_error"
    }

    companion object {
        /** Default interval between summary polls. */
        const val DEFAULT_POLL_INTERVAL_MS = 2_000L

        /** Cap on the self-chat dedupe queue. */
        private const val MAX_RECENT_SELF_CHATS = 8

        /** How long a sent body stays eligible for echo suppression. */
        internal const val SELF_CHAT_DEDUPE_WINDOW_MS = 10_000L

        /**
         * These are compared with the status field of the polled summary.
         */
        const val STATUS_ACTIVE = "active"
        const val STATUS_ENDED = "ended"
        const val STATUS_FAILED = "failed"
        const val STATUS_PENDING = "pending"

        fun factory(
            repository: CallRepository,
            pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
            balanceFetch: (suspend () -> Int)? = null,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a CallViewModel; tokenFactory and
            // ioDispatcher take their defaults.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                CallViewModel(
                    repository = repository,
                    pollIntervalMillis = pollIntervalMillis,
                    balanceFetch = balanceFetch,
                ) as T
        }
    }
}
