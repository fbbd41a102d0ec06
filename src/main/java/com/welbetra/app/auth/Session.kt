package com.welbetra.app.auth

/**
 * A signed-in session. [expiresAt] is the access token's expiry in Unix seconds; [sessionEpoch]
 * is null when the sign-in gave none (Google sign-in).
 */
data class Session(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val userId: String,
    val email: String,
    val sessionEpoch: Int? = null,
)
