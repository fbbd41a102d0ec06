package com.welbetra.app.account

/** One-shot events from the account view model to the screen. */
sealed interface AccountEffect {
    /** The session ended; go to the login screen. */
    data object NavigateToLogin : AccountEffect
    /** A profile patch failed with [tag]. */
    data class PatchError(val tag: AccountErrorTag) : AccountEffect
    /** An avatar upload failed with [tag]. */
    data class AvatarUploadError(val tag: AccountErrorTag) : AccountEffect
    /** [field] was rejected before anything was sent. */
    data class ValidationError(val field: ValidationField) : AccountEffect
}
