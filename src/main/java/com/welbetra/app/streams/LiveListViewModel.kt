/*
 * Keeps the Live tab's stream list in a LiveListState flow, filled by load from polling or from
 * pull-to-refresh. The poll loop lives in pollJob, so startPolling and stopPolling pair with the
 * tab being shown and hidden. refresh runs beside the loop as its own coroutine.
 */
package com.welbetra.app.streams

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.AuthError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Live tab: the active broadcasts from [StreamRepository.listStreams] (`GET /streams`).
 *
 * [startPolling] loads at once and then every [pollIntervalMillis] until [stopPolling], so the
 * grid stays fresh while the tab shows. [refresh] is the pull-to-refresh load.
 *
 * Error → tag: AuthError.Network → "network", AuthError.Server → "server", anything else →
 * "unknown". A failed load keeps the streams already shown.
 */
class LiveListViewModel(
    private val repository: StreamRepository,
    private val pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val _state = MutableStateFlow(LiveListState())
    val state: StateFlow<LiveListState> = _state.asStateFlow()

    /**
     * Null or finished when no loop runs; stopPolling clears it so startPolling can begin a new
     * one.
     */
    private var pollJob: Job? = null

    /** Start the polling loop. No-op while a loop is active. */
    fun startPolling() {
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            while (true) {
                // Only the first load shows the refresh indicator; later polls are silent.
                load(showRefreshing = !_state.value.hasLoadedOnce)
                // The wait follows each load, so pollIntervalMillis separates one load finishing
                // from the next starting, not ticks of a fixed clock.
                delay(pollIntervalMillis)
            }
        }
    }

    /** Stop the polling loop. */
    fun stopPolling() {
        pollJob?.cancel()
        pollJob = null
    }

    /** One load with the refresh indicator shown until it settles. */
    fun refresh() {
        // Not tied to pollJob, so stopPolling does not cancel a refresh that is already running.
        viewModelScope.launch { load(showRefreshing = true) }
    }

    private suspend fun load(showRefreshing: Boolean) {
        if (showRefreshing) _state.value = _state.value.copy(isRefreshing = true)
        try {
            // Only the fetch moves to ioDispatcher; state writes happen back in the caller's
            // context.
            val streams = withContext(ioDispatcher) { repository.listStreams().streams }
            _state.value = _state.value.copy(
                streams = streams,
                isRefreshing = false,
                hasLoadedOnce = true,
                loadErrorTag = null,
            )
        } catch (err: CancellationException) {
            // A poll stopped mid-load must not leave the indicator spinning.
            _state.value = _state.value.copy(isRefreshing = false)
            // Rethrown so the loop or refresh coroutine ends as cancelled instead of going on.
            throw err
        } catch (err: Throwable) {
            // streams is not in this copy, so the last list stays; hasLoadedOnce is set anyway, so
            // polls after a failed first load stay silent.
            _state.value = _state.value.copy(
                isRefreshing = false,
                hasLoadedOnce = true,
                loadErrorTag = errorTagFor(err),
            )
        }
    }

    private fun errorTagFor(err: Throwable): String = when (err) {
        is AuthError.Network -> "network"
        is AuthError.Server -> "server"
        else -> "unknown"
    }

    override fun onCleared() {
        stopPolling()
        super.onCleared()
    }

    companion object {
        /**
         * 15 s between polls unless the factory or constructor is given another interval.
         */
        const val DEFAULT_POLL_INTERVAL_MS: Long = 15_000L

        fun factory(
            streamRepository: StreamRepository,
            pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory does not pass ioDispatcher, so view models built here fetch on
            // Dispatchers.IO.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LiveListViewModel(streamRepository, pollIntervalMillis) as T
        }
    }
}
