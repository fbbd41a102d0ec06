package com.welbetra.app.net

/**
 * Typed client-side errors for the live-stream API. The message of each
 * error is its error code string.
 */
sealed class StreamError(message: String) : Exception(message) {
    /**
     * Each object is a single instance, so `is` and `==` both match it. Its message is exactly the
     * code, unlike the data classes, which append their fields.
     */
    data object StreamNotFound : StreamError("stream_not_found")
    data object StreamNotActive : StreamError("stream_not_active")
    data object GiftNotFound : StreamError("gift_not_found")
    data object LiveKitNotConfigured : StreamError("livekit_not_configured")
    data object ChatSendFailed : StreamError("chat_send_failed")

    /**
     * A chat message was blocked by moderation. `categories` is the list of
     * moderation labels that tripped; the message is a code, not a
     * render-ready sentence, so callers should localize.
     */
    data class ChatMessageBlocked(val categories: List<String>) : StreamError(
        "chat_message_blocked categories=$categories",
    )

    /**
     * The wallet balance is insufficient for the tip.
     */
    data class TipInsufficientBalance(val balance: Int) : StreamError("tip_insufficient_balance balance=$balance")
}
