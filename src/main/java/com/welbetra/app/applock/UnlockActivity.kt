package com.welbetra.app.applock

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.welbetra.app.R
import com.welbetra.app.databinding.ActivityUnlockBinding
import com.welbetra.app.main.MainActivity
import com.welbetra.app.ui.PrivGradient

/**
 * The app-lock screen, rendered via [ActivityUnlockBinding] + [PrivGradient].
 * The OS BiometricPrompt is the only authentication; the app reads no
 * credential.
 *
 * On a successful OS authentication the activity hands off to the Main screen
 * and finishes, so it is no longer reachable via Back. On cancel/error it stays
 * shown with the unlock button to retry; "use PIN / password" also re-raises the
 * OS prompt (its DEVICE_CREDENTIAL fallback IS the device PIN).
 */
class UnlockActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUnlockBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnlockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        PrivGradient.applyTextShader(binding.unlockWordmark)

        binding.unlockButton.setOnClickListener { showPrompt() }
        binding.usePinButton.setOnClickListener { showPrompt() }

        // Raise the OS prompt immediately on arrival.
        showPrompt()
    }

    /**
     * Builds a fresh BiometricPrompt on every call, bound to this activity, with callbacks
     * delivered on the main thread.
     */
    private fun showPrompt() {
        val executor = ContextCompat.getMainExecutor(this)
        val prompt = BiometricPrompt(
            this,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // CLEAR_TOP reuses a MainActivity already in this task and closes what sits
                    // above it, rather than stacking another copy.
                    startActivity(
                        Intent(this@UnlockActivity, MainActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    )
                    // Finishing removes the lock screen from the back stack so Back cannot return
                    // to it.
                    finish()
                }

                // Nothing retries here; the user re-raises the prompt with either button.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    // Cancel / user-dismissal / lockout: remain on the lock surface.
                }
            },
        )

        // No negative button text is set; the builder rejects one while DEVICE_CREDENTIAL is
        // allowed.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.unlock_prompt_title))
            .setSubtitle(getString(R.string.unlock_prompt_subtitle))
            .setAllowedAuthenticators(AUTHENTICATORS)
            .build()

        prompt.authenticate(info)
    }

    private companion object {
        /**
         * Same set as AppLock.AUTHENTICATORS; changing one without the other lets requireUnlock
         * pass for a prompt that cannot succeed.
         */
        const val AUTHENTICATORS =
            BiometricManager.Authenticators.BIOMETRIC_WEAK or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
    }
}
