package com.welbetra.app.calls

import java.util.Locale

/**
 * Format an elapsed-seconds count as the in-call timer label: `MM:SS` under an
 * hour, `H:MM:SS` at/over an hour (so a 2-hour call reads `2:00:00`, not
 * `120:00`). Negative input clamps to `00:00`.
 */
fun formatCallElapsed(seconds: Long): String {
    // For example, 7265 s gives h=2, m=1, s=5, shown as "2:01:05".
    val total = seconds.coerceAtLeast(0L)
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
    else String.format(Locale.US, "%02d:%02d", m, s)
}
