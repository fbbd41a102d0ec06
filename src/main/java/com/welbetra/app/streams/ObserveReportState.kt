/*
 * Shows a failed report in the report dialog. While the activity is at least STARTED, it reads
 * state updates and skips any sent while a report is in flight. When an error tag is present, it
 * re-enables submit, shows a message chosen from the tag, and then consumes the error.
 */
package com.welbetra.app.streams

import android.view.View
import android.widget.Button
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.welbetra.app.R
import com.welbetra.app.databinding.DialogReportBinding

internal suspend fun StreamWatchActivity.observeReportState(submit: Button, dialogBinding: DialogReportBinding) {
    // Collection is cancelled below STARTED and restarts from the current state when the activity
    // returns to it.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.state.collect { current ->
            if (current.reportInFlight) return@collect
            current.reportErrorTag?.let { tag ->
                submit.isEnabled = true
                submit.setText(R.string.report_submit)
                dialogBinding.reportErrorText.visibility = View.VISIBLE
                dialogBinding.reportErrorText.setText(
                    when (tag) {
                        "rate_limited" -> R.string.report_error_rate_limited
                        "not_found" -> R.string.report_error_not_found
                        else -> R.string.report_error_generic
                    },
                )
                // Called only after the dialog has been updated.
                viewModel.consumeReportError()
            }
        }
    }
}
