/*
 * Shared Robolectric helpers for the call tests. They grant or deny camera and microphone on the
 * application and answer a call's permission request as the system would. They also read dialog
 * text and an intent's target class.
 */
package com.welbetra.app.calls

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal val CALL_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

internal fun grantCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*CALL_PERMISSIONS)

internal fun denyCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*CALL_PERMISSIONS)

/** Answers the system's permission dialog that was opened for a call, as the system hands its answer back. */
internal fun Activity.answerPermissions(granted: Boolean) {
    val request = shadowOf(this).lastRequestedPermission
    // Fails unless the last request asked for exactly camera and then microphone, in that order.
    assertArrayEquals(CALL_PERMISSIONS, request.requestedPermissions)
    // The system's dialog, which the answer below stands for.
    val dialog = shadowOf(this).nextStartedActivity
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.action)
    // Granting on the application before the result is delivered means any permission check the
    // activity makes on receiving it agrees with the answer.
    if (granted) grantCallPermissions()
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    val answer = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result })
    shadowOf(this).receiveResult(dialog, Activity.RESULT_OK, answer)
    // Idling the main looper runs the activity's result callback before the helper returns.
    shadowOf(Looper.getMainLooper()).idle()
}

internal fun android.app.Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The activity an intent starts. */
internal fun Intent.target(): String? = component?.className
