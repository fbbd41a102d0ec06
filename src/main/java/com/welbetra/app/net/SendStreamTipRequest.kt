/*
 * Serializable tip request pairing a gift id with a client token, both required.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendStreamTipRequest(
    val giftId: String,
    val clientToken: String,
)
