/*
 * Checks the notification groundwork the app sets up: two channels with their names and
 * importances, and how MainActivity handles the POST_NOTIFICATIONS runtime permission. The
 * channels are read from NotificationManager before any screen is opened, so they must already
 * exist once the application is created. The permission checks read the shadow activity's last
 * permission request and the latest dialog shown.
 */
package com.welbetra.app.fcm

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationSetupTest : StubTest() {

    /**
     * A getter rather than a stored value, so each use reads the Application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun channelsExistAndMainAsksForTheNotificationPermission() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        val messages = notifications.getNotificationChannel("messages_v2")
        assertEquals(app.getString(R.string.fcm_messages_channel_name), messages.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, messages.importance)
        val live = notifications.getNotificationChannel("live")
        assertEquals(app.getString(R.string.fcm_live_channel_name), live.name)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, live.importance)

        signIn()
        val main = launch<MainActivity>().get()
        // single() also fails if more than one permission was requested in the same call.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).lastRequestedPermission?.requestedPermissions?.single())
    }

    @Test
    fun mainExplainsBeforeAskingAgainAndDoesNotAskOnceGranted() {
        signIn()
        // With a rationale due, MainActivity must first show its explanation dialog and request
        // nothing.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val main = launch<MainActivity>().get()
        assertNull(shadowOf(main).lastRequestedPermission)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.push_permission_rationale), dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the positive button's follow-up work on the main looper run before the
        // request is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).lastRequestedPermission?.requestedPermissions?.single())

        // Once the permission is granted, a fresh MainActivity must not ask at all.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val again = launch<MainActivity>().get()
        assertNull(shadowOf(again).lastRequestedPermission)
    }
}
