package com.welbetra.app.catalog

import com.welbetra.app.net.PublicModel

/**
 * Starts in the loading state with no model until a fetch completes. Block, report and follow each
 * keep their own in-flight flag and error tag, so one action failing leaves the others untouched.
 */
data class ProfileState(
    val isLoading: Boolean = true,
    val model: PublicModel? = null,
    val loadErrorTag: String? = null,
    val blocked: Boolean = false,
    val blockInFlight: Boolean = false,
    val blockErrorTag: String? = null,
    val reportInFlight: Boolean = false,
    val reportErrorTag: String? = null,
    /**
     * Whether the caller is currently following this creator. Driven by the
     * Follow / Unfollow CTA.
     */
    val following: Boolean = false,
    val followInFlight: Boolean = false,
    /**
     * Set when the most recent Follow / Unfollow attempt failed.
     */
    val followErrorTag: String? = null,
    /**
     * The creator's currently LIVE stream, or `null` when not streaming.
     */
    val liveStream: com.welbetra.app.net.LiveStreamItem? = null,
    /**
     * Posts authored by this creator. Empty when nothing is published.
     */
    val posts: List<com.welbetra.app.net.FeedItem> = emptyList(),
    val postsLoading: Boolean = false,
)
