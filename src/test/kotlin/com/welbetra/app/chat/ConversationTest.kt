/*
 * Tests the conversation screen against the stub backend: its history, the read marks it posts,
 * polling for new messages, the cost banner that leaves on a timer, the title opening the profile,
 * and the call button. readsOf counts read marks for one conversation, so tests see the screen
 * mark it read on open and again after a polled message.
 */
package com.welbetra.app.chat

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationTest : StubTest() {

    private fun readsOf(conversationId: String) =
        backend.recordedRequests().count { it.method == "POST" && it.path == "/messages/conversations/$conversationId/read" }

    @Test
    fun aConversationShowsItsHistoryMarksItReadKeepsPollingAndOpensTheProfile() {
        signIn()
        val chat = launch<ConversationActivity>(conversationIntent("mod_1", "Lena", "lena", "conv_1")).get()
        // The title comes from the intent's display name, before any load.
        assertEquals("Lena", chat.text(R.id.conversationTitle))
        assertEquals(View.VISIBLE, chat.view<View>(R.id.conversationCostBanner).visibility)
        assertEquals(chat.getString(R.string.conversation_cost_banner), chat.text(R.id.conversationCostBanner))

        waitUntil { chat.bubbles().size == 3 }
        val bubbles = chat.bubbles()
        assertEquals(listOf("Hi Lena!", "Hey Alice, how are you?", "Did you see my new post?"), bubbles.map { it.text(R.id.messageBody) })
        // Only the customer's own first message has a status view.
        assertEquals(listOf(true, false, false), bubbles.map { it.findViewById<View>(R.id.messageStatus) != null })
        // The expected time comes from RelativeTime.timeOfDay, as the screen's does, instead of a
        // fixed clock string.
        assertEquals(RelativeTime.timeOfDay("2025-06-12T09:30:00Z"), bubbles[2].text(R.id.messageMeta))
        waitUntil { readsOf("conv_1") >= 1 }
        waitUntil { chat.view<ImageView>(R.id.conversationAvatar).drawable is BitmapDrawable }

        val readsBefore = readsOf("conv_1")
        // The message reaches the screen only by polling; 5 s of main-looper time lets a poll run.
        backend.modelSays("conv_1", "Still there?")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { chat.bubbles().size == 4 }
        assertEquals("Still there?", chat.bubbles()[3].text(R.id.messageBody))
        // Receiving it sends another read mark.
        waitUntil { readsOf("conv_1") > readsBefore }

        // The cost banner leaves after 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        chat.view<View>(R.id.conversationCostBanner).finishAnimations()
        assertEquals(View.GONE, chat.view<View>(R.id.conversationCostBanner).visibility)

        chat.view<View>(R.id.conversationTitle).performClick()
        val profile = nextStarted(chat)
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        assertEquals("lena", profile.getStringExtra(ProfileActivity.EXTRA_SLUG))
    }

    @Test
    fun theCallButtonHandsTheModelToTheCallLauncher() {
        signIn()
        val chat = launch<ConversationActivity>(conversationIntent("mod_1", "Lena", "lena", "conv_1")).get()
        chat.view<View>(R.id.conversationCallButton).performClick()
        // The call button first asks for camera and microphone; the test checks only that request.
        waitUntil { shadowOf(chat).lastRequestedPermission != null }
        val asked = shadowOf(chat).lastRequestedPermission.requestedPermissions.toSet()
        assertTrue(asked.containsAll(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)))

        // Opened from a push, the screen has no slug to look the model up by.
        val fromPush = launch<ConversationActivity>(conversationIntent("mod_1", "", "", "conv_1")).get()
        fromPush.view<View>(R.id.conversationCallButton).performClick()
        // Without a slug the click shows an unavailable toast.
        assertEquals(fromPush.getString(R.string.conversation_call_unavailable), ShadowToast.getTextOfLatestToast())
    }
}
