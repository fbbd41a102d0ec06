package com.welbetra.app.fcm

import android.app.Notification
import android.app.PendingIntent
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.chat.InboxRefreshSignal
import com.welbetra.app.main.MainActivity

/**
 * Firebase Cloud Messaging entry point. Two responsibilities:
 *
 *  1. Token rotation (`onNewToken`): re-register the new token with
 *     the API so future pushes target the correct device.
 *  2. Inbound data messages (`onMessageReceived`): handle the two
 *     `type` shapes:
 *       - `new_message`  → posts a system notification (unless the
 *                          conversation is on screen)
 *       - `went_live`    → posts a "followed model is live" system
 *                          notification (or dedupes against the
 *                          foreground tracker)
 *
 *  - **Foreground suppression**: if the user is currently looking at
 *    the conversation that received the message, no system
 *    notification is posted. We consult [ActiveConversationTracker]
 *    before posting.
 */
class WelbeTraMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Don't log the token itself (it's an opaque credential). Log
        // only its length so logcat traces confirm the call fired.
        Log.i(TAG, "FCM token refreshed (length=${token.length})")
        AuthGraph.registerFcmTokenAsync(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Logs keys only, never values, which carry ids and display names.
        Log.i(TAG, "FCM data message received: keys=${data.keys}")
        // A missing or unknown type is logged and dropped.
        when (data["type"]) {
            TYPE_NEW_MESSAGE -> handleNewMessage(data)
            TYPE_WENT_LIVE -> handleWentLive(data)
            else -> Log.d(TAG, "Ignoring FCM message of type=${data["type"]}")
        }
    }

    private fun handleNewMessage(data: Map<String, String>) {
        val payload = NewMessagePayload.from(data) ?: run {
            Log.w(TAG, "Dropping malformed new_message payload: keys=${data.keys}")
            return
        }

        // Signal any open inbox surface to refresh.
        InboxRefreshSignal.notifyChanged()

        // Suppress when the user is already looking at this conversation.
        if (ActiveConversationTracker.isVisible(payload.conversationId)) {
            Log.d(
                TAG,
                "Suppressing push for conversation visible on screen: ${payload.conversationId}",
            )
            return
        }

        val notification = buildNewMessageNotification(payload)
        post(payload.notificationId(), notification)
    }

    private fun handleWentLive(data: Map<String, String>) {
        val payload = WentLivePayload.from(data) ?: run {
            Log.w(TAG, "Dropping malformed went_live payload: keys=${data.keys}")
            return
        }

        // Honour the user's live notifications setting.
        if (!LiveNotificationsSettings.isEnabled(applicationContext)) {
            Log.d(
                TAG,
                "Live notifications disabled in settings — dropping went_live for ${payload.streamId}",
            )
            return
        }

        // Suppress if the player on that exact stream is already open.
        if (ActiveStreamTracker.isStreamVisible(payload.streamId)) {
            Log.d(
                TAG,
                "Suppressing went_live push for stream visible on screen: ${payload.streamId}",
            )
            return
        }

        // Suppress if the user has flipped to the Live tab.
        if (ActiveStreamTracker.isLiveTabForeground()) {
            Log.d(
                TAG,
                "Live tab foregrounded — suppressing went_live banner for ${payload.streamId}",
            )
            return
        }

        val notification = buildWentLiveNotification(payload)
        post(payload.notificationId(), notification)
    }

    /**
     * A denied POST_NOTIFICATIONS grant drops the notification instead of crashing the service.
     */
    private fun post(id: Int, notification: Notification) {
        try {
            // Reusing an id replaces the earlier notification, so repeat pushes for one
            // conversation or stream show one entry.
            NotificationManagerCompat.from(this).notify(id, notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS may be missing; log and skip the post.
            Log.w(TAG, "Notification post blocked (missing POST_NOTIFICATIONS?)", e)
        }
    }

    private fun buildNewMessageNotification(payload: NewMessagePayload): Notification {
        // The notification id doubles as the request code. FLAG_UPDATE_CURRENT makes a later push
        // for the same conversation replace the existing intent's extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            payload.notificationId(),
            MainActivity.buildPushDeepLink(this, payload.conversationId, payload.modelId),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // From API 26 the channel must already exist or nothing is shown. Its importance then
        // overrides the priority, sound and defaults set below.
        return NotificationCompat.Builder(
            this,
            "messages_v2",
        )
            .setSmallIcon(R.drawable.ic_notification_p)
            .setContentTitle(getString(R.string.push_new_message_title))
            .setContentText(getString(R.string.push_new_message_body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setColor(ContextCompat.getColor(this, R.color.priv_accent))
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    private fun buildWentLiveNotification(payload: WentLivePayload): Notification {
        val pendingIntent = PendingIntent.getActivity(
            this,
            payload.notificationId(),
            MainActivity.buildLivePushDeepLink(this, payload.streamId, payload.modelDisplayName),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // The same channel rules as messages_v2 apply to "live".
        return NotificationCompat.Builder(
            this,
            "live",
        )
            .setSmallIcon(R.drawable.ic_notification_p)
            .setContentTitle(getString(R.string.push_went_live_title, payload.modelDisplayName))
            .setContentText(getString(R.string.push_went_live_body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setColor(ContextCompat.getColor(this, R.color.priv_accent))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    companion object {
        private const val TAG = "WelbeTraFCM"
        /**
         * Values of the data "type" key routed in onMessageReceived.
         */
        const val TYPE_NEW_MESSAGE = "new_message"
        const val TYPE_WENT_LIVE = "went_live"

        const val KEY_TYPE = "type"
        const val KEY_CONVERSATION_ID = "conversationId"
        const val KEY_MODEL_ID = "modelId"
        const val KEY_STREAM_ID = "streamId"
        const val KEY_MODEL_DISPLAY_NAME = "modelDisplayName"
    }
}
