/*
 * Serializable chat event whose fields all have defaults, so missing JSON keys still decode.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class StreamChatEvent(
    val type: String = TYPE_STREAM_CHAT,
    val senderName: String = "",
    val message: String = "",
) {
    companion object {
        const val TYPE_STREAM_CHAT = "stream_chat"
    }
}
