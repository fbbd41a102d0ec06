/*
 * Serializable payload with one required modelId string and no default value.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class FollowRequest(val modelId: String)
