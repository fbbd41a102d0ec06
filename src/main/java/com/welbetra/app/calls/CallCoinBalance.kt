package com.welbetra.app.calls

import com.welbetra.app.auth.AuthGraph

/** Loads the current coin balance of the signed-in customer. */
internal suspend fun fetchCallCoinBalance(): Int {
    // Exceptions from fetchMe() reach the caller.
    return AuthGraph.accountRepository.fetchMe().coinBalance
}
