/*
 * Immutable snapshot of a call screen's data (call summary, gift catalog and pending gift, poll
 * error, coin balance, chat rows) plus a derived flag for when live UI shows.
 */
package com.welbetra.app.calls

import com.welbetra.app.net.CallSummaryDto
import com.welbetra.app.net.GiftCatalogItem

data class CallState(
    val callId: String? = null,
    val summary: CallSummaryDto? = null,
    val giftCatalog: List<GiftCatalogItem> = emptyList(),
    val giftCatalogLoading: Boolean = false,
    val giftInFlightId: String? = null,
    val pollErrorTag: String? = null,
    val remoteJoined: Boolean = false,
    val coinBalance: Int = -1,
    val chatRows: List<CallChatRow> = emptyList(),
    val lastGiftLine: GiftLine? = null,
) {
    /**
     * True once remoteJoined is set or the summary status is "active"; a null summary gives false
     * unless remoteJoined is true.
     */
    val shouldShowLiveUi: Boolean
        get() = remoteJoined || summary?.status == "active"
}
