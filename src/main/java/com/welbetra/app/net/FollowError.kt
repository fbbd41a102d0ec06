/*
 * Follow failures thrown as exceptions; ModelNotFound is a singleton whose message is
 * model_not_found.
 */
package com.welbetra.app.net

sealed class FollowError(message: String? = null) : Exception(message) {
    data object ModelNotFound : FollowError("model_not_found")
}
