package com.welbetra.app.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.favorites.FavoritesRepository
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.FollowError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * DiscoverViewModel — state machine for the feed.
 *
 * Paging: 24 rows per page by default.
 *
 * Concurrency: only one inflight load() job at a time. A new
 * SetCountry or SetOnlineOnly cancels the previous fetch and starts
 * over from offset 0. Refresh cancels too.
 *
 * Error → tag mapping:
 *   - AuthError.Network  → "network"
 *   - AuthError.Server   → "server"
 *   - anything else      → "unknown"
 *
 * The ViewModel also mirrors the set of followed model ids so the
 * card tile can render a filled heart without any IO at paint time, and
 * `onFollowTapped(id)` applies an optimistic update + server round-trip.
 * On error, the local set is reverted to its pre-tap value and
 * `followErrorTag` is set to a user-facing code
 * ("network" | "rate_limited" | "not_found" | "unknown").
 */
class DiscoverViewModel(
    private val repository: CatalogRepository,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
    private val favoritesRepository: FavoritesRepository? = null,
) : ViewModel() {

    companion object {
        const val DEFAULT_PAGE_SIZE = 24

        fun factory(
            repository: CatalogRepository,
            favoritesRepository: FavoritesRepository? = null,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    DiscoverViewModel(repository, favoritesRepository = favoritesRepository) as T
            }
        }
    }

    private val _state = MutableStateFlow(DiscoverState())
    val state: StateFlow<DiscoverState> = _state.asStateFlow()

    private var inflight: Job? = null

    /**
     * Serialiser for follow/unfollow calls. A user double-tapping the
     * heart shouldn't fire two overlapping requests — the
     * second one would operate on a stale snapshot of the set. While a
     * mutation is in flight we ignore further taps on the same model.
     */
    private val pendingFollowMutations = mutableSetOf<String>()

    init {
        load(reset = true)
        refreshFollowedIds()
    }

    /**
     * Best-effort hydration of [DiscoverState.followedModelIds]. Any
     * failure is silent: the follow state is just a cosmetic cue on
     * the card — we'd rather show all hearts empty than blow up the
     * feed because the favorites call failed.
     */
    private fun refreshFollowedIds() {
        val repo = favoritesRepository ?: return
        viewModelScope.launch {
            // On any failure the existing followed set is kept as is.
            val ids = runCatching { repo.list().map { it.id }.toSet() }.getOrNull()
                ?: return@launch
            _state.value = _state.value.copy(followedModelIds = ids)
        }
    }

    /**
     * Toggle follow state for [modelId]. Optimistic update first — the
     * heart flips immediately; the network call reconciles. If it
     * fails, the previous set is restored and an error tag is emitted
     * (cleared via [consumeFollowError]).
     *
     * A second tap on the same model while a mutation is pending is
     * a no-op (serialised). Taps on different models in parallel are
     * allowed — the optimistic update is per-id.
     */
    fun onFollowTapped(modelId: String) {
        val repo = favoritesRepository ?: return
        // add() returns false when the id is already pending, so a second tap on the same model is
        // dropped until the first call finishes.
        if (!pendingFollowMutations.add(modelId)) return

        val snapshot = _state.value.followedModelIds
        val willFollow = modelId !in snapshot

        // Optimistic flip.
        _state.value = _state.value.copy(
            followedModelIds = if (willFollow) snapshot + modelId else snapshot - modelId,
        )

        viewModelScope.launch {
            val result = runCatching {
                if (willFollow) repo.follow(modelId) else repo.unfollow(modelId)
            }
            // The id is released before reconciling, so once this call has finished, a new tap on
            // the model is accepted.
            pendingFollowMutations.remove(modelId)

            // Reconcile optimistic state with the server's
            // authoritative view.
            result.onSuccess { resp ->
                val current = _state.value.followedModelIds
                // This applies the server's answer to the current set, not the snapshot, so
                // changes made meanwhile by taps on other models are kept.
                _state.value = _state.value.copy(
                    followedModelIds = if (resp.following) current + modelId
                    else current - modelId,
                )
            }
            // runCatching also catches cancellation, so it is rethrown here rather than shown as a
            // follow error.
            result.onFailure { err ->
                if (err is CancellationException) throw err
                // Revert.
                val current = _state.value.followedModelIds
                // The revert also starts from the current set, undoing only this id's flip and
                // leaving other models' pending changes intact.
                _state.value = _state.value.copy(
                    followedModelIds = if (willFollow) current - modelId else current + modelId,
                    followErrorTag = when (err) {
                        is FollowError.ModelNotFound -> "not_found"
                        is AuthError.Network -> "network"
                        is AuthError.RateLimited -> "rate_limited"
                        else -> "unknown"
                    },
                )
            }
        }
    }

    /** Clears the pending follow error tag, if any. */
    fun consumeFollowError() {
        if (_state.value.followErrorTag != null) {
            _state.value = _state.value.copy(followErrorTag = null)
        }
    }

    /**
     * Silent refresh — replaces [DiscoverState.items] in-place with a fresh
     * first-page response WITHOUT flipping [DiscoverState.isLoading] so
     * the UI doesn't flash a skeleton. If a load is already inflight we
     * skip.
     */
    fun silentRefresh() {
        val current = _state.value
        // Skipped while a load runs, so a refresh cannot overwrite a page that is still arriving.
        if (current.isLoading || current.isLoadingMore) return
        // Only refresh when we already have a known-good feed.
        if (current.items.isEmpty()) return
        // Kept as the in-flight job, so a load for new filters cancels it before it writes.
        inflight = viewModelScope.launch {
            runCatching {
                repository.listModels(
                    country = current.country,
                    online = current.onlineOnly,
                    limit = pageSize,
                    offset = 0,
                )
            }.onSuccess { resp ->
                val s = _state.value
                _state.value = s.copy(
                    items = resp.models,
                    total = resp.total,
                    nextOffset = resp.models.size,
                    canLoadMore = resp.models.isNotEmpty() && resp.models.size < resp.total,
                )
            }
            // On failure, keep the stale list.
        }
    }

    fun onEvent(event: DiscoverEvent) {
        when (event) {
            is DiscoverEvent.SetCountry -> {
                // An unchanged country returns early, so the feed is not reset or refetched.
                if (_state.value.country == event.country) return
                _state.value = _state.value.copy(country = event.country)
                load(reset = true)
            }
            is DiscoverEvent.SetOnlineOnly -> {
                if (_state.value.onlineOnly == event.online) return
                _state.value = _state.value.copy(onlineOnly = event.online)
                load(reset = true)
            }
            is DiscoverEvent.SetFavoritesOnly -> {
                if (_state.value.favoritesOnly == event.favoritesOnly) return
                _state.value = _state.value.copy(favoritesOnly = event.favoritesOnly)
                // Re-hydrate the followed set whenever the user flips
                // the filter on.
                if (event.favoritesOnly) refreshFollowedIds()
            }
            DiscoverEvent.Refresh -> load(reset = true)
            DiscoverEvent.LoadMore -> {
                val s = _state.value
                // This guard keeps a repeated LoadMore from cancelling a page fetch already in
                // flight, and stops paging past the end.
                if (s.isLoading || s.isLoadingMore || !s.canLoadMore) return
                load(reset = false)
            }
        }
    }

    private fun load(reset: Boolean) {
        // Only the latest load may write state; the cancelled job rethrows and never writes a
        // stale page or error.
        inflight?.cancel()
        val current = _state.value
        val nextState = if (reset) {
            current.copy(
                items = emptyList(),
                nextOffset = 0,
                isLoading = true,
                isLoadingMore = false,
                errorTag = null,
            )
        } else {
            current.copy(isLoadingMore = true, errorTag = null)
        }
        _state.value = nextState

        val offset = if (reset) 0 else nextState.nextOffset

        inflight = viewModelScope.launch {
            runCatching {
                // The filters are read from the state captured before launch. SetCountry and
                // SetOnlineOnly write the new value first, so the request uses it.
                repository.listModels(
                    country = current.country,
                    online = current.onlineOnly,
                    limit = pageSize,
                    offset = offset,
                )
            }.onSuccess { page ->
                val s = _state.value
                // distinctBy keeps the first copy of each id. If the feed shifts between pages,
                // overlapping rows are dropped rather than shown twice.
                val merged = if (reset) page.models
                else (s.items + page.models).distinctBy { it.id }
                // The offset advances by the raw page size, not by the merged growth. For example,
                // with 24 rows held and a 24-row page of which 2 repeat, items becomes 46 but
                // nextOffset becomes 48.
                val newOffset = offset + page.models.size
                _state.value = s.copy(
                    items = merged,
                    total = page.total,
                    nextOffset = newOffset,
                    isLoading = false,
                    isLoadingMore = false,
                    canLoadMore = page.models.isNotEmpty() && newOffset < page.total,
                    errorTag = null,
                )
            }.onFailure { err ->
                if (err is CancellationException) throw err
                val tag = classifyError(err)
                _state.value = _state.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    errorTag = tag,
                )
            }
        }
    }

    /**
     * Pure function  -  returns an English-free tag ("network" | "server" | "unknown").
     */
    private fun classifyError(err: Throwable): String = when (err) {
        is AuthError.Network -> "network"
        is AuthError.Server -> "server"
        else -> "unknown"
    }
}
