/*
 * Serializable login reply: access and refresh tokens, user id and email.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * If the payload omits expiresAt or sessionEpoch, they decode as null.
 */
@Serializable
data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val userId: String,
    val email: String,
    val expiresAt: Long? = null,
    val sessionEpoch: Int? = null,
)
