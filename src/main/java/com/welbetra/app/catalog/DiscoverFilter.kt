package com.welbetra.app.catalog

import com.welbetra.app.net.PublicModel

/**
 * The single, pure predicate behind "apply the filters".
 *
 * A model is kept when it matches the country (by name or by code, ignoring
 * case), appears online if `onlineOnly` is set, and is followed if
 * `favoritesOnly` is set. A null `country` matches every model.
 */
fun applyDiscoverFilters(
    models: List<PublicModel>,
    country: String?,
    onlineOnly: Boolean,
    favoritesOnly: Boolean,
    followedIds: Set<String>,
): List<PublicModel> {
    if (models.isEmpty()) return emptyList()
    // A model passes when all three checks hold. Country may be given as a name or a code, matched
    // case-insensitively. Favourites match by id in followedIds.
    return models.filter { m ->
        (country == null ||
            m.country.equals(country, ignoreCase = true) ||
            m.countryCode.equals(country, ignoreCase = true)) &&
            (!onlineOnly || m.appearsOnline) &&
            (!favoritesOnly || m.id in followedIds)
    }
}
