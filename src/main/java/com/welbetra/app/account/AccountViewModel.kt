/*
 * Holds the account screen's state and talks to AccountRepository through viewModelScope
 * coroutines. Each public action marks the state as busy before launching work, then either
 * replaces the profile with the repository's returned CustomerMeDto or turns the failure into an
 * AccountErrorTag. Lasting conditions (loading, load error, pending patch, avatar upload) live in
 * the state flow, while one-off outcomes (validation and patch errors, navigation) go out through
 * the effects flow. A nested factory builds the view model with its repository.
 */
package com.welbetra.app.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import com.welbetra.app.net.AccountError
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.CustomerMeDto
import com.welbetra.app.net.UpdateMeRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * State holder for the Compte screen: loads the customer profile and applies
 * profile, notification and avatar updates through [AccountRepository].
 */
internal class AccountViewModel(
    private val repository: AccountRepository,
) : ViewModel() {

    /**
     * Every update copies the current value, so fields not touched by an action are kept.
     */
    private val _state = MutableStateFlow(AccountState())
    val state: StateFlow<AccountState> = _state.asStateFlow()

    /**
     * With replay 0, an effect emitted while nothing is collecting is not replayed to later
     * collectors. Up to 8 pending effects are buffered before emit suspends.
     */
    private val _effects = MutableSharedFlow<AccountEffect>(
        replay = 0,
        extraBufferCapacity = 8,
    )
    val effects: SharedFlow<AccountEffect> = _effects.asSharedFlow()

    /**
     * Loading starts as soon as the view model is created, so the first state a collector sees
     * already has isLoading set.
     */
    init {
        load()
    }

    fun load() {
        // Set synchronously, before the coroutine starts, so a stale error tag disappears at the
        // same moment the spinner appears.
        _state.value = _state.value.copy(isLoading = true, loadErrorTag = null)
        viewModelScope.launch {
            runCatching { repository.fetchMe() }
                .onSuccess { me ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        me = me,
                        loadErrorTag = null,
                    )
                }
                .onFailure { err ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        loadErrorTag = classifyError(err),
                    )
                }
        }
    }

    /**
     * Accepted names are 1 to 50 characters after trimming. For example, " Ana " is sent as "Ana",
     * while a 51-character name only emits a validation error and makes no request.
     */
    fun updateDisplayName(name: String) {
        val trimmed = name.trim()
        if (trimmed.isBlank() || trimmed.length > 50) {
            // emit is a suspend call, so it needs a coroutine even on this synchronous rejection
            // path.
            viewModelScope.launch {
                _effects.emit(
                    AccountEffect.ValidationError(ValidationField.DisplayName),
                )
            }
            return
        }
        runPatch(UpdateMeRequest(displayName = trimmed), ActionKind.DisplayName)
    }

    fun updateEmailNotifications(enabled: Boolean) {
        // Does nothing until a profile has loaded. The captured value is the snapshot restored if
        // the patch fails.
        val current = _state.value.me ?: return
        // Optimistic update: flip the local switch immediately, patch in background.
        _state.value = _state.value.copy(me = current.copy(emailNotifications = enabled))
        viewModelScope.launch {
            runCatching {
                repository.patchMe(UpdateMeRequest(emailNotifications = enabled))
            }.onSuccess { me ->
                _state.value = _state.value.copy(me = me)
            }.onFailure { err ->
                if (err is CancellationException) throw err
                // Roll back the optimistic flip and surface the error.
                _state.value = _state.value.copy(me = current)
                _effects.emit(AccountEffect.PatchError(classifyError(err)))
            }
        }
    }

    fun uploadAvatar(bytes: ByteArray, contentType: String) {
        // A second call made while an upload is in flight is ignored.
        if (_state.value.isAvatarUploading) return  // double-tap protection
        _state.value = _state.value.copy(isAvatarUploading = true)
        viewModelScope.launch {
            val result = runCatching { repository.uploadAvatar(bytes, contentType) }
            // The upload flag is cleared before the result is inspected, so it resets on success
            // and on failure alike.
            _state.value = _state.value.copy(isAvatarUploading = false)
            result
                .onSuccess { me ->
                    _state.value = _state.value.copy(me = me)
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    _effects.emit(AccountEffect.AvatarUploadError(classifyError(err)))
                }
        }
    }

    fun clearAvatar() {
        // Clearing is refused during an upload, so the two avatar operations cannot race.
        if (_state.value.isAvatarUploading) return
        runPatch(UpdateMeRequest(clearAvatar = true), ActionKind.Avatar)
    }

    fun logout() {
        viewModelScope.launch {
            // The outcome of the repository call does not change the navigation: both branches
            // emit NavigateToLogin.
            runCatching { repository.logout() }
                // Always navigate to login, even if logout errors.
                .onSuccess { _effects.emit(AccountEffect.NavigateToLogin) }
                .onFailure {
                    _effects.emit(AccountEffect.NavigateToLogin)
                }
        }
    }

    /**
     * Shared by the display-name and clear-avatar actions. pendingAction records which kind is
     * running and is reset once the request returns, whatever the result.
     */
    private fun runPatch(update: UpdateMeRequest, kind: ActionKind) {
        _state.value = _state.value.copy(pendingAction = kind)
        viewModelScope.launch {
            val result = runCatching { repository.patchMe(update) }
            _state.value = _state.value.copy(pendingAction = null)
            result
                .onSuccess { me ->
                    _state.value = _state.value.copy(me = me)
                }
                .onFailure { err ->
                    if (err is CancellationException) throw err
                    _effects.emit(AccountEffect.PatchError(classifyError(err)))
                }
        }
    }

    /**
     * Maps repository failures onto screen-level tags. For example, both InvalidCredentials and
     * InvalidRefreshToken become SessionExpired, both avatar-related AccountErrors become
     * AvatarUploadFailed, and any unlisted throwable becomes Generic.
     */
    private fun classifyError(err: Throwable): AccountErrorTag = when (err) {
        is AuthError.Network -> AccountErrorTag.Network
        is AuthError.InvalidCredentials, is AuthError.InvalidRefreshToken ->
            AccountErrorTag.SessionExpired
        is AuthError.RateLimited -> AccountErrorTag.RateLimited
        is AccountError.InvalidBody -> AccountErrorTag.InvalidBody
        is AccountError.SignedUrlFailed -> AccountErrorTag.AvatarUploadFailed
        is AccountError.AvatarUploadFailed -> AccountErrorTag.AvatarUploadFailed
        else -> AccountErrorTag.Generic
    }

    class Factory(
        private val repository: AccountRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any class that AccountViewModel cannot be assigned to fails here with an
            // IllegalArgumentException, before the unchecked cast below.
            require(modelClass.isAssignableFrom(AccountViewModel::class.java)) {
                "Unexpected ViewModel: ${modelClass.name}"
            }
            return AccountViewModel(repository) as T
        }
    }
}
