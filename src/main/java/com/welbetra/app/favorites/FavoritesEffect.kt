package com.welbetra.app.favorites

/**
 * Sealed, so a when over effects must handle every case.
 */
sealed interface FavoritesEffect {
    /** An unfollow attempt failed with [tag]. */
    data class UnfollowError(val tag: FavoritesErrorTag) : FavoritesEffect
}
