/*
 * Holds one post's detail screen as a PostDetailState flow fed by load and toggleLike. Each load
 * replaces the inflight job, so Refresh cancels an earlier fetch, and its outcome sets both post
 * and errorTag. Like toggles run beside loads in their own coroutines. They are guarded by
 * likeInFlight rather than by the state, and they correct the shown post when the server answers.
 */
package com.welbetra.app.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.ExploreError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads one post by [postId] on creation and on Refresh, and toggles its like optimistically:
 * the server's answer wins, and a failure restores the post as it was.
 */
class PostDetailViewModel(
    private val repository: ExploreRepository,
    private val postId: String,
) : ViewModel() {

    companion object {
        /**
         * Ignores modelClass and always builds a PostDetailViewModel for the given postId.
         */
        fun factory(repository: ExploreRepository, postId: String): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    PostDetailViewModel(repository, postId) as T
            }
    }

    private val _state = MutableStateFlow(PostDetailState())
    val state: StateFlow<PostDetailState> = _state.asStateFlow()

    /**
     * Holds only the current load; a Refresh cancels it, and the cancelled coroutine rethrows
     * rather than writing its outcome.
     */
    private var inflight: Job? = null
    /** One like toggle at a time; taps while one is in flight are ignored. */
    private var likeInFlight = false

    init {
        load()
    }

    fun onEvent(event: PostDetailEvent) {
        when (event) {
            PostDetailEvent.Refresh -> load()
            PostDetailEvent.ToggleLike -> toggleLike()
        }
    }

    private fun load() {
        inflight?.cancel()
        // The shown post is kept while loading, so a refresh does not blank the screen.
        _state.value = _state.value.copy(isLoading = true, errorTag = null)
        inflight = viewModelScope.launch {
            // A null answer counts as a missing post: post becomes null and errorTag "not_found",
            // the same as a PostNotFound failure.
            runCatching { repository.getPost(postId) }
                .onSuccess { post ->
                    _state.value = _state.value.copy(
                        post = post,
                        isLoading = false,
                        errorTag = if (post == null) "not_found" else null,
                    )
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    val tag = classifyError(err)
                    _state.value = _state.value.copy(
                        // A post that no longer exists is not shown any more.
                        post = if (tag == "not_found") null else _state.value.post,
                        isLoading = false,
                        errorTag = tag,
                    )
                }
        }
    }

    private fun toggleLike() {
        // With no post loaded yet there is nothing to toggle, so the tap is dropped.
        val before = _state.value.post ?: return
        if (likeInFlight) return
        likeInFlight = true
        // Example: a liked post with 3 likes shows as unliked with 2 at once; from 0, an unlike
        // stays at 0.
        val willLike = !before.likedByMe
        _state.value = _state.value.copy(
            post = before.copy(
                likedByMe = willLike,
                likeCount = (before.likeCount + if (willLike) 1 else -1).coerceAtLeast(0),
            ),
        )
        viewModelScope.launch {
            val result = runCatching {
                if (willLike) repository.like(before.id) else repository.unlike(before.id)
            }
            // Cleared before the result is applied, so a new tap is taken as soon as the server
            // answers, whether the call succeeded or not.
            likeInFlight = false
            result
                .onSuccess { resp ->
                    val post = _state.value.post ?: return@onSuccess
                    // The post is read again, so a reload that finished meanwhile keeps its other
                    // fields and only the like fields take the server's values.
                    _state.value = _state.value.copy(
                        post = post.copy(likedByMe = resp.liked, likeCount = resp.likeCount),
                    )
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    val post = _state.value.post ?: return@onFailure
                    // Restores only the like fields from before the tap onto the current post.
                    _state.value = _state.value.copy(
                        post = post.copy(likedByMe = before.likedByMe, likeCount = before.likeCount),
                    )
                }
        }
    }

    /**
     * AuthError.Server has no case here, so a server error is tagged "unknown" on this screen.
     */
    private fun classifyError(err: Throwable): String = when (err) {
        is ExploreError.PostNotFound -> "not_found"
        is AuthError.Network -> "network"
        else -> "unknown"
    }
}
