// Stand-in for the LiveKit Android SDK (WebRTC native libraries and a LiveKit server can't be had here): only the members the app calls.
package io.livekit.android

import android.content.Context
import io.livekit.android.room.Room

object LiveKit {
    /**
     * appContext is ignored here, unlike LiveKit.
     */
    fun create(appContext: Context): Room = Room()
}
