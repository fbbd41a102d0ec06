package com.welbetra.app.calls

import io.livekit.android.room.participant.LocalParticipant

// Apply the activity's current mic state to the local participant; failures are ignored.
internal suspend fun applyMicState(participant: LocalParticipant, activity: CallActivity) {
    // Sets the participant to the stored state rather than flipping it, so repeat calls change
    // nothing.
    runCatching { participant.setMicrophoneEnabled(activity.micEnabled) }
}
