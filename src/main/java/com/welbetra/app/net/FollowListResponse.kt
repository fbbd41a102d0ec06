/*
 * Holds decoded followed models; a missing follows field becomes an empty list.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class FollowListResponse(
    val follows: List<FollowedModel> = emptyList(),
)
