package com.welbetra.app.billing

import kotlin.math.ceil

/**
 * The billed per-minute session rate and the labels and minimums derived from it.
 */
object BilledRate {
    /** Per-minute rate used when no positive rate is available. */
    const val FALLBACK_COINS_PER_MIN = 20

    /** Streams lock a 3-minute minimum. */
    const val STREAM_CALL_MIN_MINUTES = 3

    /** Coins per minute as a whole number, rounded up; falls back for a missing or non-positive rate. */
    fun coinsPerMin(rate: Double?): Int = if (rate == null || rate <= 0.0) FALLBACK_COINS_PER_MIN else ceil(rate).toInt()

    /** e.g. "16 coins / 1 min" — the billed rate alone, no minimum. */
    fun label(ratePerMin: Int): String = "$ratePerMin coins / 1 min"

    /** The 3-minute-minimum total, e.g. 48 at 16/min. */
    fun streamCallMinCoins(ratePerMin: Int): Int = ratePerMin * STREAM_CALL_MIN_MINUTES
}
