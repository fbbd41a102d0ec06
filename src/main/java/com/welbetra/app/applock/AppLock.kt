package com.welbetra.app.applock

import android.content.Context

import androidx.biometric.BiometricManager

/**
 * **App-lock (biometric/PIN)** for the signed-in session. When enabled, the
 * signed-in UI is only reachable after the OS BiometricPrompt succeeds; no
 * credential is read by the app.
 *
 * The toggle persists in the on-device prefs store; [requireUnlock] decides
 * whether the lock must be shown.
 */
object AppLock {

    private const val PREFS = "welbetra.applock"
    private const val KEY_ENABLED = "applock.enabled"

    /** Whether the user turned the app lock on. */
    fun isEnabled(context: Context): Boolean =
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ENABLED, enabled)
            .apply()
    }

    /**
     * Whether the signed-in UI must be gated behind the lock right now: the user
     * enabled it AND the OS actually provides a biometric/credential
     * authenticator to gate with (otherwise we never lock the user out of the
     * app with an unsatisfiable prompt).
     */
    fun requireUnlock(context: Context): Boolean {
        // A disabled lock returns before BiometricManager is queried.
        if (!isEnabled(context)) return false
        val bm = BiometricManager.from(context.applicationContext)
        // Any status other than success, such as no hardware or nothing enrolled, returns false,
        // so an enabled lock is skipped rather than shown.
        return bm.canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /** True when the device can satisfy the lock at all. */
    fun isAvailable(context: Context): Boolean {
        val bm = BiometricManager.from(context.applicationContext)
        return bm.canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Must match the set UnlockActivity passes to its prompt, so that a passing check here means
     * the prompt can succeed.
     */
    private const val AUTHENTICATORS =
        BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
}
