/*
 * Closed set of one-off conversation outcomes, so an exhaustive when must handle each one,
 * including refusals that carry their reason.
 */
package com.welbetra.app.chat

import com.welbetra.app.net.SendMessageResponse

sealed interface ConversationEffect {
    data class RestoreDraft(val body: String) : ConversationEffect
    data class InsufficientBalance(val balance: Int): ConversationEffect
    data class BlockedContent(val categories: List<String>): ConversationEffect
    data class NotAllowed(val tag: String): ConversationEffect
    /**
     * Holds no data, so one shared instance serves every failure.
     */
    data object SendFailed: ConversationEffect
    data class UnreadFromModel(val newCount: Int): ConversationEffect
    data class Sent(val resp: SendMessageResponse): ConversationEffect
}
