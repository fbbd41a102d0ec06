/*
 * Serializable record whose id, slug and displayName are required; its four other fields default
 * to null, so input may omit them.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamModel(
    val id: String,
    val slug: String,
    val displayName: String,
    val photoUrl: String? = null,
    val country: String? = null,
    val flag: String? = null,
    val tagline: String? = null,
)
