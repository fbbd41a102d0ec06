/*
 * Decodes a single "blocked" flag, which reads as false when the field is missing.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class BlockMutationResponse(
    val blocked: Boolean = false,
)
