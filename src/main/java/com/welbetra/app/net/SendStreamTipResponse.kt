/*
 * Serializable result model for sending a stream tip.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Only giftTransactionId must be present; any omitted field decodes to its default.
 */
@Serializable
data class SendStreamTipResponse(
    val giftTransactionId: String,
    val ledgerId: String = "",
    val coinCost: Int = 0,
    val newBalance: Int = 0,
    val isReplay: Boolean = false,
)
