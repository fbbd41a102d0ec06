/*
 * Base class for the stream screen tests. watch() signs in when no session is stored, launches
 * StreamWatchActivity for a stream of mod_1, and by default waits for the connected state label.
 * The extension helpers read the screen's views as the tests check them.
 */
package com.welbetra.app.streams

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import org.robolectric.RuntimeEnvironment

/** The stream screen as the Live tab opens it: Lena's live stream str_1, watched by the seeded customer. */
abstract class StreamTest : StubTest() {

    fun watch(streamId: String = "str_1", connected: Boolean = true): StreamWatchActivity {
        // A test that signed in before calling watch() keeps its own session.
        if (AuthGraph.sessionStore.load() == null) signIn()
        val intent = StreamWatchActivity.buildIntent(
            RuntimeEnvironment.getApplication(), streamId, "mod_1", "lena", "Lena", "/media/models/lena.png",
        )
        val a = launch<StreamWatchActivity>(intent).get()
        // Tests of streams that end or fail to join pass connected = false, because they expect no
        // connection.
        if (connected) waitUntil { a.text(R.id.streamStateLabel) == a.getString(R.string.call_state_connected) }
        return a
    }

    /** The lines of the chat tape, as shown. */
    fun StreamWatchActivity.tape(): List<String> {
        val list = view<RecyclerView>(R.id.streamChatList)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            (row.findViewById<TextView>(R.id.streamChatRowText) ?: row.findViewById(R.id.streamChatGiftText)).text.toString()
        }
    }

    fun StreamWatchActivity.shown(id: Int): Boolean = view<View>(id).visibility == View.VISIBLE

    /** True when a visible text of the window reads [text] (a Snackbar's, for one). */
    fun Activity.showsText(text: String): Boolean = texts(window.decorView).contains(text)

    private fun texts(v: View): List<String> = when {
        // A hidden view is skipped together with everything under it, so only texts that are
        // actually visible count.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
