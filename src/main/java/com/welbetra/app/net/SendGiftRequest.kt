/*
 * Serializable payload naming the gift to send, plus a client-supplied token.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendGiftRequest(val giftId: String, val clientToken: String)
