package com.welbetra.app.streams

import com.welbetra.app.net.LiveStreamItem

/**
 * Immutable snapshot of the live stream list. [loadErrorTag] identifies the last
 * load failure, or is null when there is none.
 */
data class LiveListState(
    val streams: List<LiveStreamItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val hasLoadedOnce: Boolean = false,
    val loadErrorTag: String? = null,
)
