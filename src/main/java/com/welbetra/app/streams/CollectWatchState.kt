/*
 * Renders each emitted watch state, rebuilds the gift id-to-slug and id-to-name maps from its
 * catalog, then syncs the chat rows.
 */
package com.welbetra.app.streams

import kotlinx.coroutines.flow.collect

internal suspend fun StreamWatchActivity.collectWatchState() {
    viewModel.state.collect { s ->
        render(s)
        giftIdToSlug = s.giftCatalog.associate { it.id to it.slug }
        giftIdToName = s.giftCatalog.associate { it.id to it.name }
        syncChatRows(s.chatRows)
    }
}
