package com.welbetra.app.streams

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.catalog.CatalogRepository
import com.welbetra.app.favorites.FavoritesRepository
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.FollowError
import com.welbetra.app.net.ModerationError
import com.welbetra.app.net.StreamError
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Viewer-side state for a live stream: join payload, gift catalog,
 * wallet balance, tips, chat, follow and report.
 *
 *  * `bind(streamId)` + `join()` fetch the join payload.
 *  * `loadGiftCatalog()` populates [StreamWatchState.giftCatalog] so the
 *    gift wheel has something to render.
 *  * `loadBalance()` populates [StreamWatchState.coinBalance] so the wheel
 *    header can show the coin count.
 *  * `sendTip(giftId)` mints (or reuses, on retry) a per-gift UUID token,
 *    sends the tip and updates [StreamWatchState.coinBalance] on success.
 *    Outcomes are reported through [effects].
 *
 * The per-giftId token is held in [pendingTipTokens] until the call reaches
 * a terminal outcome (success, insufficient balance, gift not found, stream
 * ended). A retry tap reuses the same UUID.
 */
class StreamWatchViewModel(
  private val repository: StreamRepository,
  /** Nullable so previews / tests that don't care about follow can wire
   * the watch VM without a repo. */
  private val favoritesRepository: FavoritesRepository? = null,
  /** Optional wallet balance loader. When non-null, `loadBalance()` calls
   * it; nullable so previews / tests don't need one. */
  private val balanceFetch: (suspend () -> Int)? = null,
  /** UUID minter — injectable so tests drive a deterministic token. */
  private val tokenFactory: () -> String = { UUID.randomUUID().toString() },
  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
  /** Nullable so previews / tests can still wire the VM; reports are a
   * no-op when this is null. */
  private val catalogRepository: CatalogRepository? = null,
) : ViewModel() {

  // Every update is a read-copy-write of _state.value. Writes after withContext run back on
  // viewModelScope's main dispatcher.
  private val _state = MutableStateFlow(StreamWatchState())
  val state: StateFlow<StreamWatchState> = _state.asStateFlow()

  // There is no replay, so effects emitted while nothing collects are dropped. The 16-slot buffer
  // lets tryEmit return without suspending while a slow collector catches up.
  private val _effects = MutableSharedFlow<StreamWatchEffect>(extraBufferCapacity = 16)
  val effects: SharedFlow<StreamWatchEffect> = _effects.asSharedFlow()

  /** One in-flight UUID per gift id, so the VM keeps token identity stable
   * for retries. Cleared on terminal outcome (success / insufficient /
   * not-found / stream-ended). */
  private val pendingTipTokens = mutableMapOf<String, String>()

  /** Recent outbound chat bodies, used to drop the realtime echo of our
   * own messages. Entries expire after [SELF_CHAT_DEDUPE_WINDOW_MS] so the
   * user can legitimately re-send the same line later. */
  private data class RecentChat(val text: String, val sentAtEpochMs: Long)
  private val recentSelfChats = ArrayDeque<RecentChat>()

  /** Recent own tips, used to drop the realtime echo of our own gift.
   * Entries expire after [SELF_GIFT_DEDUPE_WINDOW_MS]; other viewers'
   * tips still flow through. */
  private data class RecentGift(val giftId: String, val sentAtEpochMs: Long)
  private val recentSelfGifts = ArrayDeque<RecentGift>()

  /** Track the gift-catalog / balance fetch so repeat calls don't launch
   * another request. */
  private var catalogJob: Job? = null
  private var balanceJob: Job? = null
  private var joinJob: Job? = null
  /** Initial follow-state load. */
  private var followInitJob: Job? = null

  fun bind(streamId: String) {
    // Binding the same id again leaves the state untouched. A different id replaces only streamId;
    // all other fields keep their values.
    if (_state.value.streamId == streamId) return
    _state.value = _state.value.copy(streamId = streamId)
  }

  /**
   * Fetch the join payload for the currently-bound stream. Already-in-flight
   * joins short-circuit. On success, [StreamWatchState.join] is populated.
   * On error, [StreamWatchState.joinErrorTag] is set and
   * [StreamWatchState.ended] is mirrored so the UI can render the right
   * overlay.
   */
  fun join() {
    val streamId = _state.value.streamId ?: return
    // Only a running join short-circuits. A completed one, for example after an error, allows
    // another attempt.
    if (joinJob?.isActive == true) return
    _state.value = _state.value.copy(joining = true, joinErrorTag = null)
    joinJob = viewModelScope.launch {
      try {
        val payload = withContext(ioDispatcher) { joinStream(repository, streamId) }
        _state.value = _state.value.copy(
          joining = false,
          join = payload,
          joinErrorTag = null,
        )
        // Now we know the model id, populate the initial following state.
        initFollowState(payload.model.id)
      } catch (err: CancellationException) {
        // Rethrown so that cancellation, for example from onCleared, is not recorded as a join
        // error tag.
        throw err
      } catch (err: Throwable) {
        val tag = joinErrorTagFor(err)
        _state.value = _state.value.copy(
          joining = false,
          joinErrorTag = tag,
          // A missing stream is mirrored into `ended`.
          ended = err is StreamError.StreamNotFound,
        )
      }
    }
  }

  /** Fetch the gift catalog. Subsequent calls no-op once a fetch has been
   * launched. */
  fun loadGiftCatalog() {
    // The job reference stays set after the job finishes or fails, so the catalog is requested at
    // most once per ViewModel.
    if (catalogJob != null) return
    catalogJob = viewModelScope.launch {
      try {
        val catalog = withContext(ioDispatcher) { loadGiftCatalog(repository) }
        _state.value = _state.value.copy(giftCatalog = catalog)
      } catch (err: CancellationException) {
        throw err
      } catch (_: Throwable) {
        // Catalog fetch failures stay silent.
      }
    }
  }

  /** Pull the wallet balance. Safe no-op when no loader is wired
   * (preview / test path). */
  fun loadBalance() {
    // Checked before the job guard, so with no loader no job is recorded.
    val fetch = balanceFetch ?: return
    // As with the catalog, balanceJob is never cleared, so this fetch also runs at most once.
    // Later balances come from tip responses and insufficient-balance errors.
    if (balanceJob != null) return
    balanceJob = viewModelScope.launch {
      try {
        val balance = withContext(ioDispatcher) { fetch() }
        _state.value = _state.value.copy(coinBalance = balance)
      } catch (_: Throwable) {
        // Silent — the last-known balance stays.
      }
    }
  }

  /**
   * Fire a tip. A repeated tap on the same gift reuses the pending token
   * until the previous attempt reaches a terminal outcome.
   *
   * No-op when the stream id is unbound or the gift id matches the
   * in-flight tap.
   */
  fun sendTip(giftId: String) {
    val streamId = _state.value.streamId ?: return
    // This only blocks a re-tap of the same gift. A different gift id replaces tipInFlightId and
    // launches its own call.
    if (_state.value.tipInFlightId == giftId) return
    // Only terminal outcomes remove the entry, so after any other failure a retry of the same gift
    // sends the same UUID. Tokens are keyed per gift, so different gifts can hold separate pending
    // tokens at once.
    val token = pendingTipTokens.getOrPut(giftId) { tokenFactory() }
    _state.value = _state.value.copy(tipInFlightId = giftId)
    // Record the outbound gift BEFORE firing so the realtime echo of our
    // own tip is dropped before it hits chatRows.
    recentSelfGifts.addLast(RecentGift(giftId = giftId, sentAtEpochMs = System.currentTimeMillis()))
    // At most 8 entries are kept and the oldest is dropped first. Time-based expiry happens only
    // when shouldSuppressInboundGift runs.
    if (recentSelfGifts.size > MAX_RECENT_SELF_GIFTS) {
      recentSelfGifts.removeFirst()
    }
    viewModelScope.launch {
      try {
        val response = withContext(ioDispatcher) {
          repository.sendTip(streamId, giftId, token)
        }
        // A successful tap settles the token; the next tap gets a fresh UUID.
        pendingTipTokens.remove(giftId)
        _state.value = _state.value.copy(
          coinBalance = response.newBalance,
          tipInFlightId = null,
        )
        if (response.isReplay) {
          _effects.tryEmit(StreamWatchEffect.TipReplay(giftId, response))
        } else {
          _effects.tryEmit(StreamWatchEffect.TipSent(giftId, response))
        }
      } catch (err: CancellationException) {
        throw err
      } catch (err: Throwable) {
        // Cleared before branching so every failure re-enables tapping.
        _state.value = _state.value.copy(tipInFlightId = null)
        when (err) {
          is StreamError.TipInsufficientBalance -> {
            // Update the balance for the wallet header and clear the
            // in-flight token so a re-tap gets a fresh UUID.
            pendingTipTokens.remove(giftId)
            // The balance carried by the error replaces the stored one, so the header shows the
            // server's count.
            _state.value = _state.value.copy(coinBalance = err.balance)
            _effects.tryEmit(StreamWatchEffect.TipInsufficientBalance(err.balance))
          }
          is StreamError.GiftNotFound -> {
            // Clear the token so the next tap gets a fresh UUID.
            pendingTipTokens.remove(giftId)
            _effects.tryEmit(StreamWatchEffect.TipGiftNotFound)
          }
          is StreamError.StreamNotActive -> {
            pendingTipTokens.remove(giftId)
            // Tip errors emit StreamEnded without checking ended, so this effect can follow an
            // earlier one.
            _state.value = _state.value.copy(ended = true)
            _effects.tryEmit(StreamWatchEffect.StreamEnded)
          }
          is StreamError.StreamNotFound -> {
            // Stream gone — treat exactly like end-of-stream.
            pendingTipTokens.remove(giftId)
            _state.value = _state.value.copy(ended = true)
            _effects.tryEmit(StreamWatchEffect.StreamEnded)
          }
          else -> {
            // Any other failure ends the in-flight tap but KEEPS the token
            // pending so a retry replays the same UUID.
            _effects.tryEmit(StreamWatchEffect.TipSendFailed)
          }
        }
      }
    }
  }

  /**
   * Submit a chat message. The in-flight flag dedupes double-taps on the
   * send button. A moderation rejection is surfaced as a
   * [StreamWatchEffect.ChatBlocked] effect.
   *
   * No-op when the stream id is unbound, the body is blank, or an
   * earlier chat is still in-flight.
   */
  fun sendChat(draft: String) {
    val streamId = _state.value.streamId ?: return
    val trimmed = draft.trim()
    // Blank or whitespace-only drafts never reach the network. The trimmed body is what gets
    // painted, sent and matched against the echo.
    if (trimmed.isEmpty()) return
    if (_state.value.chatInFlight) return
    // Optimistically render the message locally before the network round
    // trip; it is dropped back out only if the server rejects it on
    // moderation grounds or the stream has ended.
    _state.value = _state.value.copy(
      chatInFlight = true,
      chatRows = _state.value.chatRows + StreamChatRow.Self(body = trimmed),
    )
    // Stored trimmed, the same form that shouldSuppressInboundChat compares against.
    recentSelfChats.addLast(
      RecentChat(text = trimmed, sentAtEpochMs = System.currentTimeMillis()),
    )
    // With more than 8 recent lines the oldest is dropped, so its echo is no longer suppressed and
    // appears as a Peer row.
    if (recentSelfChats.size > MAX_RECENT_SELF_CHATS) {
      recentSelfChats.removeFirst()
    }
    viewModelScope.launch {
      try {
        val response = withContext(ioDispatcher) {
          repository.sendChat(streamId, trimmed)
        }
        // A successful send keeps the optimistic Self row as the final transcript entry.
        _state.value = _state.value.copy(chatInFlight = false)
        _effects.tryEmit(StreamWatchEffect.ChatSent(response.senderName, trimmed))
      } catch (err: CancellationException) {
        throw err
      } catch (err: Throwable) {
        _state.value = _state.value.copy(chatInFlight = false)
        when (err) {
          is StreamError.ChatMessageBlocked -> {
            // The moderation gate fired AFTER we optimistically painted
            // the line. Pull the blocked row out of the transcript and
            // tell the user why it vanished.
            removeLastSelfRow(trimmed)
            _effects.tryEmit(
              StreamWatchEffect.ChatBlocked(
                draft = trimmed,
                categories = err.categories,
              ),
            )
          }
          is StreamError.StreamNotActive -> {
            removeLastSelfRow(trimmed)
            _state.value = _state.value.copy(ended = true)
            _effects.tryEmit(StreamWatchEffect.StreamEnded)
          }
          is StreamError.StreamNotFound -> {
            removeLastSelfRow(trimmed)
            _state.value = _state.value.copy(ended = true)
            _effects.tryEmit(StreamWatchEffect.StreamEnded)
          }
          is StreamError.ChatSendFailed -> {
            // Keep the optimistic row — it represents the user's intent.
            _effects.tryEmit(StreamWatchEffect.ChatSendFailed(trimmed))
          }
          else -> {
            _effects.tryEmit(StreamWatchEffect.ChatSendFailed(trimmed))
          }
        }
      }
    }
  }

  /**
   * Feed an inbound chat line from the realtime dispatcher.
   *
   * If the line is the echo of our own outbound chat, it is dropped
   * (de-dup by trimmed body within the 10s window).
   */
  fun onInboundChat(senderName: String, message: String, isHost: Boolean = false) {
    // A match is consumed here, so a caller that already ran shouldSuppressInboundChat on the same
    // line gets a second, independent check.
    if (shouldSuppressInboundChat(message)) return
    _state.value = _state.value.copy(
      chatRows = _state.value.chatRows + StreamChatRow.Peer(
        label = senderName,
        body = message,
        isHost = isHost,
      ),
    )
  }

  /** Append a gift banner to the chat list. */
  fun appendGiftRow(senderName: String, giftName: String, coinCost: Int) {
    _state.value = _state.value.copy(
      chatRows = _state.value.chatRows + StreamChatRow.GiftEvent(
        senderName = senderName,
        giftName = giftName,
        coinCost = coinCost,
      ),
    )
  }

  /** Public predicate so the realtime dispatcher can check whether an
   * inbound chat line is our own echo without duplicating the dedupe
   * state. A match is consumed. */
  fun shouldSuppressInboundChat(message: String): Boolean {
    val now = System.currentTimeMillis()
    // Expiry uses a strict >, so an entry exactly 10_000 ms old still matches. For example, a line
    // sent at 1_000 is still matched at 11_000 and removed at 11_001.
    recentSelfChats.removeAll { now - it.sentAtEpochMs > SELF_CHAT_DEDUPE_WINDOW_MS }
    val trimmed = message.trim()
    // Matching uses the trimmed body alone; the sender name is not consulted. indexOfFirst picks
    // the oldest matching entry, so a line sent twice needs two echoes to use up both entries.
    val idx = recentSelfChats.indexOfFirst { it.text == trimmed }
    if (idx < 0) return false
    recentSelfChats.removeAt(idx)
    return true
  }

  /** Public predicate for inbound gifts; a match is consumed. */
  fun shouldSuppressInboundGift(giftId: String): Boolean {
    val now = System.currentTimeMillis()
    // Same strict > expiry as chat: a gift recorded 10_000 ms ago still suppresses its echo.
    recentSelfGifts.removeAll { now - it.sentAtEpochMs > SELF_GIFT_DEDUPE_WINDOW_MS }
    val idx = recentSelfGifts.indexOfFirst { it.giftId == giftId }
    if (idx < 0) return false
    recentSelfGifts.removeAt(idx)
    return true
  }

  private fun removeLastSelfRow(body: String) {
    val rows = _state.value.chatRows
    // Only purge a `Self` row that actually matches `body`.
    val idx = rows.indexOfLast { it is StreamChatRow.Self && it.body == body }
    if (idx < 0) return
    val copy = rows.toMutableList()
    copy.removeAt(idx)
    _state.value = _state.value.copy(chatRows = copy)
  }

  /**
   * Toggle the optimistic follow state and fire the persistence call.
   * No-op when no favorites repo is wired or when the model id is missing.
   * On error, rolls back the local flip and sets
   * [StreamWatchState.followErrorTag]. The follow state is also seeded after
   * a successful [join] so a user who already follows this creator sees the
   * active state on entry.
   */
  fun toggleFollow() {
    val repo = favoritesRepository ?: return
    // Before a successful join the model id is absent, so the toggle is a no-op.
    val modelId = _state.value.join?.model?.id?.takeIf { it.isNotBlank() } ?: return
    if (_state.value.followInFlight) return

    // Captured before the optimistic flip so that a failure restores exactly this value.
    val previous = _state.value.following
    val next = !previous
    _state.value = _state.value.copy(
      following = next,
      followInFlight = true,
      followErrorTag = null,
    )
    viewModelScope.launch {
      try {
        val result = withContext(ioDispatcher) { toggleFollow(next, repo, modelId) }
        // The server's result is stored, and it may differ from the optimistic next value.
        _state.value = _state.value.copy(
          following = result.following,
          followInFlight = false,
          followErrorTag = null,
        )
      } catch (err: Throwable) {
        _state.value = _state.value.copy(
          following = previous,
          followInFlight = false,
          followErrorTag = classifyFollowError(err),
        )
      }
    }
  }

  fun consumeFollowError() {
    if (_state.value.followErrorTag != null) {
      _state.value = _state.value.copy(followErrorTag = null)
    }
  }

  /** Pull initial follow state for [modelId]. Best-effort; a failure is
   * treated as not followed. A toggle in flight wins. */
  private fun initFollowState(modelId: String) {
    val repo = favoritesRepository ?: return
    // followInitJob is never reset, so only the first successful join seeds the follow state.
    if (modelId.isBlank() || followInitJob != null) return
    followInitJob = viewModelScope.launch {
      val followed = try {
        withContext(ioDispatcher) { isModelFollowed(repo, modelId) }
      } catch (_: Throwable) {
        false
      }
      // Skipped while a toggle is in flight, so a slower init result cannot overwrite the user's
      // optimistic choice.
      if (!_state.value.followInFlight && _state.value.following != followed) {
        _state.value = _state.value.copy(following = followed)
      }
    }
  }

  /**
   * Submit a report for the bound stream. A blank note is sent as none.
   */
  fun submitReport(reason: String, note: String?) {
    val streamId = _state.value.streamId ?: return
    val catalog = catalogRepository ?: return
    if (_state.value.reportInFlight) return
    // The earlier error tag is cleared when a new submit starts, and reportInFlight blocks a
    // second submit until this one settles.
    _state.value = _state.value.copy(reportInFlight = true, reportErrorTag = null)
    viewModelScope.launch {
      try {
        withContext(ioDispatcher) {
          submitReport(catalog, streamId, reason, note)
        }
        _state.value = _state.value.copy(reportInFlight = false, reportErrorTag = null)
        _effects.tryEmit(StreamWatchEffect.ReportSubmitted)
      } catch (err: Throwable) {
        _state.value = _state.value.copy(
          reportInFlight = false,
          reportErrorTag = classifyReportError(err),
        )
      }
    }
  }

  fun consumeReportError() {
    if (_state.value.reportErrorTag != null) {
      _state.value = _state.value.copy(reportErrorTag = null)
    }
  }

  /** Map a report failure into an error tag. */
  private fun classifyReportError(err: Throwable): String = when (err) {
    is ModerationError.ReportTargetNotFound -> "not_found"
    is AuthError.RateLimited -> "rate_limited"
    is AuthError.Network -> "network"
    else -> "unknown"
  }

  /**
   * The room disconnected because the host ended the broadcast.
   * Idempotent — repeated calls after the end are no-ops.
   */
  fun onRoomEnded() {
    // This guard covers only this path. Tip and chat errors set ended and emit StreamEnded without
    // checking it.
    if (_state.value.ended) return
    _state.value = _state.value.copy(ended = true)
    _effects.tryEmit(StreamWatchEffect.StreamEnded)
  }

  override fun onCleared() {
    // Only these four jobs are tracked. Tip, chat, follow and report launches end when
    // viewModelScope is cancelled as the ViewModel clears.
    joinJob?.cancel(); joinJob = null
    catalogJob?.cancel(); catalogJob = null
    followInitJob?.cancel(); followInitJob = null
    balanceJob?.cancel(); balanceJob = null
    super.onCleared()
  }

  // Only StreamNotFound and LiveKitNotConfigured get their own tags; every other error maps to
  // join_failed.
  internal fun joinErrorTagFor(err: Throwable): String = when (err) {
    is StreamError.StreamNotFound -> "stream_not_found"
    is StreamError.LiveKitNotConfigured -> "livekit_not_configured"
    else -> "join_failed"
  }

  private fun classifyFollowError(err: Throwable): String = when (err) {
    is FollowError.ModelNotFound -> "not_found"
    is AuthError.Network -> "network"
    is AuthError.RateLimited -> "rate_limited"
    else -> "unknown"
  }

  companion object {
    /** Cap the recent-self-chat ring buffer so it can't grow unboundedly. */
    private const val MAX_RECENT_SELF_CHATS: Int = 8

    /** Cap the recent-self-gift ring buffer. */
    private const val MAX_RECENT_SELF_GIFTS: Int = 8

    /** 10-second window for de-duping the realtime echo of our own
     * outbound chat. */
    const val SELF_CHAT_DEDUPE_WINDOW_MS: Long = 10_000L

    /** 10-second window for de-duping the realtime echo of our own
     * optimistic tip. */
    const val SELF_GIFT_DEDUPE_WINDOW_MS: Long = 10_000L

    /**
     * Factory wiring for the watch VM; the optional dependencies default
     * to null.
     */
    fun factory(
      repository: StreamRepository,
      favoritesRepository: FavoritesRepository? = null,
      balanceFetch: (suspend () -> Int)? = null,
      catalogRepository: CatalogRepository? = null,
    ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
      // modelClass is not consulted and the cast is unchecked, so a request for any other class
      // yields a ClassCastException where the result is used.
      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(modelClass: Class<T>): T =
        StreamWatchViewModel(
          repository = repository,
          favoritesRepository = favoritesRepository,
          balanceFetch = balanceFetch,
          catalogRepository = catalogRepository,
        ) as T
    }
  }
}
