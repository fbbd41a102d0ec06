/*
 * Serializable reply; absent cost, balance and replay fields decode as zero or false.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendGiftResponse(
    val giftTransactionId: String,
    val coinCost: Int = 0,
    val newBalance: Int = 0,
    val isReplay: Boolean = false,
)
