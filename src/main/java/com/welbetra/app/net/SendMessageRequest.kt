package com.welbetra.app.net

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is required because EncodeDefault is experimental in kotlinx.serialization; without
 * it compilation fails.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SendMessageRequest(
    val modelId: String, val body: String, val clientToken: String,
    // Left out of the payload entirely when no media is attached.
    @EncodeDefault(EncodeDefault.Mode.NEVER) val media: SendMessageMediaRef? = null,
)
