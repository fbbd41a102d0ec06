/*
 * Holds one gift entry: its name, coin cost and whether this user sent it.
 */
package com.welbetra.app.calls

data class GiftLine(
    val giftName: String,
    val coinCost: Int,
    val fromSelf: Boolean,
)
