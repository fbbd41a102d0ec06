/*
 * Drives the Live tab of MainActivity against the stub backend. It covers the initial grid of live
 * streams, the tile text for name, region and start time, refreshes by polling, opening a stream,
 * and the error and empty states. nextPoll advances the main looper by exactly the view model's
 * poll interval, so a backend change becomes visible after one step. Tiles are read as
 * RecyclerView children by position, so the order of the backend's list decides which tile each
 * check reads.
 */
package com.welbetra.app.streams

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveTabTest : StubTest() {

    private fun liveTab(): MainActivity {
        signIn()
        val main = launch<MainActivity>().get()
        // Selecting the live item and idling commits the tab, so liveGrid exists before it is
        // looked up.
        main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_live
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun MainActivity.tiles(): RecyclerView = view(R.id.liveGrid)

    /**
     * Throws if no child sits at that position, so callers wait on childCount first.
     */
    private fun RecyclerView.tileText(position: Int, id: Int): String =
        getChildAt(position).findViewById<TextView>(id).text.toString()

    /** The Live tab loads again after its refresh period. */
    private fun nextPoll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LiveListViewModel.DEFAULT_POLL_INTERVAL_MS))

    @Test
    fun theLiveTabShowsTheLiveStreamsKeepsThemFreshAndATileOpensItsStream() {
        val main = liveTab()
        val grid = main.tiles()
        waitUntil { grid.childCount == 2 }
        assertEquals("Mia", grid.tileText(0, R.id.streamName))
        assertEquals("🇫🇷 France", grid.tileText(0, R.id.streamRegion))
        // The expected day count is the number of whole days between the stub stream's fixed start
        // and now. For example, a start 49 hours ago gives 2.
        val days = ChronoUnit.DAYS.between(Instant.parse("2025-06-12T18:30:00Z"), Instant.now()).toInt()
        assertEquals(main.getString(R.string.live_card_started_days, days), grid.tileText(0, R.id.streamStartedAt))
        assertEquals("Lena", grid.tileText(1, R.id.streamName))
        // Photos load asynchronously, so both tiles must eventually hold a drawable.
        waitUntil { (0..1).all { grid.getChildAt(it).findViewById<ImageView>(R.id.streamPhoto).drawable != null } }

        // startStream returns the new stream's id, and the opened intent must carry that id.
        val sofia = backend.startStream("mod_2")
        nextPoll()
        // The newly started stream must come first in the grid and carry the just-started label.
        waitUntil { grid.childCount == 3 && grid.tileText(0, R.id.streamName) == "Sofia" }
        assertEquals(main.getString(R.string.live_card_started_now), grid.tileText(0, R.id.streamStartedAt))

        grid.getChildAt(0).performClick()
        val opened = nextStarted(main)
        assertEquals(StreamWatchActivity::class.java.name, opened.component!!.className)
        assertEquals(sofia, opened.getStringExtra(StreamWatchActivity.EXTRA_STREAM_ID))
        assertEquals("mod_2", opened.getStringExtra(StreamWatchActivity.EXTRA_MODEL_ID))
        assertEquals("Sofia", opened.getStringExtra(StreamWatchActivity.EXTRA_MODEL_DISPLAY_NAME))
    }

    @Test
    fun aFailedLoadShowsItsErrorAndNoStreamShowsTheEmptyState() {
        // Only the first load of streams fails with 500. The poll after both streams end succeeds
        // with an empty list.
        backend.failNext("GET", "/streams", 500)
        val main = liveTab()
        waitUntil { main.view<View>(R.id.liveErrorState).visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.live_error_server), main.text(R.id.liveErrorState))
        assertFalse(main.view<View>(R.id.liveEmptyState).visibility == View.VISIBLE)

        backend.endStream("str_1")
        backend.endStream("str_2")
        nextPoll()
        waitUntil { main.view<View>(R.id.liveEmptyState).visibility == View.VISIBLE }
        assertFalse(main.view<View>(R.id.liveErrorState).visibility == View.VISIBLE)
        assertEquals(0, main.tiles().childCount)
        // At least two GETs of streams show that the empty state came from a later poll and not
        // from the failed first load.
        assertTrue(backend.recordedRequests().count { it.path == "/streams" } >= 2)
    }
}
