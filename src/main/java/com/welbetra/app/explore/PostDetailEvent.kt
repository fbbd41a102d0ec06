/*
 * The two actions the post detail screen sends to its view model.
 */
package com.welbetra.app.explore

sealed interface PostDetailEvent {
    /** Loads the post again. */
    data object Refresh : PostDetailEvent
    /** Likes the shown post, or unlikes it when already liked. */
    data object ToggleLike : PostDetailEvent
}
