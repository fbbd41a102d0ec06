/*
 * Turns the backend's ISO-8601 timestamps into short display strings. Both public functions go
 * through the shared parse helper, and a null from it short-circuits to an empty string before any
 * formatting. The zone and the reference instant are parameters that default to the device zone
 * and clock, so passing them fixes the output.
 */
package com.welbetra.app.chat

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit

/**
 * Short renderings of the backend's ISO-8601 timestamps (`2024-05-01T12:30:00Z` or with an
 * offset such as `+00:00`). They need no Context, so the units are fixed short suffixes.
 *
 * An unparseable or blank timestamp renders as "" rather than throwing.
 */
object RelativeTime {

    /** Local clock time of [iso], e.g. "14:05" or "2:05 PM" by locale. */
    fun timeOfDay(iso: String, zone: ZoneId = ZoneId.systemDefault()): String {
        val instant = parse(iso) ?: return ""
        return DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(zone).format(instant)
    }

    /**
     * Time elapsed since [iso], anchored at [now]:
     *
     *  - `< 1 min`  -> "now" (a future time too)
     *  - `< 1 hour` -> "5m"
     *  - `< 1 day`  -> "3h"
     *  - `< 7 days` -> "2d"
     *  - older      -> the local date, e.g. "May 1, 2024"
     */
    fun shortAgo(iso: String, now: Instant = Instant.now(), zone: ZoneId = ZoneId.systemDefault()): String {
        val instant = parse(iso) ?: return ""
        // between gives a negative count when instant is later than now, and clamping it to zero
        // routes that case to "now". Only whole seconds count, so 59.9 seconds still reads "now".
        val seconds = ChronoUnit.SECONDS.between(instant, now).coerceAtLeast(0L)
        return when {
            seconds < 60L -> "now"
            // Integer division truncates. For example, 3,599 seconds gives "59m", while 3,600
            // falls through to the next branch as "1h".
            seconds < 3_600L -> "${seconds / 60L}m"
            seconds < 86_400L -> "${seconds / 3_600L}h"
            // 604,799 seconds still gives "6d". From exactly seven days on, the output switches to
            // a date in the given zone.
            seconds < 7L * 86_400L -> "${seconds / 86_400L}d"
            else -> DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(zone).format(instant)
        }
    }

    /** [OffsetDateTime.parse] takes both "Z" and numeric offsets; null on any failure. */
    private fun parse(iso: String): Instant? =
        runCatching { OffsetDateTime.parse(iso.trim()).toInstant() }.getOrNull()
}
