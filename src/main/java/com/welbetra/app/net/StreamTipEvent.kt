/*
 * Serializable tip event; every field has a default, so kotlinx decoding accepts payloads that
 * omit keys.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class StreamTipEvent(
    val type: String = TYPE_STREAM_TIP,
    val coinCost: Int = 0,
    val giftId: String = "",
) {
    companion object {
        /**
         * Default value of type, tagging the event kind.
         */
        const val TYPE_STREAM_TIP = "stream_tip"
    }
}
