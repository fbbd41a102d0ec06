/*
 * Immutable state before a call; all fields default to null or false, so PreCallState() holds no
 * balance, error or rate yet.
 */
package com.welbetra.app.calls

internal data class PreCallState(
    val coinBalance: Int? = null,
    val balanceLoading: Boolean = false,
    val initiating: Boolean = false,
    val errorTag: String? = null,
    val requiredCoins: Int? = null,
    val freshRate: Double? = null
)
