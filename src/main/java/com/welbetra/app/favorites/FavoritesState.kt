package com.welbetra.app.favorites

import com.welbetra.app.net.FollowedModel

/** Favorites screen state. */
data class FavoritesState(
    val isLoading: Boolean = false,
    val rows: List<FollowedModel> = emptyList(),
    /** Id of the model whose unfollow is pending. */
    val pendingUnfollowModelId: String? = null,
    val loadErrorTag: FavoritesErrorTag? = null,
)
