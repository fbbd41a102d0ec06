/*
 * Returns the stream repository's gift catalog list with no changes here.
 */
package com.welbetra.app.streams

import com.welbetra.app.net.GiftCatalogItem

suspend fun loadGiftCatalog(repository: StreamRepository): List<GiftCatalogItem> =
    repository.fetchGiftCatalog()
