/*
 * Serializable signup payload; country may be omitted and then defaults to null.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SignupRequest(
    val email: String,
    val password: String,
    val dob: String,
    val country: String? = null,
)
