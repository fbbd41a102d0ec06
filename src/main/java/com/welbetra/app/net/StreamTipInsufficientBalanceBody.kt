/*
 * Serializable error body with a message and a balance that defaults to 0 when missing.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class StreamTipInsufficientBalanceBody(
    val error: String,
    val balance: Int = 0,
)
