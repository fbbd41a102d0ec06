package com.welbetra.app.chat

import com.welbetra.app.net.ConversationListItemDto

/** Inbox screen state. */
data class InboxState(
    val isLoading: Boolean = false,
    val conversations: List<ConversationListItemDto> = emptyList(),
    /** False until the first load answers, so the empty state never flashes before it. */
    val hasLoadedOnce: Boolean = false,
    /** "network", "server" or "generic" after a failed load; null after a good one. */
    val errorTag: String? = null,
)
