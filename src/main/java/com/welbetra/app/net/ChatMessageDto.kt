/*
 * Holds one chat message for serialization, optionally with a nested media attachment.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Fields that have defaults may be left out of decoded input and then take those defaults.
 */
@Serializable
data class ChatMessageDto(
    val id: String,
    val senderRole: String,
    val body: String,
    val coinCost: Int = 0,
    val createdAt: String,
    val readAt: String? = null,
    val translatedBody: String? = null,
    val detectedLang: String? = null,
    val media: ChatMessageMediaDto? = null,
)
