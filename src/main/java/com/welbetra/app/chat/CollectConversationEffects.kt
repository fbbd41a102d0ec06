package com.welbetra.app.chat

// Handles every one-shot effect the view model emits; never returns on its own.
internal suspend fun ConversationActivity.collectConversationEffects() {
    // Effects are handled one at a time, in emission order.
    viewModel.effects.collect { handleEffect(it) }
}
