/*
 * Gives StreamWatchViewModel its stream, favorites and catalog repositories plus a suspend
 * balance-fetching function through a ViewModelProvider factory.
 */
package com.welbetra.app.streams

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.welbetra.app.catalog.CatalogRepository
import com.welbetra.app.favorites.FavoritesRepository

class StreamWatchViewModelFactory(
    private val repository: StreamRepository,
    private val favoritesRepository: FavoritesRepository,
    private val balanceFetch: suspend () -> Int,
    private val catalogRepository: CatalogRepository,
) : ViewModelProvider.Factory {
    /**
     * Each call builds a fresh StreamWatchViewModel from the stored dependencies; modelClass is
     * not read, and the cast to T is unchecked.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return StreamWatchViewModel(
            repository = repository,
            favoritesRepository = favoritesRepository,
            balanceFetch = balanceFetch,
            catalogRepository = catalogRepository,
        ) as T
    }
}
