/*
 * Holds one public profile decoded by kotlinx.serialization. Only id, slug and displayName must be
 * present; every other property has a default, so a missing key becomes null, an empty list or
 * false rather than a decoding error.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * The generated serializer matches JSON keys to these property names. The rate property alone goes
 * through a custom serializer.
 */
@Serializable
data class PublicModel(
    val id: String,
    val slug: String,
    val displayName: String,
    val age: Int? = null,
    val country: String? = null,
    val countryCode: String? = null,
    val flag: String? = null,
    val city: String? = null,
    // Decoded through [TolerantRateSerializer]; an absent rate defaults to null.
    @Serializable(with = TolerantRateSerializer::class)
    val rate: Double? = null,
    val tagline: String? = null,
    val bio: String? = null,
    val photoUrl: String? = null,
    val languages: List<String> = emptyList(),
    val englishLevel: String? = null,
    val interests: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val likes: Int? = null,
    val followers: Int? = null,
    val rating: Double? = null,
    val reviewCount: Int? = null,
    val joined: String? = null,
    val appearsOnline: Boolean = false,
    val isLive: Boolean = false,
)
