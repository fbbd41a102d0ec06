/*
 * Immutable snapshot of one conversation screen: server messages, queued outgoing sends, send
 * progress and last errors.
 */
package com.welbetra.app.chat

import com.welbetra.app.net.ChatMessageDto

data class ConversationState(
    val conversationId: String? = null,
    val messages: List<ChatMessageDto> = emptyList(),
    val pendingOutgoing: List<PendingOutgoing> = emptyList(),
    val unreadModelIds: Set<String> = emptySet(),
    val isSending: Boolean = false,
    val draftBody: String = "",
    val lastBalance: Int? = null,
    val lastCoinCost: Int? = null,
    val blockedContentCategories: List<String>? = null,
    val sendErrorTag: String? = null,
    val pollErrorTag: String? = null,
    val hasLoadedOnce: Boolean = false,
) {
    /**
     * Recomputed on each read; 3 messages and 1 pending give 4 rows, the pending one last.
     */
    val displayRows: List<ChatRow>
        get() = messages.map { ChatRow.Server(it) } + pendingOutgoing.map { ChatRow.Outgoing(it) }
}
