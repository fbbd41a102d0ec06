/*
 * Sends a chat message to a stream through the repository, returning its reply.
 */
package com.welbetra.app.streams

import com.welbetra.app.net.SendStreamChatResponse

suspend fun sendChat(
    repository: StreamRepository,
    streamId: String,
    message: String,
): SendStreamChatResponse = repository.sendChat(streamId, message)
