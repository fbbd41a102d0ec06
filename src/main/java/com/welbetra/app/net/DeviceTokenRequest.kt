/*
 * Serializable request body carrying a device token, with platform defaulting to "android" when
 * omitted.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    val token: String,
    val platform: String = "android",
)
