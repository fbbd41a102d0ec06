package com.welbetra.app.net

import kotlinx.serialization.Serializable

// ── Suivis ────────────────────────────────────────────────────────────────────

@Serializable
data class FollowedModel(
    val id: String,
    val slug: String,
    val displayName: String,
    val photoUrl: String? = null,
    val country: String? = null,
    val countryCode: String? = null,
    val flag: String? = null,
    val rate: Double? = null,
    val rating: Double? = null,
    val reviewCount: Int? = null,
    val followers: Int? = null,
    val appearsOnline: Boolean = false,
    val isLive: Boolean = false,
)
