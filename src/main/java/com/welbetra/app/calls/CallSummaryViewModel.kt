/*
 * Polls a repository for one call's summary and publishes the result through a StateFlow. bind
 * resets the state and starts a single polling coroutine in viewModelScope, replacing any earlier
 * loop. Each round fetches on the I/O dispatcher, then stores either the summary or an error tag.
 * The loop stops on an "ended" or "failed" status, or once the timeout has passed since polling
 * began. onCleared and stopForTest cancel the loop.
 */
package com.welbetra.app.calls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.net.CallSummaryDto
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

class CallSummaryViewModel(
    private val repository: CallRepository,
    private val pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS,
    private val timeoutMillis: Long = DEFAULT_TIMEOUT_MS,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) : ViewModel() {
    private val _state = MutableStateFlow(CallSummaryState())
    val state: StateFlow<CallSummaryState> = _state.asStateFlow()
    private var pollJob: Job? = null

    fun bind(callId: String) {
        // Binding the same id again does nothing, so the state keeps its progress and polling is
        // not restarted.
        if (_state.value.callId == callId) return
        _state.value = CallSummaryState(callId = callId)
        startPolling(callId)
    }

    private fun startPolling(callId: String) {
        // Cancelling the old loop first means only one coroutine writes _state, so results from a
        // previous call cannot overwrite the new one.
        pollJob?.cancel()
        // The timeout is measured from here. With the defaults and a call that never ends, fetches
        // run at about 0, 1000, ..., 20000 ms, roughly 21 rounds if fetches are instant, and then
        // timedOut is set.
        val startedAt = nowMillis()
        pollJob = viewModelScope.launch {
            while (true) {
                // Cancellation is rethrown; any other failure is reported as a poll error.
                val result: Result<CallSummaryDto> = try {
                    Result.success(withContext(ioDispatcher) { repository.fetchSummary(callId) })
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    Result.failure(e)
                }
                result.onSuccess { summary ->
                    _state.value = _state.value.copy(summary = summary, errorTag = null)
                    // Terminal statuses stop before the timeout check, so settled and timedOut are
                    // not both set.
                    if (summary.status == "ended" || summary.status == "failed") {
                        _state.value = _state.value.copy(settled = true)
                        return@launch
                    }
                }.onFailure {
                    // A failure keeps the last good summary and the loop retries after the delay.
                    _state.value = _state.value.copy(errorTag = "poll_error")
                }

                // This check runs after failed rounds too, so a repository that keeps erroring
                // still ends in timedOut.
                if (nowMillis() - startedAt >= timeoutMillis) {
                    _state.value = _state.value.copy(timedOut = true)
                    return@launch
                }

                delay(pollIntervalMillis)
            }
        }
    }

    override fun onCleared() {
        cancelBackgroundJobs()
        super.onCleared()
    }

    private fun cancelBackgroundJobs() {
        pollJob?.cancel()
        pollJob = null
    }

    companion object {
        const val DEFAULT_POLL_INTERVAL_MS = 1_000L
        const val DEFAULT_TIMEOUT_MS = 20_000L

        /**
         * Only the repository and timings are passed on; the dispatcher and clock keep their
         * defaults.
         */
        fun factory(repository: CallRepository, pollIntervalMillis: Long = DEFAULT_POLL_INTERVAL_MS, timeoutMillis: Long = DEFAULT_TIMEOUT_MS): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    CallSummaryViewModel(repository, pollIntervalMillis = pollIntervalMillis, timeoutMillis = timeoutMillis) as T
            }
        }
    }

    internal fun stopForTest() = cancelBackgroundJobs()
}
