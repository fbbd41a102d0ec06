/*
 * Returns the coin balance from a fresh account fetch through the shared account repository.
 */
package com.welbetra.app.streams

import com.welbetra.app.auth.AuthGraph

/** Fetches the signed-in customer's coin balance. */
internal suspend fun fetchStreamCoinBalance(): Int {
    return AuthGraph.accountRepository.fetchMe().coinBalance
}
