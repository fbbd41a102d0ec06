/*
 * Serializable reply that nests an AvatarUploadEnvelope beside a required publicUrl string.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class AvatarUploadResponse(val upload: AvatarUploadEnvelope, val publicUrl: String)
