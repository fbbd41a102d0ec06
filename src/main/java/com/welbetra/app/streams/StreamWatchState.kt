package com.welbetra.app.streams

import com.welbetra.app.net.GiftCatalogItem
import com.welbetra.app.net.StreamJoinResponse

/**
 * Immutable state of the stream watch screen.
 */
data class StreamWatchState(
    val streamId: String? = null,
    val joining: Boolean = false,
    val join: StreamJoinResponse? = null,
    /** Error tag from the join attempt (null = no error). */
    val joinErrorTag: String? = null,
    val giftCatalog: List<GiftCatalogItem> = emptyList(),
    val tipInFlightId: String? = null,
    val chatInFlight: Boolean = false,
    val ended: Boolean = false,
    val coinBalance: Int = -1,

    val following: Boolean = false,
    val followInFlight: Boolean = false,
    val followErrorTag: String? = null,
    val reportInFlight: Boolean = false,
    val reportErrorTag: String? = null,

    val chatRows: List<StreamChatRow> = emptyList(),
)
