/*
 * Decides whether a 401 error body carries the session_superseded tag.
 */
package com.welbetra.app.net

internal fun shouldSignOutForSupersededSession(status: Int, errorBody: String?): Boolean {
    if (status != 401) return false
    // Null or blank bodies return false without reaching parseErrorTag.
    if (errorBody.isNullOrBlank()) return false
    return parseErrorTag(errorBody) == "session_superseded"
}
