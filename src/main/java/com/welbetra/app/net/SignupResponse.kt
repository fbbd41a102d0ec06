package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * A body without requiresEmailConfirmation decodes as needing no confirmation.
 */
@Serializable
data class SignupResponse(
    val userId: String,
    val email: String,
    /** True if the email must be confirmed before sign-in succeeds. */
    val requiresEmailConfirmation: Boolean = false,
)
