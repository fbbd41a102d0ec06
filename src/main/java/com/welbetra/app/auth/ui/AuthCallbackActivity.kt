package com.welbetra.app.auth.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.welbetra.app.BuildConfig
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.auth.oauth.SupabaseOAuth
import com.welbetra.app.auth.oauth.SupabaseSessionFragment
import com.welbetra.app.databinding.ActivityAuthCallbackBinding
import com.welbetra.app.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Entry point for the deep link that Supabase fires at the end of a Google OAuth flow.
 *
 * The session tokens arrive in the URL **fragment** of the [Intent] data URI. We parse the
 * fragment, hand the tokens to [com.welbetra.app.auth.AuthRepository.completeGoogleSignIn], and
 * then route to the right screen:
 *
 *  - profile complete → [MainActivity].
 *  - profile incomplete → [CompleteProfileActivity].
 *
 * Every transition uses `Intent.FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TOP` and finishes
 * this activity.
 *
 * On any failure (malformed URL, sign-in completion fails) we fall back to the login screen with
 * a generic toast — we never surface the raw exception message.
 */
class AuthCallbackActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthCallbackBinding

    /** Guard against `onNewIntent` re-handling the same callback after the activity finishes. */
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthCallbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Update `getIntent()` so any later `getIntent()` call returns the freshest data, then
        // run the same flow.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Once a valid callback has started completion, later intents are ignored, so the tokens
        // are never submitted twice.
        if (handled) return
        // A launch without a data URI (no deep link) goes straight back to login.
        val uri = intent?.data ?: run {
            // No deep link → bounce back to login quietly.
            failQuietly()
            return
        }

        // Parsing happens before `handled` is set, so an invalid fragment never marks the activity
        // as handled, but it still finishes via failQuietly.
        val parsed = SupabaseOAuth.parseFragment(uri)
        if (parsed !is SupabaseSessionFragment.Valid) {
            // Log nothing (URL contents could contain tokens), surface a generic toast, and
            // return to login. The back-end never sees the malformed URI.
            failQuietly()
            return
        }

        // Set before the coroutine starts, so an onNewIntent arriving while completeGoogleSignIn
        // is suspended returns early.
        handled = true
        lifecycleScope.launch {
            val outcome = runCatching {
                AuthGraph.authRepository.completeGoogleSignIn(
                    accessToken = parsed.accessToken,
                    refreshToken = parsed.refreshToken,
                    expiresAt = parsed.expiresAt,
                )
            }
            outcome.onSuccess { dto ->
                // FCM registration: best-effort only. A missing token should never block login.
                registerFcmTokenIfAvailable()

                if (AuthGraph.authRepository.needsProfileCompletion(dto)) {
                    goToCompleteProfile()
                } else {
                    goToMain()
                }
            }.onFailure { err ->
                // No token contents in logcat.
                Log.w(TAG, "Google sign-in completion failed", err)
                // Logs out before returning to login, so the next attempt starts from a signed-out
                // state.
                AuthGraph.authRepository.logout()
                failQuietly()
            }
        }
    }

    /**
     * Registers the device's FCM token with the backend. Skipped when
     * [BuildConfig.FCM_AVAILABLE] is false.
     */
    private fun registerFcmTokenIfAvailable() {
        if (!BuildConfig.FCM_AVAILABLE) return
        // FirebaseMessaging.getInstance() throws when Firebase is not initialised; the catch keeps
        // that from reaching the sign-in flow.
        try {
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { token ->
                    if (!token.isNullOrBlank()) {
                        AuthGraph.registerFcmTokenAsync(token)
                    }
                }
                .addOnFailureListener { err ->
                    Log.w(TAG, "FCM token fetch on Google sign-in failed", err)
                }
        } catch (err: Throwable) {
            // IllegalStateException (Firebase not initialised) or any other SDK error —
            // simply skip.
            Log.w(TAG, "FirebaseMessaging unavailable at OAuth callback", err)
        }
    }

    /**
     * Shared exit for a missing URI, an invalid fragment and a failed completion.
     */
    private fun failQuietly() {
        // Generic, non-revealing toast — the raw exception is never surfaced.
        Toast.makeText(this, getString(R.string.auth_callback_error_generic), Toast.LENGTH_SHORT).show()
        goToLogin()
    }

    private fun goToCompleteProfile() {
        val intent = Intent(this, CompleteProfileActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    private fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        finish()
    }

    private companion object {
        const val TAG = "AuthCallbackActivity"
    }
}
