package com.welbetra.app.chat

import com.welbetra.app.net.ChatMessageDto

/**
 * A single row of the conversation: either a persisted message from the
 * server or a just-sent item we show optimistically.
 */
sealed interface ChatRow {
    val rowKey: String

    data class Server(val message: ChatMessageDto) : ChatRow {
        /**
         * The prefixes keep server and outgoing keys apart even when ids match, e.g. "srv:7"
         * versus "out:7".
         */
        override val rowKey = "srv:${message.id}"
    }

    data class Outgoing(val pending: PendingOutgoing) : ChatRow {
        override val rowKey = "out:${pending.localId}"
    }
}
