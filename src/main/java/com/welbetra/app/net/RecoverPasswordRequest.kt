package com.welbetra.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for a password recovery, with an optional redirect target.
 */
@Serializable
data class RecoverPasswordRequest(
    val email: String,
    @SerialName("redirect_to")
    val redirectTo: String? = null,
)
