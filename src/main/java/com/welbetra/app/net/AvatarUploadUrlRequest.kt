package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Request body for an avatar upload URL. `contentType` is optional.
 */
@Serializable
data class AvatarUploadUrlRequest(val contentType: String? = null)
