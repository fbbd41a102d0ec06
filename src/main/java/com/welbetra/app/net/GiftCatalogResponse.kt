/*
 * Serializable wrapper for gift entries; a missing gifts field decodes to an empty list.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class GiftCatalogResponse(
    val gifts: List<GiftCatalogItem> = emptyList(),
)
