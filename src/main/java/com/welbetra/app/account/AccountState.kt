package com.welbetra.app.account

import com.welbetra.app.net.CustomerMeDto

/**
 * Account screen state. [me] is the last loaded profile and stays set through reloads;
 * [loadErrorTag] is why the last load failed; [pendingAction] is the profile patch in flight.
 */
data class AccountState(
    val isLoading: Boolean = false,
    val me: CustomerMeDto? = null,
    val loadErrorTag: AccountErrorTag? = null,
    val isAvatarUploading: Boolean = false,
    val pendingAction: ActionKind? = null,
)
