/*
 * Holds a chat message attachment's type and URL, both required when decoding.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageMediaDto(
    val type: String,
    val url: String,
)
