// Stand-in for Firebase Messaging (Google Play services and Google's servers can't be had here): only the members the app calls.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

/** Hands out this device's push token: made on the device once, then kept in its preferences. */
class FirebaseMessaging private constructor(private val app: FirebaseApp) {

    /**
     * Unlike Firebase, which registers with FCM servers, this stub makes a random UUID locally.
     */
    val token: Task<String>
        get() {
            val prefs = app.applicationContext.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).commit() }
            return Tasks.forResult(token)
        }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseMessaging = FirebaseMessaging(FirebaseApp.getInstance())
    }
}
