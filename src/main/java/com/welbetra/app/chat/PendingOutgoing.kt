/*
 * Holds the client-side record of one outgoing message until the server echoes it back. status
 * picks how the bubble is drawn, and failureReason, null by default, only matters once the status
 * is Failed.
 */
package com.welbetra.app.chat

/**
 * A message the user sent that the server has not yet shown back: drawn as a dimmed bubble while
 * [Status.Sending], and as a tap-to-retry bubble once [Status.Failed].
 *
 * [clientToken] is the idempotency key of the send; a retry reuses it. [mediaStoragePath] keeps
 * the uploaded media's path so a retry can send it again without a new upload.
 */
data class PendingOutgoing(
    val localId: String,
    val clientToken: String,
    val body: String,
    val mediaPreviewUri: String?,
    val mediaType: String?,
    val createdAtMillis: Long,
    val status: Status,
    val failureReason: FailureReason? = null,
    val serverMessageId: String? = null,
    val mediaStoragePath: String? = null,
) {
    /**
     * Only two states exist, and together with failureReason they decide how the bubble and its
     * status line look.
     */
    enum class Status { Sending, Failed }

    /** Why a [Status.Failed] bubble failed; picks its status line. */
    enum class FailureReason { InsufficientBalance, RetryableNetworkOrServer, NotAllowed }
}
