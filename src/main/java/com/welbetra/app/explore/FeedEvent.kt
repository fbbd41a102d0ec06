package com.welbetra.app.explore

import com.welbetra.app.net.FeedItem

sealed interface FeedEvent {
    data object Refresh : FeedEvent
    data object LoadMore : FeedEvent
    /**
     * Identifies the post by id only, the same identity the adapter's DiffUtil uses.
     */
    data class ToggleLike(val postId: String) : FeedEvent
    /** Applies an updated copy of a post to the feed. */
    data class ApplyDetailUpdate(val post: FeedItem) : FeedEvent
}
