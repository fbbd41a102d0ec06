/*
 * Sealed exception type for explore failures, where each case's message is a snake_case error
 * code.
 */
package com.welbetra.app.net

sealed class ExploreError(message: String) : Exception(message) {
    data object InvalidQuery : ExploreError("invalid_query")
    data object PostNotFound : ExploreError("post_not_found")
}
