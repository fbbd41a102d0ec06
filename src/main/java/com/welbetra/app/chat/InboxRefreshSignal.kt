/*
 * A shared flow with no replay carries bare Unit events from any emitter to whichever inbox view
 * models are collecting at that moment.
 */
package com.welbetra.app.chat

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Process-wide "the conversation list changed" signal, fired by the push service when a new
 * message arrives and collected by the inbox, which reloads on each event.
 *
 * [notifyChanged] never suspends, so any thread may call it. Signals are not replayed: one fired
 * while no inbox collects is dropped, and the inbox reloads on its own when it comes back.
 */
object InboxRefreshSignal {

    // One buffered slot, oldest dropped: a burst of pushes collapses into one reload.
    private val _changes = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    fun notifyChanged() {
        // With DROP_OLDEST, a full buffer discards the queued event instead of refusing the new
        // one, so tryEmit here never fails and its result is ignored.
        _changes.tryEmit(Unit)
    }
}
