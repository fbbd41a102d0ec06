package com.welbetra.app.calls

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.databinding.ActivityCallSummaryBinding
import com.welbetra.app.main.MainActivity
import com.welbetra.app.net.CallSummaryDto
import kotlinx.coroutines.launch

class CallSummaryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCallSummaryBinding
    private lateinit var viewModel: CallSummaryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val callId = intent.getStringExtra(EXTRA_CALL_ID) ?: ""
        // A missing or blank id finishes before viewModel is assigned, so nothing after this
        // return may touch it.
        if (callId.isBlank()) {
            finish()
            return
        }

        viewModel = ViewModelProvider(
            this,
            CallSummaryViewModel.factory(AuthGraph.callRepository),
        )[CallSummaryViewModel::class.java]

        binding.summarySubtitle.setText(R.string.call_summary_subtitle_loading)
        binding.summaryButton.setOnClickListener { goHome() }
        binding.summaryScrim.setOnClickListener { goHome() }
        // Consumes taps on the card so they don't reach the scrim behind it and dismiss the
        // screen.
        binding.summaryCard.setOnClickListener { /* stop tap-through */ }

        viewModel.bind(callId)
        lifecycleScope.launch {
            // Collection stops below STARTED and resumes on return, re-rendering the current
            // state, so render must tolerate repeated identical states.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    private fun render(state: CallSummaryState) {
        val summary = state.summary
        // Until a summary arrives only the spinner is shown, with the loading text set in onCreate;
        // once polling has timed out without one, the timed-out text replaces both.
        if (summary == null) {
            binding.summaryProgress.visibility = if (state.timedOut) View.GONE else View.VISIBLE
            if (state.timedOut) binding.summarySubtitle.setText(R.string.call_summary_timed_out)
            return
        }

        // While the settlement is still arriving, keep the spinner
        // spinning under a "settling" subtitle. Once we have either
        // the full ledger row (settled) OR we've hit our timeout,
        // hide the spinner and present the numbers.
        val pending = !state.settled && !state.timedOut
        if (pending) {
            binding.summaryProgress.visibility = View.VISIBLE
            binding.summarySubtitle.setText(R.string.call_summary_subtitle_loading)
        } else {
            binding.summaryProgress.visibility = View.GONE
            // The timed-out text appears only when settlement never came; a settled state wins
            // even if the timeout also fired.
            binding.summarySubtitle.text = if (state.timedOut && !state.settled) {
                getString(R.string.call_summary_timed_out)
            } else {
                val modelName = summary.modelDisplayName?.takeIf { it.isNotBlank() }
                if (modelName != null) {
                    getString(R.string.call_summary_subtitle_with, modelName)
                } else {
                    getString(R.string.call_summary_subtitle_settled)
                }
            }
        }

        // Always show what we have — the numbers are useful even
        // before settlement lands so the user isn't staring at an
        // empty card.
        binding.summaryDuration.text = formatDuration(summary.durationSeconds)
        binding.summaryCoins.text = getString(
            R.string.call_summary_coins_value,
            summary.totalCoinsDebited,
        )

        val photoUrl = summary.modelPhotoUrl
        if (!photoUrl.isNullOrBlank()) {
            binding.summaryAvatar.visibility = View.VISIBLE
            binding.summaryAvatar.tag = photoUrl
            lifecycleScope.launch {
                val bitmap = AuthGraph.catalogImageLoader.load(photoUrl)
                // render runs on every state emission, so several loads can be in flight at once;
                // the tag check drops a bitmap whose URL is no longer the current one.
                if (bitmap != null && binding.summaryAvatar.tag == photoUrl) {
                    binding.summaryAvatar.setImageBitmap(bitmap)
                }
            }
        }

        // Only show the end-reason pill when the call actually
        // ended abnormally — clean ends stay invisible.
        val endReasonString = endReasonStringFor(summary)
        if (endReasonString != null) {
            binding.summaryEndReason.visibility = View.VISIBLE
            binding.summaryEndReason.setText(endReasonString)
        } else {
            binding.summaryEndReason.visibility = View.GONE
        }
    }

    private fun endReasonStringFor(summary: CallSummaryDto): Int? {
        val isAbnormal =
            summary.status == "ended" || summary.status == "failed"
        if (!isAbnormal) return null
        // A null and an unrecognised end reason are handled alike: a generic pill for "failed",
        // nothing for "ended".
        return when (summary.endReason) {
            "model_rejected" -> R.string.call_summary_end_reason_model_rejected
            "insufficient_balance" -> R.string.call_summary_end_reason_insufficient_balance
            null -> if (summary.status == "failed") R.string.call_summary_end_reason_failed else null
            else -> if (summary.status == "failed") R.string.call_summary_end_reason_failed else null
        }
    }

    /**
     * Minutes are not capped at 60: 3725 seconds gives m = 62, s = 5.
     */
    private fun formatDuration(seconds: Int): String {
        val m = seconds / 60
        val s = seconds % 60
        return getString(R.string.call_summary_duration_value, m, s)
    }

    private fun goHome() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // Returns to an existing MainActivity, dropping activities above it, and delivers the
            // intent to it rather than recreating it.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        startActivity(intent)
        finish()
    }

    companion object {
        const val EXTRA_CALL_ID = "extra_call_id"

        /**
         * Builds the launch [Intent] for callers. Uses `NEW_TASK` so it
         * can be started from a non-Activity [Context], and `CLEAR_TOP`
         * so an existing summary on the back stack is reused.
         */
        fun buildIntent(context: Context, callId: String): Intent {
            return Intent(context, CallSummaryActivity::class.java).apply {
                putExtra(EXTRA_CALL_ID, callId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
