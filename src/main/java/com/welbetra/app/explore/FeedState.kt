package com.welbetra.app.explore

import com.welbetra.app.net.FeedItem

/**
 * UI state for the feed screen.
 *
 * `errorTag` is a cause tag for a transient error; `null` means no
 * transient error to show.
 */
data class FeedState(
    val items: List<FeedItem> = emptyList(),
    val nextCursor: String? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val canLoadMore: Boolean = false,
    /** Post ids with a like toggle in flight. */
    val pendingLikes: Set<String> = emptySet(),
    /** Cause tag for a transient error. */
    val errorTag: String? = null,
)
