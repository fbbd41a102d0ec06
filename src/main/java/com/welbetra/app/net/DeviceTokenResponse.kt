/*
 * Serializable response whose ok flag is false when the field is absent from the payload.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenResponse(val ok: Boolean = false)
