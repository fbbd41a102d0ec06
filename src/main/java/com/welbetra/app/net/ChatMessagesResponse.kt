/*
 * Chat messages payload; an absent messages field decodes to an empty list.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessagesResponse(
	val messages: List<ChatMessageDto> = emptyList(),
)
