package com.welbetra.app.streams

/**
 * Gate that decides when the live-stream goal should celebrate. [onUpdate] returns
 * true once per goal target when `current >= target` is reached. The only state is
 * the last celebrated target.
 */
internal class StreamGoalLatch {
    /** Last target value the gate fired against; null until a crossing. */
    private var celebratedTarget: Int? = null

    /**
     * Returns true iff `current >= target` AND the latch hasn't already fired for
     * this target. Once fired, calls with the same target return false until the
     * target changes. When the target differs from the latched value and has not
     * been reached, the latch resets without firing.
     */
    fun onUpdate(target: Int, current: Int): Boolean {
        // Leaving the latch unchanged means that going back to the same target later does not fire
        // again.
        if (target <= 0) {
            // No live goal; the latch is left unchanged.
            return false
        }
        // If current drops below the same target and rises again, this still returns false.
        if (celebratedTarget != null && celebratedTarget == target) {
            return false
        }
        if (current >= target) {
            celebratedTarget = target
            return true
        }
        // Target not reached yet: keep the latch open so the next crossing fires.
        celebratedTarget = null
        return false
    }
}
