package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Error body reporting the current balance and the amount required.
 */
@Serializable
data class InsufficientBalanceBody(
    val error: String,
    val balance: Int = 0,
    val required: Int = 0,
)
