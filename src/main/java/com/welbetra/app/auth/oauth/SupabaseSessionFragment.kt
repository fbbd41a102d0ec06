package com.welbetra.app.auth.oauth

/** What the sign-in service's redirect carried in its URI fragment. */
sealed class SupabaseSessionFragment {

    data class Valid(val accessToken: String, val refreshToken: String, val expiresAt: Long) :
        SupabaseSessionFragment()

    /** The service reported an error (`#error=…&error_description=…`). */
    data class Error(val error: String, val description: String?) : SupabaseSessionFragment()

    /** No fragment, or one without usable tokens. */
    data object Invalid : SupabaseSessionFragment()
}
