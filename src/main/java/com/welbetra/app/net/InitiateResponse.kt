package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Response of a call initiation: the call and room identifiers plus the
 * LiveKit token and URL used to join the room.
 */
@Serializable
data class InitiateResponse(
    val callId: String,
    val roomName: String,
    val userToken: String,
    val livekitUrl: String,
    // Rate per minute, read leniently by TolerantRateSerializer.
    @Serializable(with = TolerantRateSerializer::class)
    val ratePerMin: Double? = null,
)
