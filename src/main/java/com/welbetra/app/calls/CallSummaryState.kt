package com.welbetra.app.calls

import com.welbetra.app.net.CallSummaryDto

/**
 * What [CallSummaryViewModel] emits. The [settled] flag is what lets
 * the Activity decide whether to replace the loading subtitle.
 */
data class CallSummaryState(
    val callId: String? = null,
    val summary: CallSummaryDto? = null,
    val settled: Boolean = false,
    val timedOut: Boolean = false,
    val errorTag: String? = null,
)
