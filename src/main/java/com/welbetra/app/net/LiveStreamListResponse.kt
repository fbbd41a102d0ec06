/*
 * Serializable wrapper for LiveStreamItem entries; a missing streams key decodes as empty.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamListResponse(
    val streams: List<LiveStreamItem> = emptyList(),
)
