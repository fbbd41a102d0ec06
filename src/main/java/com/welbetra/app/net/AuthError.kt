package com.welbetra.app.net

import kotlinx.serialization.json.Json

/**
 * Auth error taxonomy.
 */
sealed class AuthError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * HTTP request failure before a response was received; [cause] carries the
     * underlying exception.
     */
    class Network(cause: Throwable) : AuthError("network", cause)

    /**
     * Catch-all for unmapped HTTP statuses. [code] is the HTTP status; [errorTag] is the
     * server's `error` tag when the body was a JSON envelope, else `null`.
     */
    data class Server(val code: Int, val errorTag: String? = null) : AuthError(
        "server_error code=$code tag=$errorTag",
    )

    /** 401 — the credentials or session token were rejected. */
    data object InvalidCredentials : AuthError("invalid_credentials")

    data object EmailNotConfirmed : AuthError("email_not_confirmed")

    data object Underage : AuthError("must_be_18_or_older")

    data object InvalidDob : AuthError("invalid_dob")

    data object InvalidBody : AuthError("invalid_body")

    data object EmailAlreadyRegistered : AuthError("email_already_registered")

    data object ProfileAlreadyComplete : AuthError("profile_already_complete")

    data object SignupFailed : AuthError("signup_failed")

    data object WeakPassword : AuthError("weak_password")

    data object InvalidRefreshToken : AuthError("invalid_refresh_token")

    /** 429 — backend rate limit. */
    data object RateLimited : AuthError("rate_limited")
}

/**
 * Json used only for error-tag decoding; ignores unknown keys and parses leniently.
 */
private val errorJson = Json {
    // Unknown keys are ignored, so extra fields in the envelope do not make the decode fail.
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Tolerant parser for the backend's `{ "error": "..." }` envelope. Returns
 * the `error` tag if present + parseable, `null` otherwise.
 */
internal fun parseErrorTag(body: String?): String? = body
    ?.takeIf { it.isNotBlank() }
    ?.let {
        // Any decode failure, such as a non-JSON body or a body that is not an envelope, yields
        // null instead of throwing.
        runCatching { errorJson.decodeFromString(ErrorBody.serializer(), it).error }.getOrNull()
    }

/**
 * Maps an HTTP error status to an [AuthError]: 401 → [AuthError.InvalidCredentials],
 * 429 → [AuthError.RateLimited], anything else → [AuthError.Server] carrying the
 * parsed `error` tag.
 */
internal fun mapErrorResponse(code: Int, body: String?): AuthError {
    // The tag is parsed for every status, but only the Server branch keeps it.
    val tag = parseErrorTag(body)
    return when (code) {
        // 401 always maps to InvalidCredentials, whatever `error` tag the server sent, and the
        // same holds for 429 and RateLimited.
        401 -> AuthError.InvalidCredentials
        429 -> AuthError.RateLimited
        else -> AuthError.Server(code = code, errorTag = tag)
    }
}
