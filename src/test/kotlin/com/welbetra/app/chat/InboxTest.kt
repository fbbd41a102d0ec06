/*
 * Tests the messages tab of the main screen: rows built from the stub backend's conversations,
 * opening one, reloading on a pull and on InboxRefreshSignal, and the empty and error states.
 * openInbox switches the bottom navigation to messages and idles the main looper so the tab is in
 * place. pullDown sends a real drag through the SwipeRefreshLayout, so its gesture handling is
 * covered too.
 */
package com.welbetra.app.chat

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbetra.app.R
import com.welbetra.app.rows
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import com.welbetra.app.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InboxTest : StubTest() {

    /**
     * It does not sign in; each test signs in first, for the account whose inbox it checks.
     */
    private fun openInbox(): MainActivity {
        val main = launch<MainActivity>().get()
        main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_messages
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun MainActivity.inboxRows(): List<View> = view<RecyclerView>(R.id.inboxList).rows()

    private fun requestsTo(path: String) = backend.recordedRequests().count { it.method == "GET" && it.path == path }

    @Test
    fun inboxShowsEachConversationAndARowOpensIt() {
        signIn()
        // A fresh message from mod_2 puts that conversation first; setting mod_2 offline hides its
        // row's dot.
        backend.modelSays(CUSTOMER_EMAIL, "mod_2", "Hola Alice")
        backend.setModelOnline("mod_2", false)
        val main = openInbox()
        waitUntil { main.inboxRows().size == 2 }
        waitUntil { main.inboxRows().all { it.findViewById<ImageView>(R.id.inboxAvatar).drawable is BitmapDrawable } }

        // Rows come newest first, so the just-sent conversation precedes the older seeded one.
        val (sofia, lena) = main.inboxRows()
        assertEquals("Sofia", sofia.text(R.id.inboxName))
        assertEquals("Hola Alice", sofia.text(R.id.inboxPreview))
        // A message from just now shows the literal "now".
        assertEquals("now", sofia.text(R.id.inboxTime))
        assertEquals("1", sofia.text(R.id.inboxUnreadBadge))
        assertEquals(View.GONE, sofia.findViewById<View>(R.id.inboxOnlineDot).visibility)
        assertEquals("Lena", lena.text(R.id.inboxName))
        assertEquals("Did you see my new post?", lena.text(R.id.inboxPreview))
        // The older time comes from RelativeTime.shortAgo, as the screen's does, so it follows the
        // same clock.
        assertEquals(RelativeTime.shortAgo("2025-06-12T09:30:00Z"), lena.text(R.id.inboxTime))
        assertEquals("1", lena.text(R.id.inboxUnreadBadge))
        assertEquals(View.VISIBLE, lena.findViewById<View>(R.id.inboxOnlineDot).visibility)
        // With the avatar loaded, the initial letter view stays hidden.
        assertEquals(View.GONE, lena.findViewById<View>(R.id.inboxAvatarInitial).visibility)

        lena.performClick()
        val open = nextStarted(main)
        assertEquals(ConversationActivity::class.java.name, open.component?.className)
        assertEquals("mod_1", open.getStringExtra(ConversationActivity.EXTRA_MODEL_ID))
        assertEquals("lena", open.getStringExtra(ConversationActivity.EXTRA_MODEL_SLUG))
        assertEquals("Lena", open.getStringExtra(ConversationActivity.EXTRA_MODEL_DISPLAY_NAME))
        assertEquals("conv_1", open.getStringExtra(ConversationActivity.EXTRA_CONVERSATION_ID))
    }

    @Test
    fun inboxReloadsOnPullAndOnANewMessageSignal() {
        signIn()
        val main = openInbox()
        waitUntil { main.inboxRows().size == 1 }

        // The conversation exists on the backend, but the list only shows it after the pull.
        backend.modelSays(CUSTOMER_EMAIL, "mod_3", "Bonjour")
        val before = requestsTo("/messages/conversations")
        pullDown(main.view(R.id.inboxSwipeRefresh))
        waitUntil { main.inboxRows().size == 2 }
        // The pull sends exactly one reload.
        assertEquals(before + 1, requestsTo("/messages/conversations"))
        assertEquals("Mia", main.inboxRows()[0].text(R.id.inboxName))

        backend.modelSays(CUSTOMER_EMAIL, "mod_4", "Hallo")
        // This time the reload comes from the signal, not a gesture.
        InboxRefreshSignal.notifyChanged()
        waitUntil { main.inboxRows().size == 3 }
        assertEquals("Anna", main.inboxRows()[0].text(R.id.inboxName))
    }

    @Test
    fun inboxShowsItsEmptyAndErrorStates() {
        // This account has no conversations, so the empty state shows.
        signIn("bob@welbetra.test", "bob-pass-12")
        val main = openInbox()
        waitUntil { main.view<View>(R.id.inboxEmptyState).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.view<View>(R.id.inboxErrorState).visibility)

        // A 500 shows the server error text in the error view, and the empty state hides
        // meanwhile.
        backend.failNext("GET", "/messages/conversations", 500)
        InboxRefreshSignal.notifyChanged()
        waitUntil { main.view<View>(R.id.inboxErrorState).visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.inbox_error_server), main.text(R.id.inboxErrorState))
        assertEquals(View.GONE, main.view<View>(R.id.inboxEmptyState).visibility)

        // 429 maps to the generic error, not the server one.
        backend.failNext("GET", "/messages/conversations", 429)
        InboxRefreshSignal.notifyChanged()
        waitUntil { main.text(R.id.inboxErrorState) == main.getString(R.string.inbox_error_generic) }
    }

    /** A finger drags the list down past the refresh distance and lets go. */
    private fun pullDown(layout: SwipeRefreshLayout) {
        // All events share downTime t, as one gesture does, while each has its own event time.
        val t = SystemClock.uptimeMillis()
        fun event(action: Int, y: Float) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 200f, y, 0)
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100f))
        // The drag goes from y 100 to 900, 800 px, in steps so the layout follows it as it would a
        // finger.
        for (y in listOf(150f, 300f, 500f, 700f, 900f)) layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, y))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 900f))
        // The release must already have started a refresh.
        assertTrue(layout.isRefreshing)
        // Ends the layout's running view animations before the caller waits on the list.
        layout.finishAnimations()
    }
}
