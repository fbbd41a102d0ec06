/*
 * Checks the blocked-models screen opened from the account tab: a row for each block, a
 * confirmation before unblocking, restoring the row when an unblock fails, the empty state and the
 * load error. Blocks are added through AuthGraph.catalogRepository before the screen opens, and
 * blockedIds reads them back through the same repository to compare with what the screen shows.
 * When the DELETE fails, the row is expected to come back at the end of the list.
 */
package com.welbetra.app.account

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.rows
import com.welbetra.app.snackbar
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.text
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlockedModelsTest : StubTest() {

    /** Opens the blocked list from the account tab, once it has loaded. */
    private fun openBlocked(): BlockedModelsActivity {
        // openAccountTab has already drained the intents Main started, so nextStarted returns the
        // intent from the blocked row's click.
        val main = openAccountTab()
        main.view<View>(R.id.accountBlockedRow).performClick()
        val blocked = launch<BlockedModelsActivity>(nextStarted(main)).get()
        // Loading has ended at this point, but rows may still be unbound, so tests also wait on
        // the row count.
        waitUntil { blocked.view<View>(R.id.blockedLoading).visibility != View.VISIBLE }
        return blocked
    }

    private fun BlockedModelsActivity.rows() = view<RecyclerView>(R.id.blockedList).rows()

    /**
     * runBlocking lets the test thread make the suspend call and wait for its result.
     */
    private fun blockedIds() = runBlocking { AuthGraph.catalogRepository.listBlocks() }.map { it.modelId }

    @Test
    fun listsTheBlocksByNameAndUnblocksAfterConfirming() {
        signIn()
        // Blocks mod_2 next to the account's other block, mod_5, which is the only one left after
        // the unblock below.
        runBlocking { AuthGraph.catalogRepository.block("mod_2") }
        val blocked = openBlocked()
        waitUntil { blocked.rows().size == 2 }
        val rows = blocked.rows()
        assertEquals(listOf("Sofia", "Julie"), rows.map { it.text(R.id.blockedRowName) })
        assertEquals("sofia", rows[0].text(R.id.blockedRowSubtitle))
        assertEquals(blocked.getString(R.string.blocked_unblock_button), rows[0].text(R.id.blockedRowUnblock))
        // Row 1 is locked: its subtitle explains why, its button shows a label and it is disabled.
        assertEquals(blocked.getString(R.string.blocked_row_locked_explanation), rows[1].text(R.id.blockedRowSubtitle))
        assertEquals(blocked.getString(R.string.blocked_row_locked_label), rows[1].text(R.id.blockedRowUnblock))
        assertFalse(rows[1].findViewById<View>(R.id.blockedRowUnblock).isEnabled)

        // Only opens the confirmation; the DELETE is sent from the positive button.
        rows[0].findViewById<View>(R.id.blockedRowUnblock).performClick()
        val confirm = latestAlert()
        assertEquals(blocked.getString(R.string.blocked_unblock_confirm_title, "Sofia"), confirm.title())
        confirm.press(POSITIVE)
        // The row's removal and the recorded DELETE are awaited separately, and neither is assumed
        // to come first.
        waitUntil { blocked.rows().map { it.text(R.id.blockedRowName) } == listOf("Julie") }
        waitUntil { backend.recordedRequests().any { it.method == "DELETE" && it.path == "/blocks/mod_2" } }
        // On the server side only mod_5 remains.
        assertEquals(listOf("mod_5"), blockedIds())
    }

    @Test
    fun aFailedUnblockPutsTheRowBackWithItsSnackbar() {
        signIn()
        runBlocking { AuthGraph.catalogRepository.block("mod_2") }
        val blocked = openBlocked()
        waitUntil { blocked.rows().size == 2 }
        blocked.rows()[0].findViewById<View>(R.id.blockedRowUnblock).performClick()
        // Cancelling the dialog leaves both rows in place.
        latestAlert().press(NEGATIVE)
        assertEquals(2, blocked.rows().size)

        backend.failNext("DELETE", "/blocks/mod_2", 500, "internal_error")
        blocked.rows()[0].findViewById<View>(R.id.blockedRowUnblock).performClick()
        latestAlert().press(POSITIVE)
        waitUntil { blocked.snackbar() != null }
        assertEquals(blocked.getString(R.string.blocked_unblock_error_generic), blocked.snackbar())
        // After the 500, the row comes back at the end of the list instead of at its old position.
        waitUntil { blocked.rows().map { it.text(R.id.blockedRowName) } == listOf("Julie", "Sofia") }

        // The restored row now sits at index 1, so this unblock clicks rows[1].
        backend.failNext("DELETE", "/blocks/mod_2", 403, "forbidden")
        blocked.rows()[1].findViewById<View>(R.id.blockedRowUnblock).performClick()
        latestAlert().press(POSITIVE)
        waitUntil { blocked.snackbar() == blocked.getString(R.string.blocked_unblock_error_forbidden) }
        // The 403 also restores the row, and the order stays the same.
        assertEquals(listOf("Julie", "Sofia"), blocked.rows().map { it.text(R.id.blockedRowName) })
        // Sorted because the repository's order isn't part of the check; both blocks are still on
        // the server.
        assertEquals(listOf("mod_2", "mod_5"), blockedIds().sorted())
    }

    @Test
    fun noBlocksShowsTheEmptyStateAndAFailedLoadItsError() {
        // This account has no blocks.
        signIn("bob@welbetra.test", "bob-pass-12")
        val empty = openBlocked()
        assertTrue(empty.view<View>(R.id.blockedEmptyView).visibility == View.VISIBLE)
        assertEquals(View.GONE, empty.view<View>(R.id.blockedErrorView).visibility)

        // A newly opened screen makes one GET of /blocks, and only that GET fails.
        backend.failNext("GET", "/blocks", 500, "internal_error")
        val failed = openBlocked()
        // No wait is needed here because openBlocked already waited for loading to end.
        assertEquals(View.VISIBLE, failed.view<View>(R.id.blockedErrorView).visibility)
        assertEquals(failed.getString(R.string.blocked_error_generic), failed.text(R.id.blockedErrorView))
        assertEquals(View.GONE, failed.view<View>(R.id.blockedEmptyView).visibility)
    }
}
