/*
 * Runs the chat screen for one model: every write goes into a single ConversationState flow, and
 * one-shot UI events go out on an effects stream. A send adds or reuses a pending bubble, calls
 * the repository on ioDispatcher, then hands the result to onSendSuccess or onSendFailure, which
 * rewrite that bubble and the error tags. refreshOnce runs from the polling loop, from refresh()
 * and after every successful send. It replaces the message list and drops pending bubbles whose
 * server id has come back. pendingClientToken ties retry to send, and appendedMessageIds, filled
 * by both sends and refreshes, decides what counts as a replay. Nothing loads until a conversation
 * id is bound, either through bind or from the first successful send's response.
 */
package com.welbetra.app.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.ChatError
import com.welbetra.app.net.SendMessageMediaRef
import com.welbetra.app.net.SendMessageResponse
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
 * ConversationViewModel.
 *
 * Drives the model conversation screen: load, send, retry, mark-read, and a polling loop
 * controlled through [startPolling]/[stopPolling].
 *
 * Send pipeline:
 *  1. reuse or generate a clientToken
 *  2. show pending bubble
 *  3. call repository.sendMessage(modelId, body, clientToken, media)
 *  4. on success → attach the server message id, store conversationId, update balance,
 *     emit [ConversationEffect.Sent] (unless it is a replay of a known message),
 *     refresh messages once
 *  5. on ChatError.BlockedContent → drop the pending bubble, remember the categories, emit
 *     [ConversationEffect.BlockedContent] and [ConversationEffect.RestoreDraft]
 *  6. on ChatError.InsufficientBalance → mark pending as Failed + InsufficientBalance marker,
 *     update balance, emit [ConversationEffect.InsufficientBalance]
 *  7. on ChatError.Blocked / CountryBlocked / ModelNotFound → mark pending as Failed,
 *     emit [ConversationEffect.NotAllowed]
 *  8. on any other failure → mark pending as Failed, emit [ConversationEffect.SendFailed]
 */
class ConversationViewModel(
    private val repository: ChatRepository,
    private val modelId: String,
    private val pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
    private val tokenFactory: () -> String = { UUID.randomUUID().toString() },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {

    // Single source of truth for the screen; every handler reads the current value and writes back
    // a copy, and the launched coroutines resume on viewModelScope's main dispatcher after
    // withContext.
    private val _state = MutableStateFlow(ConversationState())
    val state: StateFlow<ConversationState> = _state.asStateFlow()

    // No replay and an 8-slot buffer, so tryEmit never suspends. An effect emitted with no
    // collector is dropped, and one emitted while 8 are still unconsumed is lost.
    private val _effects = MutableSharedFlow<ConversationEffect>(extraBufferCapacity = 8)
    val effects: SharedFlow<ConversationEffect> = _effects.asSharedFlow()

    // Holds the polling coroutine so startPolling can detect a running loop and stopPolling can
    // cancel it.
    private var pollJob: Job? = null
    // Set by retry before send, or by send itself on a first attempt. Every outcome handler clears
    // it, so only an explicit retry ever reuses a token.
    private var pendingClientToken: String? = null

    /** Message ids already seen — used to detect replayed sends. */
    private val appendedMessageIds: MutableSet<String> = mutableSetOf()

    /**
     * Bind the VM to a conversation. Idempotent for the same id. Does NOT auto-start
     * polling — call [startPolling] for that.
     */
    fun bind(conversationId: String?) {
        // Same id, including null to null, leaves the state untouched; a different id keeps the
        // old messages until the next refresh replaces them.
        if (conversationId == _state.value.conversationId) return
        // Rebind: only the conversation id changes; messages will reload on next refresh().
        _state.value = _state.value.copy(conversationId = conversationId)
    }

    /** Start the polling loop (every [pollIntervalMillis]). No-op while a loop is active. */
    fun startPolling() {
        // A cancelled or finished job reports isActive false, so the loop can be restarted after
        // stopPolling.
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            // First refresh immediately so the screen has fresh data without waiting.
            refreshOnce()
            while (true) {
                // With the default 5_000 ms, refreshes run at roughly 0 s, 5 s, 10 s and so on,
                // plus the time each call takes. The delay is also where cancellation from
                // stopPolling takes effect.
                delay(pollIntervalMillis)
                refreshOnce()
            }
        }
    }

    /** Stop the polling loop. */
    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    /** One-shot refresh. */
    fun refresh() {
        // Launched separately from the polling job, so stopPolling does not cancel it and it may
        // overlap a poll; the stale-id check inside refreshOnce covers rebinds.
        viewModelScope.launch { refreshOnce() }
    }

    /** Send a plain-text message. Rejects empty / whitespace-only bodies without sending. */
    fun sendText(body: String) {
        send(body, mediaRef = null, mediaPreviewUri = null)
    }

    /** Send a media message with a caption. */
    fun sendMedia(storagePath: String, mediaType: String, caption: String, previewUri: String? = null) {
        send(body = caption, mediaRef = SendMessageMediaRef(mediaType = mediaType, storagePath = storagePath), mediaPreviewUri = previewUri)
    }

    /**
     * Resend a [PendingOutgoing.Status.Failed] bubble under its own clientToken, so the backend
     * can dedupe, with its media if it had any. Ignored while another send is in flight.
     */
    fun retry(pending: PendingOutgoing) {
        // Only Failed bubbles qualify, and the isSending guard keeps retry from overwriting
        // pendingClientToken while another send still owns it.
        if (_state.value.isSending || pending.status != PendingOutgoing.Status.Failed) return
        pendingClientToken = pending.clientToken
        // The mediaType falls back to an empty string when a stored path exists without a type, so
        // the media reference is still rebuilt from the path.
        val mediaRef = pending.mediaStoragePath?.let { path ->
            SendMessageMediaRef(mediaType = pending.mediaType.orEmpty(), storagePath = path)
        }
        send(pending.body, mediaRef, pending.mediaPreviewUri)
    }

    // Shared by text, media and retry sends. The guards, the bubble update and the isSending flag
    // all run synchronously before the network call is launched.
    private fun send(
        body: String,
        mediaRef: SendMessageMediaRef?,
        mediaPreviewUri: String?,
    ) {
        // isSending is set true below before the coroutine starts, so a second tap during a send
        // returns here.
        if (_state.value.isSending) return
        val trimmed = body.trim()
        // A caption of only spaces still sends when media is attached, with an empty body; text
        // with no media must have a non-blank trimmed body.
        if (trimmed.isEmpty() && mediaRef == null) return

        // Reuse the pending clientToken on retry so the backend can dedupe;
        // generate a new one on first send.
        val token = pendingClientToken ?: tokenFactory().also { pendingClientToken = it }

        // If this token already has a pending bubble (retry), update it instead of appending.
        val updatedPending = _state.value.pendingOutgoing.let { existing ->
            val idx = existing.indexOfFirst { it.clientToken == token }
            // Only a retried token matches an existing bubble. For example, a Failed "pending-abc"
            // bubble is switched back to Sending in place rather than duplicated.
            if (idx >= 0) {
                // On retry the preview, type and path are kept from the old bubble when the new
                // call passes null. The failure reason and server id are cleared so the bubble
                // looks freshly sent.
                existing.mapIndexed { i, p ->
                    if (i == idx) p.copy(status = PendingOutgoing.Status.Sending,
                        body = trimmed, mediaPreviewUri = mediaPreviewUri ?: p.mediaPreviewUri,
                        mediaType = mediaRef?.mediaType ?: p.mediaType,
                        mediaStoragePath = mediaRef?.storagePath ?: p.mediaStoragePath,
                        failureReason = null, serverMessageId = null)
                    else p
                }
            } else {
                // Show optimistic pending bubble.
                existing + PendingOutgoing(
                    localId = "pending-$token",
                    clientToken = token,
                    body = trimmed,
                    mediaPreviewUri = mediaPreviewUri,
                    mediaType = mediaRef?.mediaType,
                    createdAtMillis = nowMillis(),
                    status = PendingOutgoing.Status.Sending,
                    mediaStoragePath = mediaRef?.storagePath,
                )
            }
        }
        // Clearing the draft and both error fields here means a new send hides the previous error
        // at once; BlockedContent later puts the draft back.
        _state.value = _state.value.copy(
            pendingOutgoing = updatedPending,
            isSending = true,
            draftBody = "",
            blockedContentCategories = null,
            sendErrorTag = null,
        )

        viewModelScope.launch {
            val result = try {
                // Cancellation is rethrown so that clearing the ViewModel stops the coroutine.
                // Every other throwable, including ChatError values, becomes a Result for the
                // handlers.
                Result.success(withContext(ioDispatcher) { repository.sendMessage(modelId, trimmed, token, mediaRef) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result.onSuccess { resp -> onSendSuccess(token, trimmed, resp) }
            result.onFailure { err -> onSendFailure(token, trimmed, err) }
        }
    }

    // Marks the bubble with its server id but keeps it visible; the refresh launched at the end
    // removes it once that id shows up in the message list.
    private fun onSendSuccess(
        token: String,
        body: String,
        resp: SendMessageResponse,
    ) {
        pendingClientToken = null
        // A response flagged isReplay counts as a replay only if its id was already seen. For
        // example, isReplay=true with id m1 unseen still emits Sent; with m1 already in the set,
        // nothing is emitted.
        val isReplay = resp.isReplay && appendedMessageIds.contains(resp.messageId)
        appendedMessageIds += resp.messageId
        val newPending = _state.value.pendingOutgoing.map { p ->
            if (p.clientToken == token) p.copy(serverMessageId = resp.messageId)
            else p
        }
        // An already-bound conversation id wins. The response's id only fills a null, which is how
        // a first message in a new conversation enables refreshes.
        _state.value = _state.value.copy(
            conversationId = _state.value.conversationId ?: resp.conversationId,
            pendingOutgoing = newPending,
            isSending = false,
            draftBody = "",
            lastBalance = resp.newBalance,
            lastCoinCost = resp.coinCost,
            blockedContentCategories = null,
            sendErrorTag = null,
        )
        if (!isReplay) {
            _effects.tryEmit(ConversationEffect.Sent(resp))
        }
        // Refresh so the optimistic row gets replaced by the canonical server row.
        viewModelScope.launch { refreshOnce() }
    }

    // Every branch clears pendingClientToken and isSending; they differ in whether the bubble
    // stays, which failure reason and tag it gets, and which effect goes out.
    private fun onSendFailure(token: String, body: String, err: Throwable) {
        when (err) {
            is ChatError.BlockedContent -> {
                pendingClientToken = null
                val categories = err.categories
                // A blocked-content bubble is removed rather than marked Failed, so it cannot be
                // retried; the trimmed text comes back as the draft instead.
                val newPending = _state.value.pendingOutgoing.filter { it.clientToken != token }
                _state.value = _state.value.copy(
                    pendingOutgoing = newPending,
                    isSending = false,
                    draftBody = body,
                    blockedContentCategories = categories,
                    sendErrorTag = null,
                )
                // Both effects fire in this order: first the categories, then the text to put back
                // in the input.
                _effects.tryEmit(ConversationEffect.BlockedContent(categories))
                _effects.tryEmit(ConversationEffect.RestoreDraft(body))
            }

            is ChatError.InsufficientBalance -> {
                pendingClientToken = null
                val newBalance = err.balance
                val newPending = _state.value.pendingOutgoing.map { p ->
                    if (p.clientToken == token) p.copy(
                        status = PendingOutgoing.Status.Failed,
                        failureReason = PendingOutgoing.FailureReason.InsufficientBalance,
                    ) else p
                }
                // The balance reported by the error replaces lastBalance, so the screen shows the
                // amount the server actually refused against.
                _state.value = _state.value.copy(
                    pendingOutgoing = newPending,
                    isSending = false,
                    lastBalance = newBalance,
                    sendErrorTag = "insufficient_balance",
                )
                _effects.tryEmit(ConversationEffect.InsufficientBalance(err.balance))
            }

            is ChatError.Blocked,
            is ChatError.CountryBlocked,
            is ChatError.ModelNotFound,
            -> {
                // Non-retryable: clear token so next send generates a fresh one.
                pendingClientToken = null
                // The else arm is unreachable inside this branch and only satisfies the exhaustive
                // when.
                val tag = when (err) {
                    is ChatError.Blocked -> "blocked"
                    is ChatError.CountryBlocked -> "country_blocked"
                    is ChatError.ModelNotFound -> "model_not_found"
                    else -> "send_failed"
                }
                val failedPending = _state.value.pendingOutgoing.map { p ->
                    if (p.clientToken == token) p.copy(
                        status = PendingOutgoing.Status.Failed,
                        failureReason = PendingOutgoing.FailureReason.NotAllowed,
                    ) else p
                }
                _state.value = _state.value.copy(
                    pendingOutgoing = failedPending,
                    isSending = false,
                    sendErrorTag = tag,
                )
                _effects.tryEmit(ConversationEffect.NotAllowed(tag))
            }

            is ChatError.InvalidBody -> {
                pendingClientToken = null
                val errTag = "invalid_body"
                // An invalid body is marked with the retryable reason and emits SendFailed, but
                // its tag "invalid_body" lets the UI tell it apart from network failures.
                val failedPending = _state.value.pendingOutgoing.map { p ->
                    if (p.clientToken == token) p.copy(
                        status = PendingOutgoing.Status.Failed,
                        failureReason = PendingOutgoing.FailureReason.RetryableNetworkOrServer,
                    ) else p
                }
                _state.value = _state.value.copy(
                    pendingOutgoing = failedPending,
                    isSending = false,
                    sendErrorTag = errTag,
                )
                _effects.tryEmit(ConversationEffect.SendFailed)
            }

            else -> {
                // Retryable (network / server): keep the pending bubble as Failed; its own
                // clientToken stays on it, so a tap on it retries under that token.
                pendingClientToken = null
                val tag = "network_or_server"
                val failedPending = _state.value.pendingOutgoing.map { p ->
                    if (p.clientToken == token) p.copy(
                        status = PendingOutgoing.Status.Failed,
                        failureReason = PendingOutgoing.FailureReason.RetryableNetworkOrServer,
                    ) else p
                }
                _state.value = _state.value.copy(
                    pendingOutgoing = failedPending,
                    isSending = false,
                    sendErrorTag = tag,
                )
                _effects.tryEmit(ConversationEffect.SendFailed)
            }
        }
    }

    /**
     * Pull the conversation's current message window and reconcile with local state.
     *
     * - On success: adds message ids to [appendedMessageIds], replaces the messages,
     *   filters out resolved pending bubbles and updates the unread model message ids.
     * - On [ChatError.ConversationNotFound]: sets `pollErrorTag` = "conversation_not_found".
     * - On other failures: sets `pollErrorTag` only while nothing has loaded yet
     *   (`hasLoadedOnce = false`); otherwise ignored.
     */
    private suspend fun refreshOnce() {
        // With no bound conversation there is nothing to list, so polling before bind or before a
        // first send does nothing.
        val cid = _state.value.conversationId ?: return
        // The conversation id is captured before the suspend call, which allows the stale-answer
        // check after it returns.
        val outcome = try {
            Result.success(withContext(ioDispatcher) { repository.listMessages(cid) })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A rebind to another conversation meanwhile makes this answer stale.
        if (_state.value.conversationId != cid) return
        outcome.onSuccess { resp ->
            // ── Remember the ids of messages seen on the server ─────────────────
            appendedMessageIds.addAll(resp.messages.map { it.id })
            // Unread means sent by the model, matched case-insensitively on the role, with no
            // readAt yet.
            val newUnread = resp.messages
                .filter { it.senderRole.equals("model", ignoreCase = true) && it.readAt == null }
                .map { it.id }
                .toSet()
            val previousUnread = _state.value.unreadModelIds
            // Clear pending bubbles that now have a server counterpart
            val filteredPending = _state.value.pendingOutgoing.filterNot { p ->
                val sid = p.serverMessageId
                // Bubbles with no server id (still sending or failed) are always kept; a bubble is
                // dropped only once its id appears in this response.
                sid != null && resp.messages.any { it.id == sid }
            }
            // A success clears any earlier poll error, including conversation_not_found, and marks
            // the first load as done.
            _state.value = _state.value.copy(
                messages = resp.messages,
                pendingOutgoing = filteredPending,
                unreadModelIds = newUnread,
                pollErrorTag = null,           // clear any previous error on success
                hasLoadedOnce = true,
            )
            // Fires only when the unread set changes and is not empty. For example, going from {a}
            // to {a, b} emits UnreadFromModel(2); polling {a, b} again emits nothing.
            if (newUnread.isNotEmpty() && newUnread != previousUnread) {
                _effects.tryEmit(ConversationEffect.UnreadFromModel(newUnread.size))
            }
        }
        // ConversationNotFound is surfaced at any time and also sets hasLoadedOnce. Other errors
        // only set a tag before the first successful or not-found load.
        outcome.onFailure { err ->
            when (err) {
                is ChatError.ConversationNotFound -> {
                    // The conversation was deleted or became inaccessible mid-session.
                    // Set a persistent error marker so the UI can show a "not found" message.
                    _state.value = _state.value.copy(
                        pollErrorTag = "conversation_not_found",
                        hasLoadedOnce = true,
                    )
                }
                else -> {
                    // Network / server errors: only surfaced on the initial load.
                    if (!_state.value.hasLoadedOnce) {
                        _state.value = _state.value.copy(pollErrorTag = errorTagFor(err))
                    }
                    // Later failures are ignored.
                }
            }
        }
    }

    /**
     * Mark the conversation as read.
     *
     * Best-effort: failures are swallowed, and the local unread set is only cleared when
     * the call succeeds.
     */
    fun markRead() {
        // The id is read before launching, so the call targets the conversation bound when
        // markRead was invoked.
        val cid = _state.value.conversationId ?: return
        viewModelScope.launch {
            try {
                // The unread set is cleared only after the call returns normally; on failure it
                // stays as is until a later refresh recomputes it from readAt.
                withContext(ioDispatcher) { repository.markRead(cid) }
                // Wipe local unread set — backend will return readAt on next refresh.
                _state.value = _state.value.copy(unreadModelIds = emptySet())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Ignored: mark-read is best-effort.
            }
        }
    }

    // Stops polling explicitly, although viewModelScope is cancelled when the ViewModel is cleared
    // anyway.
    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }

    /** Test-only helper: stop the polling loop without going through the lifecycle. */
    internal fun stopForTest() {
        // Lets tests end the infinite polling loop so test coroutines can finish.
        stopPolling()
    }

    /**
     * Maps a [Throwable] to a short error tag for [ConversationState.pollErrorTag].
     */
    internal fun errorTagFor(err: Throwable): String = when (err) {
        is com.welbetra.app.net.AuthError.Network -> "network"
        is ChatError.ConversationNotFound -> "conversation_not_found"
        else -> "server"
    }

    companion object {
        /**
         * Default gap between the end of one poll and the start of the next.
         */
        const val DEFAULT_POLL_INTERVAL_MS: Long = 5_000L

        /**
         * Builds instances with only a repository, model id and interval; the token generator,
         * dispatcher and clock keep their defaults of random UUIDs, Dispatchers.IO and the system
         * clock.
         */
        fun factory(
            repository: ChatRepository,
            modelId: String,
            pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory returns a ConversationViewModel whatever
            // modelClass is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ConversationViewModel(repository, modelId, pollIntervalMillis) as T
        }
    }
}
