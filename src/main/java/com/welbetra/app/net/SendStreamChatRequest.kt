/*
 * Serializable body carrying one chat message, which is required because it has no default.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendStreamChatRequest(
    val message: String,
)
