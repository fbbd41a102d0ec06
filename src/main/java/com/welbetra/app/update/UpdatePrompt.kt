/*
 * Shows an update dialog for an UpdateDecision on an activity: None shows nothing, Optional offers
 * install or later and can be dismissed, and Forced stays up until install is tapped. Both dialogs
 * build their text with messageFor and pass the decision's URL, version code and SHA-256 to the
 * same ApkInstaller.startUpdate call.
 */
package com.welbetra.app.update

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.welbetra.app.R

object UpdatePrompt {

    /**
     * Unless one is passed, a new ApkInstaller is made from the activity on every call.
     */
    fun show(
        activity: Activity,
        decision: UpdateDecision,
        installer: ApkInstaller = ApkInstaller(activity),
    ) {
        // A finishing activity gets no dialog, whatever the decision.
        if (activity.isFinishing) return
        when (decision) {
            is UpdateDecision.None -> Unit
            is UpdateDecision.Optional -> showOptional(activity, decision, installer)
            is UpdateDecision.Forced -> showForced(activity, decision, installer)
        }
    }

    private fun showOptional(
        activity: Activity,
        decision: UpdateDecision.Optional,
        installer: ApkInstaller,
    ) {
        AlertDialog.Builder(activity).setTitle(R.string.update_dialog_title)
            .setMessage(messageFor(activity, decision.versionName, decision.notes))
            .setPositiveButton(R.string.update_button) { _, _ ->
                installer.startUpdate(decision.apkUrl, decision.versionCode, decision.sha256)
            }.setNegativeButton(R.string.update_later_button, null).setCancelable(true).show()
    }

    private fun showForced(
        activity: Activity,
        decision: UpdateDecision.Forced,
        installer: ApkInstaller,
    ) {
        // Hard gate: no "later" button and not cancelable. The only way on is to install.
        AlertDialog.Builder(activity).setTitle(R.string.update_dialog_title)
            .setMessage(messageFor(activity, decision.versionName, decision.notes))
            .setPositiveButton(R.string.update_button, null).setCancelable(false).show()
            // The button's own listener keeps the dialog up, where an AlertDialog button would dismiss it.
            .getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Each tap calls startUpdate again with the same arguments, since the dialog stays
                // open after the first.
                installer.startUpdate(decision.apkUrl, decision.versionCode, decision.sha256)
            }
    }

    private fun messageFor(activity: Activity, versionName: String, notes: String): String {
        // For example, a blank versionName with notes "Bug fixes" gives the no-name message, an
        // empty line, then "Bug fixes"; blank notes leave just the base message.
        val base = if (versionName.isBlank()) {
            activity.getString(R.string.update_dialog_message_no_name)
        } else {
            activity.getString(R.string.update_dialog_message, versionName)
        }
        return if (notes.isNotBlank()) "$base\n\n$notes" else base
    }
}
