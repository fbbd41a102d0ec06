package com.welbetra.app.fcm

import android.content.Context
import android.content.SharedPreferences

/**
 * "Followed models go live" toggle stored in `fcm_settings` Shared
 * Preferences under the `live_enabled` key.
 *
 * Default is `true`. Backed by the on-device `SharedPreferences` so the
 * value can be read synchronously.
 *
 * We deliberately keep the API tiny: [isEnabled] and [setEnabled].
 */
object LiveNotificationsSettings {

    const val PREFS_NAME = "fcm_settings"
    const val KEY_LIVE_ENABLED = "live_enabled"

    /** Default value for the toggle on first install. */
    const val DEFAULT_ENABLED: Boolean = true

    /**
     * A missing key reads as DEFAULT_ENABLED, so live notifications stay on until the user turns
     * them off.
     */
    fun isEnabled(context: Context): Boolean = isEnabled(prefs(context))

    fun setEnabled(context: Context, enabled: Boolean) = setEnabled(prefs(context), enabled)

    /** @suppress */
    @androidx.annotation.VisibleForTesting
    internal fun isEnabled(prefs: SharedPreferences): Boolean =
        prefs.getBoolean(KEY_LIVE_ENABLED, DEFAULT_ENABLED)

    @androidx.annotation.VisibleForTesting
    internal fun setEnabled(prefs: SharedPreferences, enabled: Boolean) {
        // apply() updates the in-memory value at once and writes to disk later, so a following
        // isEnabled already sees the new value.
        prefs.edit().putBoolean(KEY_LIVE_ENABLED, enabled).apply()
    }

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
