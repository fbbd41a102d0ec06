/*
 * Chat-send result where missing fields decode to false and an empty sender name.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendStreamChatResponse(
    val sent: Boolean = false,
    val senderName: String = "",
)
