/*
 * Loads the caller's blocks, joins each one to model metadata from a single catalog page, and
 * publishes the merged rows through the state flow. Load and unblock failures become error tags
 * through classifyError. Load failures are kept in state, while unblock failures go out as
 * one-shot effects. Unblock changes the local list first and then calls the repository, and
 * pendingUnblockModelId stops a repeat tap for the same model during the call.
 */
package com.welbetra.app.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.catalog.CatalogRepository
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.ModerationError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the caller's block rows and enriches them with model metadata fetched
 * from listModels. The unblock action runs an optimistic local removal and
 * rolls back on failure.
 */
class BlockedModelsViewModel(
    private val repository: CatalogRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(BlockedModelsState())
    val state: StateFlow<BlockedModelsState> = _state.asStateFlow()

    /**
     * With replay 0, an effect emitted while nothing is collecting is lost. The buffer of 4 lets
     * emit return without waiting for slow collectors until four effects are queued.
     */
    private val _effects = MutableSharedFlow<BlockedModelsEffect>(replay = 0, extraBufferCapacity = 4)
    val effects: SharedFlow<BlockedModelsEffect> = _effects.asSharedFlow()

    init {
        load()
    }

    fun load() {
        // Existing rows are kept, so a reload shows the old list while loading is true.
        _state.value = _state.value.copy(isLoading = true, loadErrorTag = null)
        viewModelScope.launch {
            val blocksResult = runCatching { repository.listBlocks() }
            val blocks = blocksResult.getOrElse { err ->
                if (err is CancellationException) throw err
                _state.value = _state.value.copy(
                    isLoading = false,
                    loadErrorTag = classifyError(err),
                )
                return@launch
            }
            // A catalog failure is not fatal: getOrNull yields an empty map, and every row falls
            // back to defaultLabel with a null slug and photo.
            val catalogResult = runCatching {
                repository.listModels(country = null, online = false, limit = 200, offset = 0)
            }
            // Only models on this first page of up to 200 can be matched by id. Any other block
            // keeps the fallback label.
            val modelsById = catalogResult.getOrNull()?.models?.associateBy { it.id } ?: emptyMap()
            val rows = blocks.map { block ->
                val m = modelsById[block.modelId]
                // isModelInitiated is true when createdBy equals "model" ignoring case, so "Model"
                // also counts. Such rows are refused by unblock.
                BlockedRow(
                    modelId = block.modelId,
                    displayName = m?.displayName ?: defaultLabel(block.modelId),
                    slug = m?.slug,
                    photoUrl = m?.photoUrl,
                    createdBy = block.createdBy,
                    isModelInitiated = block.createdBy.equals("model", ignoreCase = true),
                )
            }
            _state.value = _state.value.copy(isLoading = false, loadErrorTag = null, rows = rows)
        }
    }

    /**
     * Optimistic unblock: drop the row locally, fire the API call,
     * and re-insert + emit an error effect on failure.
     */
    fun unblock(modelId: String) {
        val current = _state.value.rows
        val row = current.firstOrNull { it.modelId == modelId } ?: return
        if (row.isModelInitiated) return
        // This stops a second call for the same id while its request is in flight. A different id
        // replaces the pending id.
        if (_state.value.pendingUnblockModelId == modelId) return

        _state.value = _state.value.copy(
            rows = current.filterNot { it.modelId == modelId },
            pendingUnblockModelId = modelId,
        )
        viewModelScope.launch {
            val result = runCatching { repository.unblock(modelId) }
            // The pending id is cleared on both success and failure, before the result is checked.
            _state.value = _state.value.copy(pendingUnblockModelId = null)
            result.getOrElse { err ->
                if (err is CancellationException) throw err
                // Restore the row, sorted by name so the user still sees a
                // stable order.
                _state.value = _state.value.copy(
                    rows = (_state.value.rows + row).sortedBy { it.displayName },
                )
                _effects.emit(BlockedModelsEffect.UnblockError(classifyError(err)))
            }
        }
    }

    private fun classifyError(err: Throwable): BlockedModelsErrorTag = when (err) {
        is AuthError.Network -> BlockedModelsErrorTag.Network
        is AuthError.InvalidCredentials, is AuthError.InvalidRefreshToken ->
            BlockedModelsErrorTag.SessionExpired

        is ModerationError.UnblockForbidden -> BlockedModelsErrorTag.UnblockForbidden
        else -> BlockedModelsErrorTag.Generic
    }

    /**
     * An id of "abcdef1234" gives "Host #abcdef12". Ids shorter than 8 characters are used whole.
     */
    private fun defaultLabel(modelId: String): String = "Host #${modelId.take(8)}"

    class Factory(private val repository: CatalogRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Asking for any other ViewModel class throws IllegalArgumentException with the class
            // name.
            require(modelClass.isAssignableFrom(BlockedModelsViewModel::class.java)) {
                "Unexpected ViewModel: ${modelClass.name}"
            }
            return BlockedModelsViewModel(repository) as T
        }
    }
}
