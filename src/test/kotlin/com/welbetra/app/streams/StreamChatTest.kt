/*
 * Checks the chat on the stream watch screen: a line sent and echoed once, a line the backend
 * refuses, and a keyboard send while an earlier line is still in flight. Each test opens a watch
 * screen with the inherited watch() helper. It then compares the lines shown on screen (tape())
 * with the chat the backend stored for str_1.
 */
package com.welbetra.app.streams

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.welbetra.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamChatTest : StreamTest() {

    @Test
    fun aChatLineIsPostedAndShowsOnceInTheTape() {
        val a = watch()
        a.view<EditText>(R.id.streamChatInput).setText("Hi Lena")
        a.view<View>(R.id.streamChatSend).performClick()
        // The backend stores the line under the sender's name, while the screen shows the user's
        // own line with the self label.
        waitUntil { backend.streamChat("str_1") == listOf("Alice: Hi Lena") }
        // The room's echo of the line comes before a later viewer's line: the tape keeps one copy.
        backend.viewerChats("str_1", "Bob", "hey")
        waitUntil { a.tape().size == 2 }
        assertEquals(listOf("${a.getString(R.string.call_chat_self_label)} Hi Lena", "Bob hey"), a.tape())
        // A line that went through clears the input.
        assertEquals("", a.view<EditText>(R.id.streamChatInput).text.toString())
    }

    @Test
    fun aBlockedLineComesBackToTheInputWithTheWarning() {
        val a = watch()
        // The backend refuses this draft. The draft must come back to the input with the warning
        // and appear neither on screen nor in the backend's chat.
        a.view<EditText>(R.id.streamChatInput).setText("add me on whatsapp")
        a.view<View>(R.id.streamChatSend).performClick()
        waitUntil { a.shown(R.id.streamChatBlockedWarning) }
        assertEquals(a.getString(R.string.stream_chat_blocked_warning), a.text(R.id.streamChatBlockedWarning))
        assertEquals("add me on whatsapp", a.view<EditText>(R.id.streamChatInput).text.toString())
        assertEquals(emptyList<String>(), a.tape())
        assertEquals(emptyList<String>(), backend.streamChat("str_1"))
    }

    @Test
    fun theKeyboardsSendWhileALineIsOnItsWayKeepsTheNextDraft() {
        val a = watch()
        val input = a.view<EditText>(R.id.streamChatInput)
        // The first line stays on its way while the second is tried: a reply inside that moment would let it go.
        backend.delayNext("POST", "/streams/str_1/chat", 500)
        input.setText("first")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        input.setText("second")
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { backend.streamChat("str_1") == listOf("Alice: first") }
        // The second send was ignored while the first was pending, so its text stays as the next
        // draft.
        assertEquals("second", input.text.toString())

        // The send button is enabled again once the first post completes; only then may the kept
        // draft be sent.
        waitUntil { a.view<View>(R.id.streamChatSend).isEnabled }
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { backend.streamChat("str_1") == listOf("Alice: first", "Alice: second") }
        // containsAll tolerates other lines around the two own lines and does not depend on their
        // order.
        assertTrue(a.tape().containsAll(listOf("You first", "You second")))
    }
}
