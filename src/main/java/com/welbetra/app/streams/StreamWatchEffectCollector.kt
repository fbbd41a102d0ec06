/*
 * Forwards every stream watch effect the flow emits directly to the activity's effect handler.
 */
package com.welbetra.app.streams

import kotlinx.coroutines.flow.FlowCollector

internal class StreamWatchEffectCollector(
    private val activity: StreamWatchActivity,
) : FlowCollector<StreamWatchEffect> {
    override suspend fun emit(value: StreamWatchEffect) {
        activity.handleEffect(value)
    }
}
