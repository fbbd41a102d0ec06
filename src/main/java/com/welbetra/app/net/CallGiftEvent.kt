package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Serializable payload of an in-call gift event: the event type, the gift's
 * coin cost and the gift id.
 */
@Serializable
data class CallGiftEvent(
    val type: String = TYPE_CALL_GIFT,
    val coinCost: Int = 0,
    val giftId: String = "",
) {
    companion object {
        /**
         * Default for type; decoding a payload with no type field yields this value.
         */
        const val TYPE_CALL_GIFT: String = "call_gift"
    }
}
