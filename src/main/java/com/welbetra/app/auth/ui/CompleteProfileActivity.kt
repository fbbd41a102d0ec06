/*
 * Collects a date of birth and a country code, checks that both are set and that the user is at
 * least MIN_AGE, and sends them to the profile-completion endpoint with a fresh access token. The
 * picked values live in two nullable fields that the picker and spinner callbacks fill, and
 * attemptComplete reads them. Every request outcome leads to one of three places: MainActivity,
 * LoginActivity after logout, or an inline error message. While the request is in flight, setBusy
 * locks the inputs.
 */
package com.welbetra.app.auth.ui

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.countries.Countries
import com.welbetra.app.databinding.ActivityCompleteProfileBinding
import com.welbetra.app.main.MainActivity
import com.welbetra.app.net.AuthError
import com.welbetra.app.ui.PrivGradient
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * Profile completion.
 *
 * Lets the user supply a date of birth and a country, submits them, and
 * forwards to MainActivity on success.
 *
 * Back is disabled; the user can only leave by completing or by being
 * signed out (which returns to LoginActivity).
 */
class CompleteProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCompleteProfileBinding
    /**
     * Only the date picker callback sets this, so submission never parses the text shown in
     * dobValue.
     */
    private var pickedDob: LocalDate? = null
    /**
     * Null while the placeholder row is selected, so the submit check treats "no country" the same
     * as no date.
     */
    private var pickedCountryCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCompleteProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        PrivGradient.applyTextShader(binding.brandWordmark)

        binding.dobValue.setOnClickListener { showDobPicker() }
        binding.completeButton.setOnClickListener { attemptComplete() }

        setupCountrySpinner()
    }

    private fun setupCountrySpinner() {
        val placeholder = getString(R.string.complete_profile_country_placeholder)
        // The placeholder sits at index 0, so every country label is shifted one place from its
        // index in Countries.ALPHA.
        val labels = listOf(placeholder) + Countries.ALPHA.map { "${it.name} (${it.code})" }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.countrySpinner.adapter = adapter
        binding.countrySpinner.onItemSelectedListener =
            object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: android.widget.AdapterView<*>?,
                    view: android.view.View?,
                    position: Int,
                    id: Long,
                ) {
                    // This undoes the placeholder shift: position 3 maps to Countries.ALPHA[2],
                    // and position 0 clears the code.
                    pickedCountryCode = if (position == 0) null else Countries.ALPHA[position - 1].code
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
                    pickedCountryCode = null
                }
            }
    }

    private fun showDobPicker() {
        // With no earlier pick, the dialog opens twenty years back from today; otherwise it
        // reopens on the last chosen date.
        val initial = pickedDob ?: LocalDate.now().minusYears(20)
        // DatePickerDialog uses zero-based months, so a March pick arrives as m = 2 and becomes
        // month 3. The initial month is shifted back the same way.
        val dialog = DatePickerDialog(
            this,
            { _, y, m, d ->
                val picked = LocalDate.of(y, m + 1, d)
                pickedDob = picked
                binding.dobValue.setText(picked.format(DateTimeFormatter.ISO_LOCAL_DATE))
            },
            initial.year,
            initial.monthValue - 1,
            initial.dayOfMonth,
        )
        // Capping at the current time keeps the picker from producing a birth date in the future.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    private fun attemptComplete() {
        val dob = pickedDob
        val country = pickedCountryCode
        // A blank code is rejected as well as a null one, and the request is never started.
        if (dob == null || country.isNullOrBlank()) {
            showError(getString(R.string.complete_profile_error_empty))
            return
        }
        // Client-side age gate.
        val age = Period.between(dob, LocalDate.now()).years
        // Period counts only whole years, so a user whose eighteenth birthday is tomorrow gets 17
        // and is stopped here.
        if (age < MIN_AGE) {
            showError(getString(R.string.complete_profile_error_underage))
            return
        }

        val dobIso = dob.format(DateTimeFormatter.ISO_LOCAL_DATE)
        // Any error left from an earlier attempt is cleared before the new request starts.
        showError(null)
        setBusy(true)
        lifecycleScope.launch {
            // Without a token the profile cannot be sent, so this takes the same sign-out path as
            // an auth rejection.
            val accessToken = AuthGraph.authRepository.ensureFreshToken()
            if (accessToken == null) {
                setBusy(false)
                handleUnauthorized()
                return@launch
            }
            // Any exception from the call becomes a failure outcome. The busy state is cleared
            // before branching, so the inputs come back whenever the screen stays open.
            val outcome = runCatching {
                AuthGraph.apiClient.completeProfile(accessToken, dobIso, country)
            }
            setBusy(false)
            outcome
                .onSuccess { goToMain() }
                .onFailure { throwable -> handleError(throwable) }
        }
    }

    private fun handleError(throwable: Throwable) {
        // Auth errors sign the user out, and an already completed profile counts as success.
        // Everything else stays on screen as a message.
        when (throwable) {
            // User already has a profile, treat as success.
            is AuthError.ProfileAlreadyComplete -> goToMain()
            is AuthError.InvalidCredentials, is AuthError.InvalidRefreshToken ->
                handleUnauthorized()
            else -> showError(throwable.toUserMessage())
        }
    }

    /**
     * Server errors put their code into the message. Unknown throwables get the generic text.
     */
    private fun Throwable.toUserMessage(): String = when (this) {
        is AuthError.Underage -> getString(R.string.complete_profile_error_underage)
        is AuthError.InvalidDob -> getString(R.string.complete_profile_error_invalid_dob)
        is AuthError.InvalidBody -> getString(R.string.complete_profile_error_invalid_body)
        is AuthError.RateLimited -> getString(R.string.complete_profile_error_rate_limited)
        is AuthError.Network -> getString(R.string.complete_profile_error_network)
        is AuthError.Server -> getString(R.string.complete_profile_error_server, code)
        else -> getString(R.string.complete_profile_error_generic)
    }

    private fun handleUnauthorized() {
        // CLEAR_TOP plus finish makes sure this screen is not left underneath the login screen.
        AuthGraph.authRepository.logout()
        val intent = Intent(this, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Disabling the button and inputs during the request stops a second submit or a value change
     * mid-flight.
     */
    private fun setBusy(busy: Boolean) {
        binding.completeButton.isEnabled = !busy
        binding.dobValue.isEnabled = !busy
        binding.countrySpinner.isEnabled = !busy
        binding.completeProgress.visibility = if (busy) View.VISIBLE else View.GONE
    }

    private fun showError(message: String?) {
        // A null or blank message hides the error view and empties its text.
        if (message.isNullOrBlank()) {
            binding.completeError.visibility = View.GONE
            binding.completeError.text = null
        } else {
            binding.completeError.visibility = View.VISIBLE
            binding.completeError.text = message
        }
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /** No back-out — the only ways to leave are completing or logging out. */
    override fun onBackPressed() {
        // Intentional no-op.
    }

    /**
     * Only the local gate uses this value. A server-side Underage rejection is still handled
     * separately through toUserMessage.
     */
    private companion object {
        /** Minimum age in years required to complete the profile. */
        const val MIN_AGE: Int = 18
    }
}
