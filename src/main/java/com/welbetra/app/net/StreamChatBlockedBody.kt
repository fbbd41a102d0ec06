/*
 * Serializable error body: an error string plus category labels, defaulting to empty.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
internal data class StreamChatBlockedBody(
    val error: String,
    val categories: List<String> = emptyList(),
)
