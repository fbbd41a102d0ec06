/*
 * Serializable error body: the error string is required, and a missing balance decodes as zero.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendInsufficientBalanceBody(
    val error: String,
    val balance: Int = 0,
)
