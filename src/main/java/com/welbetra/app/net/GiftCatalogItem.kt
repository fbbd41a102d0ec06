/*
 * Serializable gift entry; only id and slug are required, and other fields take their defaults
 * when absent.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class GiftCatalogItem(
    val id: String,
    val slug: String,
    val name: String = "",
    val coinCost: Int = 0,
    val animationTier: Int = 1,
    val sortOrder: Int = 0,
)
