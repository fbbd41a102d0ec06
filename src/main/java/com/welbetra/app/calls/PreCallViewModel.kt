package com.welbetra.app.calls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.catalog.CatalogRepository
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.CallError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Pre-call screen state holder.
 *
 * Scope:
 *  - Balance refresh on demand (via the [refreshBalance] hook; the
 *    [factory] wires it to `AuthRepository.fetchMe()`).
 *  - Rate refresh on demand (via the [fetchModelRate] hook).
 *  - [startCall] wraps [CallRepository.initiate] and maps every
 *    [CallError] case to an error tag.
 *
 * On success the VM only emits [PreCallEffect.Initiated] with the
 * initiate response; it does not connect to the call itself.
 */
class PreCallViewModel(
    private val callRepository: CallRepository,
    private val refreshBalance: suspend () -> Int?,
    private val fetchModelRate: suspend (String) -> Double? = { null },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    private val _state = MutableStateFlow(PreCallState())
    internal val state: StateFlow<PreCallState> = _state.asStateFlow()

    // The buffer of 4 lets tryEmit succeed without suspending while a collector is slow. Replay is
    // zero, so an effect emitted while nothing is collecting is dropped.
    private val _effects = MutableSharedFlow<PreCallEffect>(extraBufferCapacity = 4)
    internal val effects: SharedFlow<PreCallEffect> = _effects.asSharedFlow()

    /** Fetches the model's current rate; missing or non-positive rates are ignored. */
    fun refreshRate(slug: String) {
        // A blank slug never reaches the fetch.
        if (slug.isBlank()) return
        viewModelScope.launch {
            // Cancellation is rethrown, every other failure is captured.
            val outcome = try {
                Result.success(withContext(ioDispatcher) { fetchModelRate(slug) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // On failure, null, zero or a negative rate, the previous rate stays in state.
            outcome.onSuccess { fresh ->
                if (fresh != null && fresh > 0.0) {
                    _state.value = _state.value.copy(freshRate = fresh)
                }
            }
        }
    }

    /** Re-pulls the coin balance. */
    fun loadBalance() {
        // The flag is raised before launching so the loading state shows at once.
        _state.value = _state.value.copy(balanceLoading = true)
        viewModelScope.launch {
            val outcome = try {
                Result.success(withContext(ioDispatcher) { refreshBalance() })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // A successful null also clears the balance, the same as a failure.
            outcome
                .onSuccess { b -> _state.value = _state.value.copy(coinBalance = b, balanceLoading = false) }
                .onFailure {
                    // Balance is an optional UI hint — failures are not surfaced.
                    _state.value = _state.value.copy(coinBalance = null, balanceLoading = false)
                }
        }
    }

    /**
     * Initiates a call. [fromStreamId] is forwarded to [CallRepository.initiate];
     * pass `null` when the call is not started from a stream.
     */
    fun startCall(modelId: String, fromStreamId: String? = null) {
        // The flag is set synchronously before launching, so a second tap while a request is
        // pending returns here and never starts a second initiate.
        if (_state.value.initiating) return
        // Any previous error is cleared at the start of each attempt.
        _state.value = _state.value.copy(initiating = true, errorTag = null)
        viewModelScope.launch {
            val outcome = try {
                Result.success(
                    withContext(ioDispatcher) {
                        callRepository.initiate(modelId, fromStreamId)
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            outcome.onSuccess { resp ->
                _state.value = _state.value.copy(initiating = false, errorTag = null)
                _effects.tryEmit(PreCallEffect.Initiated(resp))
            }.onFailure { err ->
                _state.value = _state.value.copy(
                    initiating = false,
                    errorTag = mapErrorTag(err),
                )
                // This error carries the balance and required amount, so they overwrite the cached
                // balance after the error tag is set.
                if (err is CallError.InsufficientBalance) {
                    _state.value = _state.value.copy(
                        coinBalance = err.balance,
                        requiredCoins = err.required,
                    )
                }
            }
        }
    }

    /** Clears the active error tag. */
    fun clearError() {
        _state.value = _state.value.copy(errorTag = null)
    }

    // Unmapped CallError cases and any other Throwable fall through to "generic"; only
    // AuthError.Network gets "network".
    private fun mapErrorTag(err: Throwable): String = when (err) {
        is CallError.InsufficientBalance -> "insufficient_balance"
        is CallError.ModelUnavailable -> "model_unavailable"
        is CallError.Blocked -> "blocked"
        is CallError.CountryBlocked -> "country_blocked"
        is CallError.ModelNotFound -> "model_not_found"
        is CallError.UserAlreadyInCall -> "user_already_in_call"
        is CallError.ModelAlreadyInCall -> "model_already_in_call"
        is CallError.LiveKitNotConfigured -> "livekit_not_configured"
        is AuthError.Network -> "network"
        else -> "generic"
    }

    companion object {
        /**
         * Builds a [ViewModelProvider.Factory] backed by the supplied
         * [CallRepository], [AuthRepository], and [CatalogRepository].
         *
         * `refreshBalance` and `fetchModelRate` closures are wired to the
         * provided repositories and yield `null` on failure.
         */
        fun factory(
            callRepository: CallRepository,
            authRepository: AuthRepository,
            catalogRepository: CatalogRepository,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // modelClass is not consulted and the result is cast to T unchecked, so this factory
            // must only be used for PreCallViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PreCallViewModel(
                    callRepository = callRepository,
                    refreshBalance = {
                        runCatching { authRepository.fetchMe().coinBalance }.getOrNull()
                    },
                    fetchModelRate = { slug ->
                        runCatching { catalogRepository.getModel(slug).rate }.getOrNull()
                    },
                ) as T
            }
        }
    }
}
