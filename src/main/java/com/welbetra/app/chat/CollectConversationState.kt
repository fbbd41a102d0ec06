package com.welbetra.app.chat

// Renders every state the view model publishes; never returns on its own.
internal suspend fun ConversationActivity.collectConversationState() {
    // Each render call finishes before the next state is collected.
    viewModel.state.collect { render(it) }
}
