/*
 * Passes each effect the view model emits to a StreamWatchEffectCollector built for this activity.
 */
package com.welbetra.app.streams

internal suspend fun StreamWatchActivity.collectEffects() {
    viewModel.effects.collect(StreamWatchEffectCollector(this))
}
