/*
 * Checks how the conversation screen sends a text message against the stub backend. It covers the
 * bubble shown while sending, the charge, each way a send is refused, and retrying a failed
 * bubble. Messages go out through the input field and the send button, and what was sent is read
 * back from the backend's recorded POSTs to /messages. Each bubble's status line, read only while
 * visible, tells a pending, failed or delivered message apart.
 */
package com.welbetra.app.chat

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.welbetra.app.R
import com.welbetra.app.snackbar
import com.welbetra.app.StubTest
import com.welbetra.app.text
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SendTextTest : StubTest() {

    /**
     * Types the text, then taps send. The tests expect the input to clear when a send starts, but
     * to stay filled when the content is blocked.
     */
    private fun ConversationActivity.send(text: String) {
        view<EditText>(R.id.conversationInput).setText(text)
        view<View>(R.id.conversationSend).performClick()
    }

    /**
     * Every POST to /messages in recorded order, with each body cloned so reading it leaves the
     * record intact.
     */
    private fun sentBodies(): List<JsonObject> = backend.recordedRequests()
        .filter { it.method == "POST" && it.path == "/messages" }
        .map { Json.parseToJsonElement(it.body.clone().readUtf8()).jsonObject }

    /**
     * A status view that is hidden or absent gives null, which the tests read as a message that
     * went through.
     */
    private fun View.status(): String? =
        findViewById<View>(R.id.messageStatus)?.takeIf { it.visibility == View.VISIBLE }?.let { text(R.id.messageStatus) }

    @Test
    fun aTextShowsAsPendingThenAsTheSentMessageAndIsCharged() {
        signIn()
        val chat = launch<ConversationActivity>(conversationIntent("mod_1", "Lena", "lena", "conv_1")).get()
        waitUntil { chat.bubbles().size == 3 }

        // Delaying the POST keeps the message pending long enough to see its sending status.
        backend.delayNext("POST", "/messages", 1500)
        chat.send("How was your day?")
        // The input clears at once, before the server answers.
        assertEquals("", chat.text(R.id.conversationInput))
        waitUntil { chat.bubbles().size == 4 }
        val pending = chat.bubbles()[3]
        assertEquals("How was your day?", pending.text(R.id.messageBody))
        assertEquals(chat.getString(R.string.conversation_message_status_sending), pending.status())

        waitUntil { chat.bubbles().size == 4 && chat.bubbles()[3].status() == null }
        assertEquals("How was your day?", chat.bubbles()[3].text(R.id.messageBody))
        // One message cost two coins: the server balance and the view model's balance both read
        // 498, and its recorded cost reads 2.
        assertEquals(498, backend.coins(CUSTOMER_EMAIL))
        assertEquals(498, chat.viewModel.state.value.lastBalance)
        assertEquals(2, chat.viewModel.state.value.lastCoinCost)
        val sent = sentBodies().single()
        assertEquals("mod_1", sent["modelId"]!!.jsonPrimitive.content)
        assertEquals("How was your day?", sent["body"]!!.jsonPrimitive.content)
    }

    @Test
    fun eachRefusalLeavesTheStateTheScreenShowsForIt() {
        signIn()
        fun open(modelId: String, name: String): ConversationActivity {
            // One Snackbar shows at a time, app-wide: the last screen's leaves first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // Called without the fourth argument that the other tests pass, so the screen starts
            // with no bubbles and a refused message becomes its only one.
            return launch<ConversationActivity>(conversationIntent(modelId, name, name.lowercase())).get()
        }

        // One coin is less than the two a message costs, so the send is refused for insufficient
        // funds, and the snackbar formats the balance of 1.
        backend.setCoins(CUSTOMER_EMAIL, 1)
        val poor = open("mod_1", "Lena")
        poor.send("Hello there")
        waitUntil { poor.snackbar() != null }
        assertEquals(poor.getString(R.string.conversation_send_insufficient, 1), poor.snackbar())
        assertEquals(poor.getString(R.string.conversation_message_status_failed_insufficient), poor.bubbles().single().status())
        // Restores the balance, so the later refusals are not about coins.
        backend.setCoins(CUSTOMER_EMAIL, 500)

        // Nothing is arranged in this test for mod_5, yet the send is refused as not allowed.
        val blocked = open("mod_5", "Julie")
        blocked.send("Bonjour Julie")
        waitUntil { blocked.snackbar() != null }
        assertEquals(blocked.getString(R.string.conversation_send_not_allowed), blocked.snackbar())
        assertEquals(blocked.getString(R.string.conversation_send_not_allowed), blocked.bubbles().single().status())

        // Blocking a country for mod_3 gives the same not-allowed line and status as the refusal
        // above.
        backend.blockCountry("mod_3", "FR")
        val country = open("mod_3", "Mia")
        country.send("Bonjour Mia")
        waitUntil { country.snackbar() != null }
        assertEquals(country.getString(R.string.conversation_send_not_allowed), country.snackbar())
        assertEquals(country.getString(R.string.conversation_send_not_allowed), country.bubbles().single().status())

        val rude = open("mod_2", "Sofia")
        // Text flagged under off_platform_payment is blocked before any bubble appears, stays in
        // the input, and shows the warning.
        rude.send("pay me on paypal")
        waitUntil { rude.snackbar() != null }
        assertEquals(rude.getString(R.string.conversation_send_blocked_content), rude.snackbar())
        assertEquals("pay me on paypal", rude.text(R.id.conversationInput))
        assertEquals(View.VISIBLE, rude.view<View>(R.id.conversationBlockedWarning).visibility)
        assertEquals(rude.getString(R.string.conversation_blocked_content_warning), rude.text(R.id.conversationBlockedWarning))
        assertEquals(listOf("off_platform_payment"), rude.viewModel.state.value.blockedContentCategories)
        assertEquals(0, rude.bubbles().size)

        // A 503 is a server failure, shown as a plain failed send rather than a refusal.
        backend.failNext("POST", "/messages", 503)
        val down = open("mod_4", "Anna")
        down.send("Hallo Anna")
        waitUntil { down.snackbar() != null }
        assertEquals(down.getString(R.string.conversation_send_failed), down.snackbar())
        assertEquals(down.getString(R.string.conversation_message_status_failed), down.bubbles().single().status())

        // No refusal or failure charged anything: the balance is still the 500 set above.
        assertEquals(500, backend.coins(CUSTOMER_EMAIL))
    }

    @Test
    fun aFailedBubbleStaysUntilTappedAndThenGoesOutUnderItsOwnClientToken() {
        signIn()
        val chat = launch<ConversationActivity>(conversationIntent("mod_1", "Lena", "lena", "conv_1")).get()
        waitUntil { chat.bubbles().size == 3 }
        val failed = chat.getString(R.string.conversation_message_status_failed)
        // Only the next POST fails; the later sends go through.
        backend.failNext("POST", "/messages", 500)
        chat.send("Are you there?")
        waitUntil { chat.bubbles().getOrNull(3)?.status() == failed }

        // A new message is a message of its own: the failed one stays as it was.
        chat.send("Hello?")
        // The new message comes first among the new bubbles, ahead of the failed one, which keeps
        // its failed status.
        waitUntil { chat.bubbles().size == 5 && chat.bubbles()[3].status() == null }
        assertEquals(listOf("Hello?", "Are you there?"), chat.bubbles().drop(3).map { it.text(R.id.messageBody) })
        assertEquals(failed, chat.bubbles()[4].status())

        // Tapping the failed bubble resends it in place: there are still five bubbles, in the same
        // order.
        chat.bubbles()[4].performClick()
        waitUntil { chat.bubbles().size == 5 && chat.bubbles().all { it.status() == null } }
        assertEquals(listOf("Hello?", "Are you there?"), chat.bubbles().drop(3).map { it.text(R.id.messageBody) })
        // The three POSTs, in order, are the failed attempt, the new message and the retry. The
        // retry reuses the failed attempt's clientToken, and the new message has its own.
        val (first, other, retry) = sentBodies()
        assertEquals(first["clientToken"], retry["clientToken"])
        assertNotEquals(first["clientToken"], other["clientToken"])
        // Two sends at two coins each, the new message and the retry, leave 496.
        assertEquals(496, backend.coins(CUSTOMER_EMAIL))
    }
}
