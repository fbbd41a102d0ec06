package com.welbetra.app.net

/**
 * Typed moderation errors, each carrying the server `error` string as its message.
 */
sealed class ModerationError(message: String) : Exception(message) {
    /** block: the model was not found — `model_not_found`. */
    data object BlockModelNotFound : ModerationError("model_not_found")

    /** unblock: not allowed — `forbidden`. */
    data object UnblockForbidden : ModerationError("forbidden")

    /** report: the reported target was not found — `target_not_found`. */
    data object ReportTargetNotFound : ModerationError("target_not_found")
}
