package com.welbetra.app.fcm

import java.util.concurrent.atomic.AtomicReference

/**
 * Singleton that tracks which conversation (if any) the user currently
 * has open on screen. The FCM service consults this before posting:
 * if a `new_message` arrives for the conversation the user is looking
 * at, no notification is posted.
 *
 * Stored in-process.
 */
object ActiveConversationTracker {

    /**
     * Empty means no conversation is open, so isVisible is false for every id.
     */
    private val active: AtomicReference<String?> = AtomicReference(null)

    /** Marks [conversationId] as currently visible. Idempotent. */
    fun set(conversationId: String?) {
        // Blank ids are stored as null, so they never match isVisible and also empty the slot.
        active.set(conversationId?.takeIf { it.isNotBlank() })
    }

    /**
     * Clears the tracker if and only if it currently holds [conversationId].
     * Safely no-ops when another conversation has since taken the slot.
     */
    fun clearIf(conversationId: String) {
        // Compares by reference, not equals: only the same String instance given to set clears it,
        // and a newer id is left in place.
        active.compareAndSet(conversationId, null)
    }

    fun current(): String? = active.get()

    fun isVisible(conversationId: String): Boolean = active.get() == conversationId
}
