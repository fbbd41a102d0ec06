// Stand-in for Firebase (Google Play services and Google's servers can't be had here): only the members the app calls.
package com.google.firebase

import android.content.Context

/** The initialised Firebase of this process; it only holds the application context. */
class FirebaseApp private constructor(val applicationContext: Context) {

    companion object {
        private var instance: FirebaseApp? = null

        /**
         * Unlike Firebase, which reads its options from resources and, once the default app
         * exists, gives back that same app, every call here makes a new app and replaces the held
         * one.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp =
            FirebaseApp(context.applicationContext).also { instance = it }

        /** Throws [IllegalStateException] before [initializeApp], as Firebase does. */
        @JvmStatic
        fun getInstance(): FirebaseApp = checkNotNull(instance) { "FirebaseApp is not initialized" }
    }
}
