package com.welbetra.app.catalog

import com.welbetra.app.net.PublicModel

/**
 * Render state for the model-discovery screen: the filters, the loaded items,
 * the paging cursor and the loading/error flags.
 */
data class DiscoverState(
    /** Country filter, or null for all countries. */
    val country: String? = null,
    /** Local filter only. */
    val onlineOnly: Boolean = false,
    /** Local filter, evaluated against [followedModelIds]. */
    val favoritesOnly: Boolean = false,
    val items: List<PublicModel> = emptyList(),
    val total: Int = 0,
    /** Server cursor for the next page; meaningful only while [canLoadMore]. */
    val nextOffset: Int = 0,
    /** Initial/refresh page round is in flight. */
    val isLoading: Boolean = false,
    /** A further page round is in flight. */
    val isLoadingMore: Boolean = false,
    /** True while more catalogue may exist behind the cursor. */
    val canLoadMore: Boolean = false,
    /** A message key, or null. */
    val errorTag: String? = null,
    /** The personal follow set; drives the local Favourites filter. */
    val followedModelIds: Set<String> = emptySet(),
    /** The last refused follow mutation as a message key, or null. */
    val followErrorTag: String? = null,
) {
    /** What the grid renders: [items] with the local filters applied. */
    val displayedItems: List<PublicModel>
        get() = applyDiscoverFilters(items, country, onlineOnly, favoritesOnly, followedModelIds)
}
