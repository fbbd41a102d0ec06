/*
 * Turns a request to call a model into a running call screen. launch records a Target and marks an
 * attempt as in flight, then either initiates at once when camera and microphone are already
 * granted, or stores the target and asks for them, with the permission callback resuming or
 * abandoning it. initiate runs the repository call on the activity's lifecycle scope, clears the
 * shared inFlight and pendingTarget state, then starts CallActivity with the response or maps the
 * failure to a dialog or Snackbar. The permission launcher is registered during construction, so
 * the host must create this object before the activity is started.
 */
package com.welbetra.app.calls

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.welbetra.app.R
import com.welbetra.app.net.AuthError
import com.welbetra.app.net.CallError
import com.welbetra.app.net.InitiateResponse
import kotlinx.coroutines.launch

/**
 * Starts a direct call with a model: requests permissions if needed,
 * initiates the call and hands off to [CallActivity].
 *
 * The launcher owns its own [ActivityResultLauncher] for
 * `CAMERA + RECORD_AUDIO`, so it can be hosted by any
 * [AppCompatActivity].
 *
 * The Snackbar anchor is supplied by the host because the launcher
 * has no reference to the host's view tree on its own.
 */
class DirectCallLauncher(
    private val activity: AppCompatActivity,
    private val repository: CallRepository,
    private val snackbarAnchor: View,
) {

    /**
     * The model a pending or running call launch is aimed at.
     */
    data class Target(
        val modelId: String,
        val modelName: String,
        val modelPhotoUrl: String?,
        val modelRate: Double?,
        val fromStreamId: String?,
    )

    /**
     * Registering in a property initializer makes construction the registration point; the
     * callback reads pendingTarget, which launch sets just before starting the request.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            val pending = pendingTarget
            /**
             * A null target means nothing can be resumed, for example when a fresh instance
             * receives the result after the activity was recreated; both fields are reset so later
             * launches are not blocked.
             */
            if (pending == null || activity.isFinishing || activity.isDestroyed) {
                pendingTarget = null
                inFlight = false
                return@registerForActivityResult
            }
            if (allGranted(result)) {
                initiate(pending)
            } else {
                // If either permission is denied, the attempt ends here and the user is told both
                // are required.
                pendingTarget = null
                inFlight = false
                showSnackbar(R.string.precall_permission_required)
            }
        }

    /**
     * Set from an accepted launch until the permission callback gives up or the repository call
     * returns; while it is true, launch ignores further taps.
     */
    private var inFlight = false
    private var pendingTarget: Target? = null

    /**
     * Ask for permissions if needed, otherwise initiate the call and
     * hand off to [CallActivity].
     */
    fun launch(
        modelId: String,
        modelName: String,
        modelPhotoUrl: String?,
        modelRate: Double?,
        fromStreamId: String? = null,
    ) {
        // A blank id is dropped before inFlight is touched, so it never blocks a later launch.
        if (modelId.isBlank()) return
        if (inFlight) return
        inFlight = true
        val target = Target(
            modelId = modelId,
            modelName = modelName,
            modelPhotoUrl = modelPhotoUrl,
            modelRate = modelRate,
            fromStreamId = fromStreamId,
        )
        if (hasCallPermissions(activity)) {
            initiate(target)
        } else {
            // The target is stored before the request because the answer arrives asynchronously in
            // the callback above.
            pendingTarget = target
            permissionLauncher.launch(REQUIRED_PERMISSIONS)
        }
    }

    private fun initiate(target: Target) {
        // Keeps the target recorded while the request runs, whether initiate was entered from
        // launch or from the permission callback.
        pendingTarget = target
        activity.lifecycleScope.launch {
            // runCatching turns any thrown failure, including the CallError and AuthError types,
            // into a Result handled below.
            val result = runCatching {
                repository.initiate(target.modelId, target.fromStreamId)
            }
            // The state is reset before the liveness check, so a finishing activity does not leave
            // the launcher stuck in flight.
            inFlight = false
            pendingTarget = null
            if (activity.isFinishing || activity.isDestroyed) return@launch
            result.onSuccess { response ->
                handoffToCall(target, response)
            }.onFailure { err ->
                handleError(err)
            }
        }
    }

    private fun handoffToCall(target: Target, response: InitiateResponse) {
        if (activity.isFinishing || activity.isDestroyed) return
        // Combines the server's call credentials and per-minute rate with the display details
        // captured in the Target.
        val intent = CallActivity.buildIntent(
            activity,
            response.callId,
            response.roomName,
            response.userToken,
            response.livekitUrl,
            target.modelName,
            target.modelPhotoUrl,
            target.modelRate,
            response.ratePerMin,
        )
        activity.startActivity(intent)
    }

    /**
     * InsufficientBalance opens a dialog, the four availability errors share one message, and the
     * two already-in-call errors share another. Anything unmatched, such as an
     * IllegalStateException, gets the generic text.
     */
    private fun handleError(err: Throwable) {
        when {
            err is CallError.InsufficientBalance -> {
                showInsufficientBalanceDialog(err.balance, err.required)
            }
            err is CallError.ModelUnavailable ||
                err is CallError.Blocked ||
                err is CallError.CountryBlocked ||
                err is CallError.ModelNotFound -> {
                showSnackbar(R.string.directcall_error_unavailable)
            }
            err is CallError.UserAlreadyInCall ||
                err is CallError.ModelAlreadyInCall -> {
                showSnackbar(R.string.directcall_error_busy)
            }
            err is CallError.LiveKitNotConfigured -> {
                showSnackbar(R.string.precall_error_livekit)
            }
            err is AuthError.Network -> {
                showSnackbar(R.string.precall_error_network)
            }
            else -> showSnackbar(R.string.precall_error_generic)
        }
    }

    private fun showInsufficientBalanceDialog(balance: Int, required: Int) {
        // The detailed text needs a positive requirement and a non-negative balance. With required
        // 50 and balance 20 it is formatted with 50 then 20, while required 0 falls back to the
        // fixed body.
        val message = if (required > 0 && balance >= 0) {
            activity.getString(
                R.string.precall_error_insufficient_balance,
                required,
                balance,
            )
        } else {
            activity.getString(R.string.directcall_insufficient_body)
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.directcall_insufficient_title)
            .setMessage(message)
            .setPositiveButton(R.string.directcall_insufficient_dismiss) { d, _ -> d.dismiss() }
            .show()
    }

    private fun showSnackbar(@StringRes resId: Int) {
        Snackbar
            .make(snackbarAnchor, resId, Snackbar.LENGTH_LONG)
            .show()
    }

    companion object {
        internal val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
        )

        /** Both call permissions are granted; also asked by [PreCallSheet]. */
        internal fun hasCallPermissions(context: Context): Boolean =
            REQUIRED_PERMISSIONS.all { perm ->
                ContextCompat.checkSelfPermission(context, perm) ==
                    PackageManager.PERMISSION_GRANTED
            }

        /**
         * A permission request's answer grants both; also read by [PreCallSheet]. An interrupted
         * request answers with no results, which grants nothing.
         */
        internal fun allGranted(result: Map<String, Boolean>): Boolean =
            result.isNotEmpty() && result.values.all { it }

        /**
         * Translate a call-initiate failure into an inline-error tag the
         * host can switch on.
         */
        fun inlineErrorTagFor(err: Throwable): String = when {
            // Uses the same grouping as handleError but returns strings, so CountryBlocked and
            // ModelNotFound both give "unavailable", and an unmatched error gives "generic".
            err is CallError.InsufficientBalance -> "insufficient_balance"
            err is CallError.ModelUnavailable -> "unavailable"
            err is CallError.Blocked -> "unavailable"
            err is CallError.CountryBlocked -> "unavailable"
            err is CallError.ModelNotFound -> "unavailable"
            err is CallError.UserAlreadyInCall -> "busy"
            err is CallError.ModelAlreadyInCall -> "busy"
            err is CallError.LiveKitNotConfigured -> "livekit_not_configured"
            err is AuthError.Network -> "network"
            else -> "generic"
        }
    }
}
