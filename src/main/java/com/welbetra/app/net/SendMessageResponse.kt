/*
 * Decoded send-message reply; absent coinCost, newBalance and isReplay fall back to 0 or false.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageResponse(
    val messageId: String, val conversationId: String,
    val coinCost: Int = 0, val newBalance: Int = 0, val isReplay: Boolean = false,
)
