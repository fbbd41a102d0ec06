/*
 * Decodes a profile; id, slug and name must be present, and the rest default to null.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedModel(
    val id: String,
    val slug: String,
    val displayName: String,
    val photoUrl: String? = null,
    val country: String? = null,
    val flag: String? = null,
)
