package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Only conversationId and modelId are required; other missing fields decode to their defaults, or
 * null.
 */
@Serializable
data class ConversationListItemDto(
    val conversationId: String,
    val modelId: String,
    val modelDisplayName: String = "",
    val modelSlug: String = "",
    val lastMessageAt: String = "",
    val lastMessagePreview: String = "",
    val translatedLastMessagePreview: String? = null,
    val lastMessageDetectedLang: String? = null,
    val unreadCount: Int = 0,
    val modelPhotoUrl: String? = null,
    val modelAppearsOnline: Boolean? = null,
)
