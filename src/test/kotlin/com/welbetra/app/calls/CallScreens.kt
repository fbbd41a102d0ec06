package com.welbetra.app.calls

import android.Manifest
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal val CALL_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

internal fun grantCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*CALL_PERMISSIONS)

internal fun denyCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*CALL_PERMISSIONS)

internal fun android.app.Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The activity an intent starts. */
internal fun Intent.target(): String? = component?.className
