package com.welbetra.app.calls

import android.util.Log
import io.livekit.android.room.Room
import io.livekit.android.room.track.DataPublishReliability
import java.util.concurrent.CancellationException

/**
 * Publish a serialized call-chat payload on the reliable data channel.
 * Failures other than cancellation are logged and swallowed.
 */
internal suspend fun sendChatMessage(room: Room, bytes: ByteArray) {
    try {
        // Reliable delivery — chat text should never silently drop on the wire.
        room.localParticipant.publishData(bytes, DataPublishReliability.RELIABLE)
    } catch (ce: CancellationException) {
        // Rethrown so cancellation still propagates; this catch must stay before the Throwable
        // one, which would otherwise swallow it.
        throw ce
    } catch (t: Throwable) {
        Log.w("CallActivity", "publishCallChat failed", t)
    }
}
