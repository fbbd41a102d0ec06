/*
 * Serializable token pair; expiresAt has a default, so decoding succeeds when it is missing.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long? = null,
)
