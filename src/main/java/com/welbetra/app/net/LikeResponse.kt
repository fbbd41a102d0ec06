/*
 * Serializable liked flag with a count; a missing likeCount decodes as 0.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LikeResponse(
    val liked: Boolean,
    val likeCount: Int = 0,
)
