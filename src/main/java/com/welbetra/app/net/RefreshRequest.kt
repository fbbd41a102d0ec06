/*
 * Single-field kotlinx.serialization payload that wraps one refresh token string.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String)
