package com.welbetra.app.streams

import com.welbetra.app.net.SendStreamTipResponse

/**
 * One-shot side effects emitted to the stream watch view.
 */
sealed interface StreamWatchEffect {

    /** Tip accepted. */
    data class TipSent(val giftId: String, val resp: SendStreamTipResponse) : StreamWatchEffect

    /** Tip answered as a replay of an earlier request. */
    data class TipReplay(val giftId: String, val resp: SendStreamTipResponse) : StreamWatchEffect

    /** Not enough coins to send the tip. */
    data class TipInsufficientBalance(val balance: Int) : StreamWatchEffect

    /** The selected gift was not found. */
    data object TipGiftNotFound : StreamWatchEffect

    /** Other tip failure. */
    data object TipSendFailed : StreamWatchEffect

    /** Chat message sent. */
    data class ChatSent(val senderName: String, val message: String) : StreamWatchEffect

    /** Chat message blocked; carries the draft and the matched categories. */
    data class ChatBlocked(val draft: String, val categories: List<String>) : StreamWatchEffect

    /** Chat message could not be sent. */
    data class ChatSendFailed(val draft: String) : StreamWatchEffect

    /**
     * Report accepted. It carries no data and is a one-shot effect, so StreamWatchState keeps no
     * record of it; a confirmation shown from it is not shown again when the state is re-rendered.
     */
    data object ReportSubmitted : StreamWatchEffect

    /** The stream has ended. */
    data object StreamEnded : StreamWatchEffect
}
