package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Response carrying a signed upload [signedUrl], the [storagePath] the upload goes to,
 * and an optional [token].
 */
@Serializable
data class MediaUploadUrlResponse(
    val signedUrl: String,
    val storagePath: String,
    val token: String? = null,
)
