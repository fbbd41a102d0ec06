/*
 * Dismisses the given report dialog when the view model emits ReportSubmitted and ignores all
 * other effects.
 */
package com.welbetra.app.streams

import androidx.appcompat.app.AlertDialog

internal suspend fun StreamWatchActivity.dismissOnReportSubmitted(dialog: AlertDialog) {
    viewModel.effects.collect { effect ->
        if (effect is StreamWatchEffect.ReportSubmitted) {
            // Skips the dismiss if the dialog is already closed.
            if (dialog.isShowing) dialog.dismiss()
        }
    }
}
