/*
 * Keeps the Posts feed as a single FeedState flow. Page loads merge into the item list, likes are
 * applied at once and then corrected by the server, and posts edited elsewhere are swapped in by
 * id. Screen events enter through onEvent, which routes them to load, toggleLike or replace, and
 * every path writes a copied state back to _state, so collectors always see whole snapshots. Page
 * loads share the inflight job, so a new load cancels the last one. Like requests run in their own
 * coroutines and are tracked per post in pendingLikes.
 */
package com.welbetra.app.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.FeedItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * State machine for the Posts feed: the first page on creation, further pages by
 * [FeedState.nextCursor], optimistic likes, and posts updated on the detail screen.
 *
 * Only one page load runs at a time; Refresh cancels the one in flight.
 *
 * Error → tag mapping:
 *   - AuthError.Network  → "network"
 *   - AuthError.Server   → "server"
 *   - anything else      → "unknown"
 */
class FeedViewModel(
    private val repository: ExploreRepository,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
) : ViewModel() {

    companion object {
        const val DEFAULT_PAGE_SIZE = 20

        /**
         * Ignores modelClass and always builds a FeedViewModel with the default page size.
         */
        fun factory(repository: ExploreRepository): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    FeedViewModel(repository) as T
            }
    }

    private val _state = MutableStateFlow(FeedState())
    val state: StateFlow<FeedState> = _state.asStateFlow()

    /**
     * Holds only the running page load; like requests are not tracked here, so Refresh never
     * cancels them.
     */
    private var inflight: Job? = null

    init {
        load(reset = true)
    }

    fun onEvent(event: FeedEvent) {
        when (event) {
            FeedEvent.Refresh -> load(reset = true)
            FeedEvent.LoadMore -> {
                val s = _state.value
                // Blocks a new page while the first page, a refresh or another page is loading,
                // and once the last page came back without a cursor.
                if (s.isLoading || s.isLoadingMore || !s.canLoadMore) return
                load(reset = false)
            }
            is FeedEvent.ToggleLike -> toggleLike(event.postId)
            is FeedEvent.ApplyDetailUpdate -> replace(event.post)
        }
    }

    private fun load(reset: Boolean) {
        // Cancelling first means a Refresh started during a LoadMore drops that page; the
        // cancelled job rethrows instead of writing its result.
        inflight?.cancel()
        val current = _state.value
        // A refresh keeps the shown items until the first page arrives.
        _state.value = if (reset) {
            current.copy(isLoading = true, isLoadingMore = false, errorTag = null)
        } else {
            current.copy(isLoadingMore = true, errorTag = null)
        }
        // Read from the state before launch: a reset always asks for the first page, and a next
        // page uses the cursor that the last success stored.
        val cursor = if (reset) null else current.nextCursor

        inflight = viewModelScope.launch {
            runCatching { repository.listFeed(limit = pageSize, cursor = cursor) }
                .onSuccess { page ->
                    val s = _state.value
                    // distinctBy keeps the first of each id, so a post already shown beats its
                    // copy on the new page: items [a, b] and page [b, c] give [a, b, c] with the
                    // old b.
                    val merged = if (reset) page.posts
                    else (s.items + page.posts).distinctBy { it.id }
                    _state.value = s.copy(
                        items = merged,
                        nextCursor = page.nextCursor,
                        isLoading = false,
                        isLoadingMore = false,
                        canLoadMore = page.nextCursor != null,
                        errorTag = null,
                    )
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    // Items and cursor stay as they were, so a failed page can be retried by
                    // LoadMore and a failed refresh leaves the old feed on screen.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        errorTag = classifyError(err),
                    )
                }
        }
    }

    /**
     * Flips the like at once, then sends it; the server's answer wins, and a failure restores
     * the post as it was. A post with a toggle in flight ignores further taps.
     */
    private fun toggleLike(postId: String) {
        val s = _state.value
        // A second tap before the server answers is dropped, so at most one request per post is in
        // flight.
        if (postId in s.pendingLikes) return
        val before = s.items.firstOrNull { it.id == postId } ?: return
        val willLike = !before.likedByMe
        _state.value = s.copy(pendingLikes = s.pendingLikes + postId)
        // The count never drops below zero: 0 likes and an unlike show 0, while 5 likes and a like
        // show 6.
        replace(
            before.copy(
                likedByMe = willLike,
                likeCount = (before.likeCount + if (willLike) 1 else -1).coerceAtLeast(0),
            ),
        )

        viewModelScope.launch {
            val result = runCatching {
                if (willLike) repository.like(postId) else repository.unlike(postId)
            }
            // The pending mark is cleared before the result is applied, so the post takes taps
            // again whether the call succeeded or failed.
            _state.value = _state.value.copy(pendingLikes = _state.value.pendingLikes - postId)
            result
                .onSuccess { resp ->
                    val item = _state.value.items.firstOrNull { it.id == postId } ?: return@onSuccess
                    // The item is looked up again because a refresh may have replaced or dropped
                    // it meanwhile; a dropped post gets no update.
                    replace(item.copy(likedByMe = resp.liked, likeCount = resp.likeCount))
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    val item = _state.value.items.firstOrNull { it.id == postId } ?: return@onFailure
                    // Only the like fields go back to their values from before the tap; other
                    // changes made meanwhile, such as a detail update, stay.
                    replace(item.copy(likedByMe = before.likedByMe, likeCount = before.likeCount))
                }
        }
    }

    /** Swaps in [post] for the item with the same id; a post not in the feed is ignored. */
    private fun replace(post: FeedItem) {
        val s = _state.value
        // map keeps the list order and swaps every item carrying that id.
        _state.value = s.copy(items = s.items.map { if (it.id == post.id) post else it })
    }

    private fun classifyError(err: Throwable): String = when (err) {
        is AuthError.Network -> "network"
        is AuthError.Server -> "server"
        else -> "unknown"
    }
}
