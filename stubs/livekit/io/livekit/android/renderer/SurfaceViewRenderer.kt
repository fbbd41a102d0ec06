// Stand-in for the LiveKit Android SDK (WebRTC native libraries and a LiveKit server can't be had here): only the members the app calls.
package io.livekit.android.renderer

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import io.livekit.android.room.track.VideoTrack

/** Where a video track would be drawn. */
class SurfaceViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs) {

    /** The track drawn here, if any: nothing is decoded, but what is attached shows. */
    var track: VideoTrack? = null
        internal set

    /**
     * Empty here; LiveKit's frees the renderer's native resources.
     */
    fun release() {}
}
