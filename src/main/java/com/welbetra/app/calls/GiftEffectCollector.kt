package com.welbetra.app.calls

/** Forwards one-shot gift effects from [viewModel] to the activity. */
internal suspend fun CallActivity.collectGiftEffects() {
    // This suspends until cancelled and handles effects one at a time, in order.
    viewModel.giftEffects.collect { effect ->
        handleGiftEffect(effect)
    }
}
