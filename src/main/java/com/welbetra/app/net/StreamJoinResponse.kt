/*
 * Serializable join result bundling stream and room identifiers, a LiveKit URL, model details and
 * a token.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class StreamJoinResponse(
    val streamId: String,
    val roomName: String,
    val livekitUrl: String,
    val model: LiveStreamModel,
    val token: String,
)
