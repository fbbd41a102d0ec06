package com.welbetra.app.streams

import android.content.Context
import com.welbetra.app.R
import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Renders a live stream's start time relative to now:
 *
 *  - `< 1 min`   -> `live_card_started_now`
 *  - `< 1 hour`  -> `live_card_started_minutes` (minutes)
 *  - `< 1 day`   -> `live_card_started_hours`   (hours)
 *  - >= 1 day    -> `live_card_started_days`    (days)
 *
 * The current instant is injectable. An unparseable [startedAtIso] degrades to
 * `live_card_started_now` rather than throwing.
 */
object StartedAgo {

    /**
     * Formats [startedAtIso] (an ISO-8601 instant) as a relative start string
     * anchored at [now]. A future start collapses to `live_card_started_now` so
     * a negative duration is never printed.
     */
    fun format(context: Context, startedAtIso: String, now: Instant = Instant.now()): String {
        val startedAt = parseInstant(startedAtIso)
            ?: return context.getString(R.string.live_card_started_now)

        // A start in the future gives a negative count; clamping it to 0 puts it in the "now"
        // bucket.
        val elapsedSeconds = ChronoUnit.SECONDS.between(startedAt, now).coerceAtLeast(0L)
        return when {
            elapsedSeconds < 60L ->
                context.getString(R.string.live_card_started_now)
            elapsedSeconds < 60L * 60L ->
                context.getString(R.string.live_card_started_minutes, (elapsedSeconds / 60L).toInt())
            // Integer division truncates. For example, 5,400 s is 90 min, which shows as 1 hour,
            // and 86,399 s still shows as 23 hours.
            elapsedSeconds < 24L * 60L * 60L ->
                context.getString(R.string.live_card_started_hours, (elapsedSeconds / 3_600L).toInt())
            else ->
                context.getString(R.string.live_card_started_days, (elapsedSeconds / 86_400L).toInt())
        }
    }

    /**
     * Parses an ISO-8601 instant with [Instant.parse]. Returns null on any parse
     * failure so [format] degrades gracefully instead of throwing.
     */
    private fun parseInstant(iso: String): Instant? =
        runCatching { Instant.parse(iso) }.getOrNull()
}
