package com.welbetra.app.fcm

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Singleton that tracks which live stream (if any) the user currently
 * has open in the player. The FCM service consults this before posting:
 * if a went_live event arrives for the stream the user is already
 * watching, no notification is posted.
 *
 * Stored in-process.
 *
 * Mirrors [ActiveConversationTracker] for the messaging side.
 */
object ActiveStreamTracker {

    /**
     * Empty means no player is open; isStreamVisible is then false for every id.
     */
    private val activeStreamId: AtomicReference<String?> = AtomicReference(null)

    /**
     * True while the user is on the Live tab grid. Suppresses
     * `went_live` banners.
     */
    private val liveTabForeground: AtomicBoolean = AtomicBoolean(false)

    /** Marks [streamId] as currently being watched. Idempotent. */
    fun setActiveStream(streamId: String?) {
        // Blank ids are stored as null, so they never match isStreamVisible and also empty the
        // slot.
        activeStreamId.set(streamId?.takeIf { it.isNotBlank() })
    }

    /**
     * Clears the tracker if and only if it currently holds [streamId].
     * Safely no-ops when another stream has since taken the slot.
     */
    fun clearActiveStreamIf(streamId: String) {
        // Compares by reference, not equals: pass the same String instance given to
        // setActiveStream. A newer stream id is left in place.
        activeStreamId.compareAndSet(streamId, null)
    }

    fun currentStream(): String? = activeStreamId.get()

    fun isStreamVisible(streamId: String): Boolean = activeStreamId.get() == streamId

    /**
     * Independent of the active stream. The service checks both, and either one alone suppresses a
     * went_live notification.
     */
    fun setLiveTabForeground(foreground: Boolean) {
        liveTabForeground.set(foreground)
    }

    fun isLiveTabForeground(): Boolean = liveTabForeground.get()
}
