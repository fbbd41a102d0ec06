package com.welbetra.app.auth.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welbetra.app.R
import com.welbetra.app.databinding.ActivityCheckInboxBinding

/**
 * Simple check-your-inbox interstitial. Shows the address we tried to send to + a back-to-login
 * button.
 *
 * Intent extras:
 *  - EXTRA_EMAIL: String — the email address displayed in the body
 */
class CheckInboxActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCheckInboxBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCheckInboxBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string, so the body never shows the text "null".
        val email = intent.getStringExtra(EXTRA_EMAIL).orEmpty()
        binding.body.text = getString(R.string.check_inbox_body, email)

        binding.loginButton.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java).apply {
                // Brings an existing login screen forward if it is in the task, clearing screens
                // above it; finish() drops this one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }
    }

    companion object {
        const val EXTRA_EMAIL = "email"
    }
}
