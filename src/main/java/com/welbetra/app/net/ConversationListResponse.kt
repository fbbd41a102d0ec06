/*
 * Decodes a JSON conversation list; an absent conversations key yields an empty list.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ConversationListResponse(
    val conversations: List<ConversationListItemDto> = emptyList()
)
