package com.welbetra.app.account

/** Why an account operation failed, as a tag rather than a raw message. */
enum class AccountErrorTag { Network, SessionExpired, RateLimited, InvalidBody, AvatarUploadFailed, Generic }
