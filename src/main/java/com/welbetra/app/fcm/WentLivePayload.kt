package com.welbetra.app.fcm

/**
 * Parsed shape of an inbound FCM `went_live` payload.
 *
 * Keys are read from `data` only.
 */
internal data class WentLivePayload(
    val streamId: String,
    val modelId: String,
    val modelDisplayName: String,
) {
    /**
     * Returns a stable notification id keyed on the stream id, like
     * [NewMessagePayload.notificationId].
     */
    fun notificationId(): Int = streamId.hashCode()

    companion object {

        /** Returns a parsed payload, or null when required keys are missing/blank. */
        fun from(data: Map<String, String>): WentLivePayload? {
            // A missing key and a whitespace-only value both end up empty, and each rejects the
            // payload.
            val streamId = data["streamId"]?.trim().orEmpty()
            val modelId = data["modelId"]?.trim().orEmpty()
            val displayName = data["modelDisplayName"]?.trim().orEmpty()
            // All three are required. The display name goes into the notification title and the
            // deep link.
            if (streamId.isEmpty() || modelId.isEmpty() || displayName.isEmpty()) return null
            // Pushes for the same stream share one notification and one PendingIntent slot, so the
            // later one replaces the earlier.
            return WentLivePayload(
                streamId = streamId,
                modelId = modelId,
                modelDisplayName = displayName,
            )
        }
    }
}
