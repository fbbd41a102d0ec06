/*
 * Lets the activity be passed wherever a (ChatMessageDto) -> Unit callback is expected; each call
 * goes straight through.
 */
package com.welbetra.app.chat

import com.welbetra.app.net.ChatMessageDto

/** Forwards a tapped message to [ConversationActivity.onMessageMediaClick]. */
internal class MessageMediaClickHandler(private val receiver: ConversationActivity) :
    (ChatMessageDto) -> Unit {
    override fun invoke(message: ChatMessageDto) =
        receiver.onMessageMediaClick(message)
}
