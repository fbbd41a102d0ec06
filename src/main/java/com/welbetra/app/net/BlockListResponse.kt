/*
 * Decodes a list of block entries, giving an empty list when "blocks" is absent.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class BlockListResponse(
    val blocks: List<BlockListItem> = emptyList(),
)
