/*
 * Holds the favorites screen state and its one-shot events. Creating the view model starts a fetch
 * of the list, and unfollow removes a row at once, before the repository confirms. Every change
 * writes a new FavoritesState through copy into one StateFlow, and failed unfollows also emit an
 * UnfollowError effect. Repository exceptions map to FavoritesErrorTag values, and cancellation is
 * rethrown.
 */
package com.welbetra.app.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.FollowError
import com.welbetra.app.net.FollowedModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FavoritesViewModel(
    private val repository: FavoritesRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(FavoritesState())
    val state: StateFlow<FavoritesState> = _state.asStateFlow()

    /**
     * Replay is zero, so an effect sent with no collector is lost. Up to four effects can wait for
     * a slow collector before emit suspends.
     */
    private val _effects = MutableSharedFlow<FavoritesEffect>(extraBufferCapacity = 4)
    val effects: SharedFlow<FavoritesEffect> = _effects.asSharedFlow()

    init {
        load()
    }

    fun load() {
        // Set before launching so observers see loading at once. A failed reload keeps the
        // previous rows because only isLoading and the tag change.
        _state.value = _state.value.copy(isLoading = true, loadErrorTag = null)
        viewModelScope.launch {
            // runCatching also catches CancellationException, so onFailure rethrows it and a
            // cancelled scope is not shown as a load error.
            runCatching { repository.list() }
                .onSuccess { rows ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        rows = rows,
                        loadErrorTag = null,
                    )
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    _state.value = _state.value.copy(
                        isLoading = false,
                        loadErrorTag = classifyLoadError(err),
                    )
                }
        }
    }

    /**
     * Unfollow optimiste — retrait immédiat de la liste, restauration et émission d'un
     * `UnfollowError` en cas d'échec. `pendingUnfollowModelId` empêche les double-tap.
     */
    fun unfollow(modelId: String) {
        val currentRows = _state.value.rows
        // An id that is not in the list does nothing. Because the row leaves the list at once, a
        // second tap on the same id normally returns here.
        val snapshot = currentRows.firstOrNull { it.id == modelId } ?: return
        if (_state.value.pendingUnfollowModelId == modelId) return

        _state.value = _state.value.copy(
            rows = currentRows.filterNot { it.id == modelId },
            pendingUnfollowModelId = modelId,
        )

        viewModelScope.launch {
            val result = runCatching { repository.unfollow(modelId) }
            // Cleared before any failure handling, including cancellation.
            _state.value = _state.value.copy(pendingUnfollowModelId = null)
            result.onFailure { err ->
                if (err is CancellationException) throw err
                // The snapshot is appended and the list is sorted by displayName, so the row
                // returns in name order rather than at its old position. For example, rows B and C
                // plus A give A, B, C.
                _state.value = _state.value.copy(
                    rows = (_state.value.rows + snapshot).sortedBy { it.displayName },
                )
                _effects.emit(
                    FavoritesEffect.UnfollowError(classifyMutationError(err)),
                )
            }
        }
    }

    /**
     * Unlike classifyMutationError, this maps FollowError.ModelNotFound to Generic.
     */
    private fun classifyLoadError(err: Throwable): FavoritesErrorTag = when (err) {
        is AuthError.Network -> FavoritesErrorTag.Network
        is AuthError.InvalidCredentials,
        is AuthError.InvalidRefreshToken -> FavoritesErrorTag.SessionExpired
        else -> FavoritesErrorTag.Generic
    }

    private fun classifyMutationError(err: Throwable): FavoritesErrorTag = when (err) {
        is AuthError.Network -> FavoritesErrorTag.Network
        is AuthError.InvalidCredentials,
        is AuthError.InvalidRefreshToken -> FavoritesErrorTag.SessionExpired
        is FollowError.ModelNotFound -> FavoritesErrorTag.ModelNotFound
        else -> FavoritesErrorTag.Generic
    }

    /** ViewModelFactory pour le host. */
    class Factory(private val repository: FavoritesRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other class fails with IllegalArgumentException, so the cast below is reached
            // only for FavoritesViewModel or a supertype of it.
            require(modelClass.isAssignableFrom(FavoritesViewModel::class.java)) {
                "Unexpected ViewModel: ${modelClass.name}"
            }
            return FavoritesViewModel(repository) as T
        }
    }
}
