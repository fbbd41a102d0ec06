package com.welbetra.app.explore

import com.welbetra.app.net.FeedItem

/**
 * UI state for the post detail screen. [post] stays set through a refresh; `errorTag` is
 * "not_found" for a post that doesn't exist, "network" or "unknown" otherwise, `null` for none.
 */
data class PostDetailState(
    val post: FeedItem? = null,
    val isLoading: Boolean = false,
    val errorTag: String? = null,
)
