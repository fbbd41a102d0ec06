// Stand-in for the LiveKit Android SDK (WebRTC native libraries and a LiveKit server can't be had here): only the members the app calls.
package io.livekit.android.room.participant

import io.livekit.android.room.Room
import io.livekit.android.room.track.DataPublishReliability
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

/** This device in the room: its microphone and camera switches, and the data it sends. */
class LocalParticipant internal constructor(private val room: Room) {
    var isMicrophoneEnabled = false
        private set
    var isCameraEnabled = false
        private set
    private val cameraTrack = LocalVideoTrack("camera")

    /**
     * Only sets the flag; LiveKit's also captures and publishes a track.
     */
    suspend fun setMicrophoneEnabled(enabled: Boolean) {
        isMicrophoneEnabled = enabled
    }

    suspend fun setCameraEnabled(enabled: Boolean) {
        isCameraEnabled = enabled
    }

    fun getTrackPublication(source: Track.Source): TrackPublication? =
        if (source == Track.Source.CAMERA && isCameraEnabled) TrackPublication(cameraTrack) else null

    /** Sends [data] to the others in the room. */
    suspend fun publishData(data: ByteArray, reliability: DataPublishReliability = DataPublishReliability.RELIABLE) {
        // reliability is ignored here, unlike LiveKit.
        room.send(data)
    }
}
