package com.welbetra.app.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.explore.ExploreRepository
import com.welbetra.app.favorites.FavoritesRepository
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.BlockListItem
import com.welbetra.app.net.CatalogError
import com.welbetra.app.net.FollowError
import com.welbetra.app.net.ModerationError
import com.welbetra.app.streams.StreamRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * View model for a single creator profile:
 *
 *     ProfileViewModel.state   : StateFlow<ProfileState>
 *     ProfileViewModel.effects : StateFlow<ProfileEffect?>  (non-null = one-shot event)
 *
 * Callers collect state for rendering and effects for one-shot events, then
 * call [consumeEffect] to clear the one-shot.
 *
 * @param streamRepository optional handle to the shared [StreamRepository] so
 *        the VM can compute [ProfileState.liveStream] from the listStreams
 *        snapshot (filter by model.slug). When omitted, liveStream stays
 *        null.
 * @param favoritesRepository optional handle to [FavoritesRepository] so the
 *        VM can check follow state on load and send follow / unfollow
 *        requests. When omitted, [ProfileState.following] stays false and
 *        [toggleFollow] no-ops.
 * @param exploreRepository optional handle to [ExploreRepository] so the VM
 *        can populate [ProfileState.posts] from [ExploreRepository.listFeedForModel].
 *        When omitted, posts stay empty.
 */
class ProfileViewModel(
    private val repository: CatalogRepository,
    private val slug: String,
    private val streamRepository: StreamRepository? = null,
    private val favoritesRepository: FavoritesRepository? = null,
    private val exploreRepository: ExploreRepository? = null,
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    /**
     * Holds at most one pending one-shot event. It is null once consumed.
     */
    private val _effects = MutableStateFlow<ProfileEffect?>(null)
    val effects: StateFlow<ProfileEffect?> = _effects.asStateFlow()

    /**
     * Both fetches start at once and finish in any order. Each writes only its own fields through
     * `copy` of the latest state, so neither overwrites the other.
     */
    init {
        load()
        refreshLiveStreamState()
    }

    /**
     * Fetches the model, then its block and follow state (both best-effort,
     * defaulting to false), then its posts. Public so the fetch can be
     * re-triggered without constructing a new VM.
     */
    fun load() {
        // The previously loaded model is kept during a reload; only the loading flag and the error
        // change.
        _state.value = _state.value.copy(isLoading = true, loadErrorTag = null)
        viewModelScope.launch {
            runCatching { repository.getModel(slug) }
                .onSuccess { model ->
                    val blocked = runCatching { repository.listBlocks() }
                        .getOrDefault(emptyList<BlockListItem>())
                        .any { it.modelId == model.id }
                    // `== true` turns the null from a missing repository into false. A failed
                    // favorites fetch also counts as not following rather than failing the load.
                    val following = favoritesRepository?.let { repo ->
                        runCatching { repo.list() }
                            .getOrDefault(emptyList())
                            .any { it.id == model.id }
                    } == true
                    _state.value = _state.value.copy(
                        model = model,
                        isLoading = false,
                        loadErrorTag = null,
                        blocked = blocked,
                        following = following,
                    )
                    // Posts are fetched only after the model loads, keyed by its id rather than
                    // the slug.
                    loadPosts(model.id)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, loadErrorTag = classifyLoadError(e))
                }
        }
    }

    private fun loadPosts(modelId: String) {
        // Without an explore repository, `postsLoading` is never set, so no spinner appears.
        val repo = exploreRepository ?: return
        _state.value = _state.value.copy(postsLoading = true)
        viewModelScope.launch {
            // A failed feed fetch shows as an empty list, the same as a creator with no posts.
            val posts = runCatching { repo.listFeedForModel(modelId) }
                .getOrDefault(emptyList())
            _state.value = _state.value.copy(
                posts = posts,
                postsLoading = false,
            )
        }
    }

    /**
     * Optimistic toggle of the follow state. Flips `following` first so the
     * UI updates instantly, then fires the matching follow (or unfollow)
     * request. On success, overwrites both `following` and `model.followers`
     * with the backend's authoritative value; on failure, reverts `following`
     * and surfaces [ProfileState.followErrorTag].
     *
     * Returns silently when no model is loaded, no repository was provided
     * or a toggle is already in flight.
     */
    fun toggleFollow() {
        val repo = favoritesRepository ?: return
        val currentModel = _state.value.model ?: return
        // Only one toggle at a time. A second tap while a request is pending would capture the
        // optimistic value as `wasFollowing` and revert to the wrong state on failure.
        if (_state.value.followInFlight) return
        val wasFollowing = _state.value.following
        val nextFollowing = !wasFollowing
        // Optimistic flip — the follower count stays unchanged until the
        // server replies.
        _state.value = _state.value.copy(
            following = nextFollowing,
            followInFlight = true,
            followErrorTag = null,
        )
        viewModelScope.launch {
            val result = runCatching {
                if (nextFollowing) {
                    repo.follow(currentModel.id)
                } else {
                    repo.unfollow(currentModel.id)
                }
            }
            result
                .onSuccess { response ->
                    val currentModelAfter = _state.value.model
                    val updatedModel = currentModelAfter?.copy(
                        followers = response.followerCount,
                    )
                    // The server's answer wins over the optimistic flip. The model is re-read here
                    // rather than taken from `currentModel`, so a model swapped in by
                    // `silentRefresh` or `load` meanwhile keeps its newer fields and only gets the
                    // new follower count. If the model is null by now, it stays null.
                    _state.value = _state.value.copy(
                        following = response.following,
                        followInFlight = false,
                        followErrorTag = null,
                        model = updatedModel ?: currentModelAfter,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        following = wasFollowing,
                        followInFlight = false,
                        followErrorTag = classifyFollowError(e),
                    )
                }
        }
    }

    /**
     * Re-fetches the model row in the background without flipping [ProfileState.isLoading].
     * No-op if no model has been loaded yet (the initial `load()` hasn't
     * completed).
     */
    fun silentRefresh() {
        // There is nothing to refresh before the first model has loaded. A failed `load` also
        // leaves this a no-op.
        if (_state.value.model == null) return
        viewModelScope.launch {
            runCatching { repository.getModel(slug) }
                .onSuccess { model ->
                    _state.value = _state.value.copy(model = model)
                }
                // Errors are ignored — background refresh is best-effort.
        }
    }

    /**
     * Re-reads `listStreams` and stores the matching model's entry in
     * [ProfileState.liveStream] (null when not live or on error). Called on
     * VM init so the profile knows instantly if the creator is already live.
     *
     * No-op when the VM was constructed without a [StreamRepository]; then
     * [ProfileState.liveStream] stays null.
     */
    fun refreshLiveStreamState() {
        val repo = streamRepository ?: return
        viewModelScope.launch {
            // A failed fetch or no match both give null, clearing any earlier live stream. The
            // first stream whose model slug matches is used.
            val liveMatch = runCatching { repo.listStreams().streams }
                .getOrDefault(emptyList())
                .firstOrNull { it.model.slug == slug }
            _state.value = _state.value.copy(liveStream = liveMatch)
        }
    }

    /**
     * Optimistic flip of the block flag. Reverts on error and populates
     * [ProfileState.blockErrorTag].
     */
    fun setBlocked(blocked: Boolean) {
        val currentModel = _state.value.model ?: return
        if (_state.value.blockInFlight) return
        // Saved so a failed request can restore the flag shown before the flip.
        val previous = _state.value.blocked
        // Optimistic update before the request completes.
        _state.value = _state.value.copy(
            blockInFlight = true,
            blocked = blocked,
            blockErrorTag = null,
        )
        viewModelScope.launch {
            val result = runCatching {
                if (blocked) repository.block(currentModel.id)
                else repository.unblock(currentModel.id)
            }
            // On success the flag comes from the server's returned value, not from the requested
            // one.
            result
                .onSuccess { persisted ->
                    _state.value = _state.value.copy(
                        blockInFlight = false,
                        blocked = persisted,
                        blockErrorTag = null,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        blockInFlight = false,
                        blocked = previous,
                        blockErrorTag = classifyBlockError(e),
                    )
                }
        }
    }

    /**
     * Reports the current model. A blank note is sent as null. On success
     * emits [ProfileEffect.ReportSubmitted]; on failure populates
     * [ProfileState.reportErrorTag].
     */
    fun submitReport(reason: String, note: String?) {
        val currentModel = _state.value.model ?: return
        if (_state.value.reportInFlight) return
        _state.value = _state.value.copy(reportInFlight = true, reportErrorTag = null)
        viewModelScope.launch {
            val result = runCatching {
                repository.report(
                    targetType = "model",
                    targetId = currentModel.id,
                    reason = reason,
                    note = note?.takeIf { it.isNotBlank() },
                )
            }
            result
                .onSuccess {
                    _state.value = _state.value.copy(reportInFlight = false, reportErrorTag = null)
                    // The effect stays set until `consumeEffect`. Because StateFlow drops a value
                    // equal to the current one, a second submit before consuming does not emit
                    // again.
                    _effects.value = ProfileEffect.ReportSubmitted
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        reportInFlight = false,
                        reportErrorTag = classifyReportError(e),
                    )
                }
        }
    }

    fun consumeEffect() {
        _effects.value = null
    }

    /** Clear a block error that the UI has already shown. */
    fun consumeBlockError() {
        if (_state.value.blockErrorTag != null) _state.value = _state.value.copy(blockErrorTag = null)
    }

    /** Clear a follow error that the UI has already shown. */
    fun consumeFollowError() {
        // Writes only when a tag is set, so clearing twice does nothing.
        if (_state.value.followErrorTag != null) {
            _state.value = _state.value.copy(followErrorTag = null)
        }
    }

    /**
     * Maps failures to tags for the UI. Any unlisted type becomes "unknown".
     */
    private fun classifyLoadError(err: Throwable): String = when (err) {
        is CatalogError.ModelNotFound -> "not_found"
        is AuthError.Network -> "network"
        is AuthError.Server -> "server"
        else -> "unknown"
    }

    private fun classifyBlockError(err: Throwable): String = when (err) {
        is ModerationError.BlockModelNotFound -> "not_found"
        is ModerationError.UnblockForbidden -> "forbidden"
        is AuthError.Network -> "network"
        else -> "unknown"
    }

    private fun classifyFollowError(err: Throwable): String = when (err) {
        is FollowError.ModelNotFound -> "not_found"
        is AuthError.Network -> "network"
        is AuthError.RateLimited -> "rate_limited"
        else -> "unknown"
    }

    private fun classifyReportError(err: Throwable): String = when (err) {
        is ModerationError.ReportTargetNotFound -> "not_found"
        is AuthError.RateLimited -> "rate_limited"
        is AuthError.Network -> "network"
        else -> "unknown"
    }

    companion object {
        /**
         * Factory that binds [slug] + [repository] + optional
         * [streamRepository] + optional [favoritesRepository] + optional
         * [exploreRepository]. The optional repos default to null.
         */
        fun factory(
            repository: CatalogRepository,
            slug: String,
            streamRepository: StreamRepository? = null,
            favoritesRepository: FavoritesRepository? = null,
            exploreRepository: ExploreRepository? = null,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // `modelClass` is ignored. This factory always builds a ProfileViewModel, so the cast
            // only holds when that class is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return ProfileViewModel(
                    repository,
                    slug,
                    streamRepository,
                    favoritesRepository,
                    exploreRepository,
                ) as T
            }
        }
    }
}
