package com.welbetra.app.catalog

/**
 * UI → ViewModel **actions**: what the user asked the app to do. Everything
 * here is a *request*, never a *fact* (facts are [DiscoverState]).
 */
sealed interface DiscoverEvent {
    /**
     * A null country clears the country filter, so every model passes it.
     */
    data class SetCountry(val country: String?) : DiscoverEvent
    data class SetOnlineOnly(val online: Boolean) : DiscoverEvent

    /** Local filter: gates by the personal follow set. */
    data class SetFavoritesOnly(val favoritesOnly: Boolean) : DiscoverEvent
    data object Refresh : DiscoverEvent
    data object LoadMore : DiscoverEvent
}
