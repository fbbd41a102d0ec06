package com.welbetra.app.auth.oauth

import android.net.Uri
import com.welbetra.app.BuildConfig

/** The sign-in service's implicit OAuth flow: the authorize URL and the redirect's fragment. */
object SupabaseOAuth {

    /** Where the service sends the browser back; the manifest routes it to AuthCallbackActivity. */
    const val REDIRECT_URI = "welbetra://auth-callback"

    /** The authorize URL that signs in with [provider] and redirects to [REDIRECT_URI]. */
    fun authorizeUrl(provider: String = "google"): Uri =
        Uri.parse("${BuildConfig.SUPABASE_URL}/auth/v1/authorize").buildUpon()
            .appendQueryParameter("provider", provider)
            .appendQueryParameter("redirect_to", REDIRECT_URI)
            .build()

    /** Reads `#access_token=…&refresh_token=…&expires_at=…` (or `#error=…`) from [uri]. */
    fun parseFragment(uri: Uri): SupabaseSessionFragment {
        val fragment = uri.encodedFragment ?: return SupabaseSessionFragment.Invalid
        val params = Uri.parse("?$fragment")
        params.getQueryParameter("error")?.let {
            return SupabaseSessionFragment.Error(it, params.getQueryParameter("error_description"))
        }
        val access = params.getQueryParameter("access_token")
        val refresh = params.getQueryParameter("refresh_token")
        val expiresAt = params.getQueryParameter("expires_at")?.toLongOrNull()
        if (access.isNullOrBlank() || refresh.isNullOrBlank() || expiresAt == null) {
            return SupabaseSessionFragment.Invalid
        }
        return SupabaseSessionFragment.Valid(access, refresh, expiresAt)
    }
}
