/*
 * Serializable record of one block entry; every string field is required, with no defaults.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class BlockListItem(
    val id: String,
    val modelId: String,
    val createdBy: String,
    val createdAt: String,
)
