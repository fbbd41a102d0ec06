package com.welbetra.app.calls

/**
 * Observes call state, gift catalog, and chat rows from [viewModel].
 */
internal suspend fun CallActivity.collectCallState() {
    viewModel.state.collect { state ->
        onStateUpdate(state)
        // The maps are rebuilt on every emission. For duplicate ids, the last catalog entry wins.
        giftIdToSlug = state.giftCatalog.associate { it.id to it.slug }
        giftIdToName = state.giftCatalog.associate { it.id to it.name }
        syncChatRows(state.chatRows)
        syncGiftPicker(state)
    }
}
