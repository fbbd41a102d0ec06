/*
 * Keeps one InboxState in a StateFlow and at most one load job. Each refresh cancels the previous
 * job, marks the state as loading, runs the repository call on the IO dispatcher, and writes
 * either the list or an error tag. The signal subscription starts in init and lasts as long as
 * viewModelScope, so pushes trigger reloads even while no view is collecting.
 */
package com.welbetra.app.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.AuthError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the inbox: loads the conversation list through [ChatRepository.listConversations] on
 * [refresh] and again whenever [InboxRefreshSignal] fires.
 *
 * A failed load keeps the last list and sets [InboxState.errorTag].
 */
class InboxViewModel(
    private val repository: ChatRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val _state = MutableStateFlow(InboxState())
    val state: StateFlow<InboxState> = _state.asStateFlow()

    /**
     * The load currently in flight. Each refresh replaces it.
     */
    private var loadJob: Job? = null

    init {
        viewModelScope.launch {
            InboxRefreshSignal.changes.collect { refresh() }
        }
    }

    /**
     * Reload the list. A load already running is cancelled and started over, so a signal that
     * arrives mid-load is not lost.
     */
    fun refresh() {
        loadJob?.cancel()
        // isLoading is set before launching, so collectors see the spinner at once. A cancelled
        // job never writes a result, so the new job is the one that clears the flag.
        _state.value = _state.value.copy(isLoading = true)
        loadJob = viewModelScope.launch {
            val result = try {
                Result.success(withContext(ioDispatcher) { repository.listConversations() })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result.onSuccess { resp ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    conversations = resp.conversations,
                    hasLoadedOnce = true,
                    errorTag = null,
                )
            }
            // The conversations field is left out of the copy, so the last good list survives.
            // hasLoadedOnce becomes true even on failure.
            result.onFailure { err ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    hasLoadedOnce = true,
                    errorTag = errorTagFor(err),
                )
            }
        }
    }

    /**
     * AuthError.Network and AuthError.Server get their own tags, and every other throwable becomes
     * "generic".
     */
    internal fun errorTagFor(err: Throwable): String = when (err) {
        is AuthError.Network -> "network"
        is AuthError.Server -> "server"
        else -> "generic"
    }

    companion object {
        fun factory(repository: ChatRepository): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The factory ignores modelClass and always builds an InboxViewModel with the
                // default IO dispatcher.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    InboxViewModel(repository) as T
            }
    }
}
