/*
 * Serializable pair of email and password strings; both are required, with no defaults.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable data class LoginRequest(val email: String, val password: String)
