/*
 * Serializable upload target holding a signed URL, a storage path and an optional token that
 * defaults to null.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AvatarUploadEnvelope(val signedUrl: String, val token: String? = null, val path: String)
