// Stand-in for the LiveKit Android SDK (WebRTC native libraries and a LiveKit server can't be had here): only the members the app calls.
package io.livekit.android.room.track

import io.livekit.android.renderer.SurfaceViewRenderer

open class Track(val name: String) {
    enum class Source { CAMERA, MICROPHONE }
}

/** A video track; no frames can be decoded here, so renderers are only kept. */
open class VideoTrack(name: String) : Track(name) {
    private val renderers = mutableListOf<SurfaceViewRenderer>()

    fun addRenderer(renderer: SurfaceViewRenderer) {
        renderers += renderer
        renderer.track = this
    }

    fun removeRenderer(renderer: SurfaceViewRenderer) {
        renderers -= renderer
        if (renderer.track === this) renderer.track = null
    }
}

/** This device's camera: nothing is captured, but which camera is in use is kept. */
class LocalVideoTrack(name: String) : VideoTrack(name) {
    var options = LocalVideoTrackOptions()
        private set

    /** Switches to the other camera. */
    fun switchCamera() {
        // Only flips the recorded position; LiveKit's switches the camera that is actually
        // capturing.
        val next = if (options.position == CameraPosition.FRONT) CameraPosition.BACK else CameraPosition.FRONT
        options = options.copy(position = next)
    }
}

data class LocalVideoTrackOptions(val position: CameraPosition? = CameraPosition.FRONT)

enum class CameraPosition { FRONT, BACK }

class TrackPublication(val track: Track?)

enum class DataPublishReliability { RELIABLE, LOSSY }
