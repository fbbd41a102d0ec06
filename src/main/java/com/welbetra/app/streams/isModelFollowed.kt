/*
 * True when any favorites entry has this modelId; an empty list gives false.
 */
package com.welbetra.app.streams

import com.welbetra.app.favorites.FavoritesRepository

suspend fun isModelFollowed(repo: FavoritesRepository, modelId: String): Boolean {
    return repo.list().any { it.id == modelId }
}
