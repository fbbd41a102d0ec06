package com.welbetra.app.auth.ui

import android.os.Bundle
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.welbetra.app.BuildConfig
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.databinding.ActivityForgotPasswordBinding
import com.welbetra.app.net.AuthError
import kotlinx.coroutines.launch

/** Asks the sign-in service to email a password-reset link, then shows the confirmation. */
class ForgotPasswordActivity : AppCompatActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.forgotBack.setOnClickListener { finish() }
        binding.forgotBackToLogin.setOnClickListener { finish() }
        binding.forgotSubmit.setOnClickListener { submit() }
    }

    private fun submit() {
        val email = binding.forgotEmailInput.text?.toString()?.trim().orEmpty()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(getString(R.string.forgot_password_error_invalid_email))
            return
        }
        showError(null)
        setBusy(true)
        lifecycleScope.launch {
            val outcome = runCatching {
                AuthGraph.apiClient.recoverPassword(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY, email)
            }
            setBusy(false)
            outcome
                .onSuccess {
                    binding.forgotForm.visibility = View.GONE
                    binding.forgotConfirmation.visibility = View.VISIBLE
                }
                .onFailure {
                    showError(
                        getString(
                            if (it is AuthError.RateLimited) R.string.forgot_password_error_rate_limited
                            else R.string.forgot_password_error_network,
                        ),
                    )
                }
        }
    }

    private fun setBusy(busy: Boolean) {
        binding.forgotSubmit.isEnabled = !busy
        binding.forgotSubmit.setText(if (busy) R.string.forgot_password_submit_sending else R.string.forgot_password_submit)
    }

    private fun showError(message: String?) {
        binding.forgotError.text = message
        binding.forgotError.visibility = if (message.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
