/*
 * Holds one call's summary for kotlinx.serialization, and decoding requires all four string
 * fields.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Fields absent from the input decode to their defaults: null, or zero for both counts.
 */
@Serializable
data class CallSummaryDto(
    val callId: String,
    val status: String,
    val modelId: String,
    val modelDisplayName: String,
    val startedAt: String? = null,
    val endedAt: String? = null,
    val durationSeconds: Int = 0,
    val totalCoinsDebited: Int = 0,
    val endReason: String? = null,
    val customerDisplayName: String? = null,
    val modelPhotoUrl: String? = null,
)
