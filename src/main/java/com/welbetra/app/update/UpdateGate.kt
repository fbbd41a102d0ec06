package com.welbetra.app.update

import android.content.Context
import android.content.SharedPreferences

/**
 * Throttle for the update check.
 *
 * The timestamp is stamped via markChecked(), not by shouldCheck(), so the
 * interval only starts once the caller reports the check as done.
 */
class UpdateGate(
    private val prefs: SharedPreferences,
    private val now: () -> Long = System::currentTimeMillis,
    private val minIntervalMs: Long = DEFAULT_INTERVAL_MS,
) {
    /** True while the last recorded check is at least minIntervalMs old. */
    fun shouldCheck(): Boolean {
        // A missing key reads as 0, so the first check on a fresh install passes.
        val last = prefs.getLong(KEY_LAST_CHECK, 0L)
        // If the clock moves behind the stored time, checks stop until it catches up.
        return now() - last >= minIntervalMs
    }

    /** Records the current time as the moment of the last check. */
    fun markChecked() {
        prefs.edit().putLong(KEY_LAST_CHECK, now()).apply()
    }

    companion object {
        const val KEY_LAST_CHECK = "last_check_at"
        const val PREFS_FILE = "welbetra_update_gate"
        /**
         * 24 h = 86,400,000 ms; the 1000L makes the product Long.
         */
        const val DEFAULT_INTERVAL_MS = 24 * 60 * 60 * 1000L

        fun forContext(context: Context) = UpdateGate(
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE),
        )
    }
}
