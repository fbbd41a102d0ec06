package com.welbetra.app.streams

/**
 * One line in the viewer's live-chat tape.
 */
sealed interface StreamChatRow {

    /** The signed-in viewer's own message. */
    data class Self(val body: String) : StreamChatRow

    /**
     * A message from another participant. Rows with [isHost] set render with a
     * host badge.
     */
    data class Peer(
        val label: String,
        val body: String,
        val isHost: Boolean = false,
    ) : StreamChatRow

    /**
     * Gift-receipt event row.
     *
     * @property senderName Name of the gift sender.
     * @property giftName Label of the gift.
     * @property coinCost Coin cost of the gift.
     */
    data class GiftEvent(
        val senderName: String,
        val giftName: String,
        val coinCost: Int,
    ) : StreamChatRow
}
