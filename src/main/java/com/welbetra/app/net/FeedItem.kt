/*
 * Serializable feed post record; omitted optional fields take the declared defaults during
 * decoding.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedItem(
    val id: String,
    val caption: String? = null,
    val createdAt: String,
    val imageUrl: String? = null,
    val likeCount: Int = 0,
    val likedByMe: Boolean = false,
    val model: FeedModel,
    val mediaType: String = "image",      // "image" | "video"
    val mediaUrl: String? = null,
) {
    /**
     * Case-insensitive, so "Video" counts as video; any other mediaType value is treated as not
     * video.
     */
    val isVideo: Boolean get() = mediaType.equals("video", ignoreCase = true)
}
