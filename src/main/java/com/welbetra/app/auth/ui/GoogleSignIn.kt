package com.welbetra.app.auth.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import androidx.browser.customtabs.CustomTabsIntent
import com.welbetra.app.auth.oauth.SupabaseOAuth

/**
 * Opens the sign-in service's Google page in the browser; its redirect comes back to
 * [AuthCallbackActivity]. False when no browser can open it.
 */
internal fun Activity.openGoogleSignIn(): Boolean = try {
    CustomTabsIntent.Builder().build().launchUrl(this, SupabaseOAuth.authorizeUrl())
    true
} catch (e: ActivityNotFoundException) {
    false
}
