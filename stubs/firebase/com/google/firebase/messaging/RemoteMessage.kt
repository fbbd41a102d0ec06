// Stand-in for Firebase Messaging (Google Play services and Google's servers can't be had here): only the members the app calls.
package com.google.firebase.messaging

import android.os.Bundle

/** A push message; [data] holds its string key/value payload. */
class RemoteMessage(private val bundle: Bundle) {

    /**
     * Unlike Firebase, reserved keys stay in here.
     */
    val data: Map<String, String>
        get() = bundle.keySet().mapNotNull { key -> bundle.getString(key)?.let { key to it } }.toMap()
}
