package com.welbetra.app.fcm

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

/**
 * Helper for the runtime `POST_NOTIFICATIONS` permission introduced in
 * Android 13 (API 33). On older APIs no runtime permission is needed,
 * so we always return `true`.
 */
object NotificationPermission {

    /** The runtime permission key. */
    const val PERMISSION: String = Manifest.permission.POST_NOTIFICATIONS

    /** True when the OS requires a runtime permission to post (API 33+). */
    fun required(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** True when the user has already granted notifications for this app. */
    fun granted(context: Context): Boolean {
        // Below API 33 there is no runtime grant to check. True here does not reflect system
        // notification settings.
        if (!required()) return true
        // Only reads the current grant; it never prompts the user.
        return ContextCompat.checkSelfPermission(
            context,
            PERMISSION,
        ) == PackageManager.PERMISSION_GRANTED
    }
}
