package com.welbetra.app.net

import kotlinx.serialization.Serializable

/** `{ "error": "<code>" }`. */
@Serializable
data class ErrorBody(val error: String? = null)
