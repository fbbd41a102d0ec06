package com.welbetra.app.calls

/**
 * Updates the elapsed call duration label once per second from a wall-clock baseline.
 */
internal suspend fun CallActivity.runDurationTimer(startedEpochMs: Long) {
    while (true) {
        // Elapsed time is taken from the wall clock, so delay drift doesn't add up. For example,
        // 125,400 ms gives 125 s.
        val elapsedSeconds = ((System.currentTimeMillis() - startedEpochMs) / 1000L)
        binding.callDurationLabel.text = formatCallElapsed(elapsedSeconds)
        kotlinx.coroutines.delay(1000L)
    }
}
