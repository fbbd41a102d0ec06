/*
 * Sealed set of account-call failures; each is a singleton Exception with a fixed snake_case
 * message, thrown from ApiClient's account and avatar-upload paths.
 */
package com.welbetra.app.net

/**
 * Account-call failure modes.
 */
sealed class AccountError(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause) {
    data object InvalidBody : AccountError("invalid_body")
    data object AvatarUploadFailed : AccountError("avatar_upload_failed")
    data object SignedUrlFailed : AccountError("signed_url_failed")
}
