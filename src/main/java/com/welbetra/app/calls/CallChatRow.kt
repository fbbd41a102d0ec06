package com.welbetra.app.calls

/** A transcript row — either me or the peer. */
sealed interface CallChatRow {
    /** Local-actor outbound message, labelled with `R.string.call_chat_self_label`. */
    data class Self(val body: String) : CallChatRow

    /** Inbound message tagged with the peer's [label]. */
    data class Peer(val label: String, val body: String) : CallChatRow
}
