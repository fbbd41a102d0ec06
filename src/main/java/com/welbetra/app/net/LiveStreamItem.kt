/*
 * Serializable stream entry; all four fields are required, startedAt stays an unparsed string.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class LiveStreamItem(
    val streamId: String,
    val roomName: String,
    val startedAt: String,
    val model: LiveStreamModel,
)
