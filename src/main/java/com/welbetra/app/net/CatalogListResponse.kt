/*
 * Serializable catalog page; absent fields decode as an empty list and zero.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class CatalogListResponse(
  val models: List<PublicModel> = emptyList(),
  val total: Int = 0,
)
