package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Progress of one goal: its name and the current value toward the target.
 */
@Serializable
data class StreamGoalEvent(
    val type: String = TYPE_STREAM_GOAL,
    val name: String = "",
    val current: Int = 0,
    val target: Int = 0,
) {
    companion object {
        /**
         * Also the default `type`, and the only one the parser accepts.
         */
        const val TYPE_STREAM_GOAL = "stream_goal"
    }
}
