/*
 * Decodes one page of posts; absent fields become an empty list and a null cursor.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class FeedListResponse(
    val posts: List<FeedItem> = emptyList(),
    val nextCursor: String? = null,
)
