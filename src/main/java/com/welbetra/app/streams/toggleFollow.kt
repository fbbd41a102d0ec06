/*
 * next is the wanted state: true calls follow, false calls unfollow, returning that call's
 * response.
 */
package com.welbetra.app.streams

import com.welbetra.app.favorites.FavoritesRepository
import com.welbetra.app.net.FollowMutationResponse

suspend fun toggleFollow(
    next: Boolean,
    repo: FavoritesRepository,
    modelId: String,
): FollowMutationResponse =
    if (next) repo.follow(modelId) else repo.unfollow(modelId)
