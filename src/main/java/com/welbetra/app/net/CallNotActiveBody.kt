/*
 * Holds a serializable error payload with a required error message and an optional status.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Because status defaults to null, input without a status field still deserializes.
 */
@Serializable
data class CallNotActiveBody(
    val error: String,
    val status: String? = null,
)
