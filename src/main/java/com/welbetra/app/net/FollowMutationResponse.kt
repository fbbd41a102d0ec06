/*
 * Serializable follow result; missing fields decode as false and zero.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class FollowMutationResponse(
    val following: Boolean = false,
    val followerCount: Int = 0,
)
