package com.welbetra.app.fcm

/**
 * Parsed shape of an inbound FCM `new_message` payload.
 *
 * [from] reads the identifiers from the message's `data` map.
 */
internal data class NewMessagePayload(
    val conversationId: String,
    val modelId: String,
) {
    /** Returns a stable notification id keyed on the conversation. */
    fun notificationId(): Int = conversationId.hashCode()

    companion object {

        /** Returns a parsed payload, or null when required keys are missing/blank. */
        fun from(data: Map<String, String>): NewMessagePayload? {
            // A missing key and a whitespace-only value both end up empty, so either one rejects
            // the payload.
            val conversationId = data["conversationId"]?.trim().orEmpty()
            val modelId = data["modelId"]?.trim().orEmpty()
            if (conversationId.isEmpty() || modelId.isEmpty()) return null
            // Ids are stored trimmed, so padded and unpadded ids give the same notification id.
            return NewMessagePayload(conversationId = conversationId, modelId = modelId)
        }
    }
}
