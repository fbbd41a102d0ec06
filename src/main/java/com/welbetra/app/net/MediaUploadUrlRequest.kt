package com.welbetra.app.net

import kotlinx.serialization.Serializable

/** Request body asking for a media upload URL. */
@Serializable
data class MediaUploadUrlRequest(
    val mediaType: String,
)
