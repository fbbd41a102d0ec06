/*
 * Serializable media reference whose type and storage path are both required, with no defaults.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageMediaRef(
    val mediaType: String,
    val storagePath: String,
)
