/*
 * Exercises the data-message path of the messaging service. Each test builds the service with a
 * data intent, then checks what the NotificationManager shadow posted and where the content intent
 * leads. New-message pushes must refresh an open inbox, post on the messages channel and open the
 * conversation through MainActivity. Went-live pushes post on the live channel and open the stream
 * screen. Both kinds are dropped when their screen is in front or when required keys are missing
 * or blank; went-live pushes are also dropped when the account toggle is off.
 */
package com.welbetra.app.fcm

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.chat.ConversationActivity
import com.welbetra.app.chat.bubbles
import com.welbetra.app.main.MainActivity
import com.welbetra.app.streams.StreamWatchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushTest : StubTest() {

    /**
     * Getters, so each use reads the current test's Application and its notification manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /** The trackers live for the process; screens left open by earlier tests must not hide these pushes. */
    @Before
    fun forgetScreensOfEarlierTests() {
        ActiveConversationTracker.set(null)
        ActiveStreamTracker.setActiveStream(null)
        ActiveStreamTracker.setLiveTabForeground(false)
    }

    /** The host hands a data message to the service, as Firebase does. */
    private fun push(vararg data: Pair<String, String>) {
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.buildService(WelbeTraMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * The shadow's record of every notification posted in this test. Any push that should have
     * been dropped shows up here.
     */
    private fun posted(): List<Notification> = shadowOf(notifications).allNotifications

    /** The one notification posted, checked to sit on a channel the app created. */
    private fun onlyNotification(): Notification {
        val all = posted()
        assertEquals(1, all.size)
        // A notification posted on a channel id that was never created still posts under the
        // shadow, so this lookup is what catches it.
        assertNotNull("channel ${all[0].channelId} exists", notifications.getNotificationChannel(all[0].channelId))
        return all[0]
    }

    /**
     * Reads the title and text extras set by NotificationCompat builders. A missing extra becomes
     * the text "null" and fails the equality checks.
     */
    private fun Notification.title() = extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString()
    private fun Notification.body() = extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()

    /**
     * Walks the whole window view tree and matches only TextViews that are shown and hold exactly
     * this text. Hidden copies therefore do not count.
     */
    private fun Activity.shows(text: String): Boolean {
        fun find(v: View): Boolean = (v is TextView && v.isShown && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(window.decorView)
    }

    @Test
    fun newMessagePushRefreshesTheInboxAndOpensTheConversation() {
        signIn()
        val main = launch<MainActivity>()
        main.get().view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_messages
        // Waits for the inbox's first load, so the later match can only come from a refresh caused
        // by the push.
        waitUntil { main.get().shows("Did you see my new post?") }

        // modelSays adds the message on the backend and returns its conversation id, which the
        // push then carries.
        val conversationId = backend.modelSays(CUSTOMER_EMAIL, "mod_2", "Fancy a chat tonight?")
        push("type" to "new_message", "conversationId" to conversationId, "modelId" to "mod_2")
        waitUntil { main.get().shows("Fancy a chat tonight?") }

        val notification = onlyNotification()
        assertEquals(app.getString(R.string.fcm_messages_channel_id), notification.channelId)
        assertEquals(app.getString(R.string.push_new_message_title), notification.title())
        assertEquals(app.getString(R.string.push_new_message_body), notification.body())

        // Delivers the saved content intent to the running MainActivity, which must route it by
        // starting ConversationActivity.
        main.newIntent(shadowOf(notification.contentIntent).savedIntent)
        val opened = nextStarted(main.get())
        assertEquals(ConversationActivity::class.java.name, opened.component?.className)
        val conversation = launch<ConversationActivity>(opened).get()
        waitUntil { conversation.shows("Fancy a chat tonight?") }
    }

    @Test
    fun newMessagePushIsNotShownForTheOpenConversationNorWhenMalformed() {
        signIn()
        // setup() brings this conversation screen to resumed, which is the state the matching push
        // must be hidden for.
        val open = Robolectric.buildActivity(
            ConversationActivity::class.java,
            ConversationActivity.buildIntent(app, "mod_1", conversationId = "conv_1"),
        ).setup()
        // In order, these pushes are: one for the open conversation, one with no modelId, one with
        // a blank conversationId and one of an unknown type. None of them may post.
        push("type" to "new_message", "conversationId" to "conv_1", "modelId" to "mod_1")
        push("type" to "new_message", "conversationId" to "conv_1")
        push("type" to "new_message", "conversationId" to " ", "modelId" to "mod_1")
        push("type" to "something_else", "conversationId" to "conv_2", "modelId" to "mod_2")
        assertTrue(posted().isEmpty())

        // A poll's answer that comes while the screen is paused does not mark it open again.
        open.pause()
        backend.modelSays(CUSTOMER_EMAIL, "mod_1", "Still there?")
        // Each round advances the clock a second, so the paused screen keeps polling until the new
        // message arrives.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            open.get().bubbles().any { it.findViewById<TextView>(R.id.messageBody)?.text?.toString() == "Still there?" }
        }
        // Once the screen is paused and stopped, the same push must post exactly one notification.
        open.stop()
        push("type" to "new_message", "conversationId" to "conv_1", "modelId" to "mod_1")
        assertEquals(app.getString(R.string.push_new_message_title), onlyNotification().title())
    }

    @Test
    fun wentLivePushOpensTheStream() {
        signIn()
        push("type" to "went_live", "streamId" to "str_1", "modelId" to "mod_1", "modelDisplayName" to "Lena")

        val notification = onlyNotification()
        assertEquals(app.getString(R.string.fcm_live_channel_id), notification.channelId)
        assertEquals(app.getString(R.string.push_went_live_title, "Lena"), notification.title())
        assertEquals(app.getString(R.string.push_went_live_body), notification.body())

        // Launching MainActivity with the saved intent, as a tap would, must forward to
        // StreamWatchActivity. The display name from the push must appear in its header.
        val main = launch<MainActivity>(shadowOf(notification.contentIntent).savedIntent).get()
        val opened = nextStarted(main)
        assertEquals(StreamWatchActivity::class.java.name, opened.component?.className)
        val watch = launch<StreamWatchActivity>(opened).get()
        assertEquals("Lena", watch.text(R.id.streamHeaderName))
    }

    @Test
    fun wentLivePushIsDroppedWhenTurnedOffWatchedOrMalformed() {
        signIn()
        // One complete went-live payload, spread into each push below.
        val lena = arrayOf("type" to "went_live", "streamId" to "str_1", "modelId" to "mod_1", "modelDisplayName" to "Lena")
        val main = launch<MainActivity>().get()
        main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_profile
        // The account screen loads asynchronously, so the toggle is awaited before it is read.
        waitUntil { main.findViewById<View>(R.id.accountLiveNotificationsToggle) != null }
        val toggle = main.view<android.widget.CompoundButton>(R.id.accountLiveNotificationsToggle)
        assertTrue(toggle.isChecked)
        // With the toggle off, the next push is dropped. The toggle is switched back on at once,
        // so that later drops come only from watching or a malformed payload.
        toggle.performClick()
        push(*lena)
        toggle.performClick()

        // While str_1 is being watched its push is dropped. The next push lacks modelId and is
        // dropped as malformed.
        val watching = launch<StreamWatchActivity>(StreamWatchActivity.buildIntent(app, "str_1", "lena", "Lena"))
        push(*lena)
        push("type" to "went_live", "streamId" to "str_2", "modelDisplayName" to "Mia")
        assertTrue(posted().isEmpty())

        // Pausing the watch screen ends the suppression, so exactly one notification must be
        // posted.
        watching.pause()
        push(*lena)
        assertEquals(app.getString(R.string.push_went_live_title, "Lena"), onlyNotification().title())
    }
}
