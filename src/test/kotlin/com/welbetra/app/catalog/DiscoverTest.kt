/*
 * Checks the Discover grid of the main screen against the stub backend's catalogue: tiles and
 * badges, paging by offset, pull to refresh, the country, online and favourites filters, error and
 * empty states, and each tile's heart. tile scrolls a position into view and advances the main
 * looper until its holder exists. catalogQueries and followRequests read back what the screen
 * actually sent, so assertions check query parameters and bodies rather than only what is drawn.
 */
package com.welbetra.app.catalog

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welbetra.app.pullToRefresh
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.billing.BilledRate
import com.welbetra.app.countries.Countries
import com.welbetra.app.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class DiscoverTest : StubTest() {

    private fun openDiscover(): MainActivity {
        signIn()
        val main = launch<MainActivity>().get()
        waitUntil { main.view<RecyclerView>(R.id.grid).adapter!!.itemCount > 0 }
        return main
    }

    private fun MainActivity.grid() = view<RecyclerView>(R.id.grid)

    private fun MainActivity.tile(position: Int): View {
        val grid = grid()
        grid.scrollToPosition(position)
        // Layout passes run on frames, so let the clock move.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun catalogQueries() = backend.recordedRequests()
        .filter { it.method == "GET" && it.requestUrl!!.encodedPath == "/catalog/models" }
        .map { it.requestUrl!! }

    @Test
    fun gridShowsModelTilesPageByPageAndATileOpensTheProfile() {
        val main = openDiscover()
        assertEquals(DiscoverViewModel.DEFAULT_PAGE_SIZE, main.grid().adapter!!.itemCount)

        // Lena (rate 4, live) heads the catalogue.
        val lena = main.tile(0)
        assertEquals("Lena", lena.findViewById<TextView>(R.id.modelName).text.toString())
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA", lena.findViewById<TextView>(R.id.modelFlag).text.toString())
        // The expected rate goes through BilledRate.coinsPerMin, as the tile's label must, rather
        // than using the raw rate 4.0.
        assertEquals(main.getString(R.string.discover_rate_per_min, BilledRate.coinsPerMin(4.0)),
            lena.findViewById<TextView>(R.id.modelRate).text.toString())
        assertEquals(View.VISIBLE, lena.findViewById<View>(R.id.badgeLive).visibility)
        waitUntil { lena.findViewById<ImageView>(R.id.modelPhoto).drawable != null }
        assertTrue(backend.recordedRequests().any { it.requestUrl!!.encodedPath == "/media/models/lena.png" })
        assertEquals(View.VISIBLE, main.tile(1).findViewById<View>(R.id.badgeOnline).visibility)
        assertEquals(View.VISIBLE, main.tile(3).findViewById<View>(R.id.badgeAway).visibility)

        // Scrolling to the end asks for the next page.
        main.grid().scrollBy(0, 100_000)
        // From 24 to 30 tiles: the second page brings the last six entries.
        waitUntil { main.grid().adapter!!.itemCount == 30 }
        // The offset equals the tiles already loaded, 24, which is therefore the page size used
        // here.
        assertEquals("24", catalogQueries().last().queryParameter("offset"))

        // Pull to refresh reloads the first page.
        val before = catalogQueries().size
        main.view<SwipeRefreshLayout>(R.id.swipeRefresh).pullToRefresh()
        // The refresh drops the grid back to one page of 24.
        waitUntil { catalogQueries().size > before && main.grid().adapter!!.itemCount == 24 }
        // A first-page request carries no offset parameter at all, not offset 0.
        assertEquals(null, catalogQueries().last().queryParameter("offset"))

        main.tile(1).performClick()
        val next = nextStarted(main)
        assertEquals(ProfileActivity::class.java.name, next.component?.className)
        assertEquals("sofia", next.getStringExtra(ProfileActivity.EXTRA_SLUG))
    }

    /**
     * Scrolls to each tile in turn because off-screen tiles have no holder; it is used only on
     * short filtered grids.
     */
    private fun MainActivity.names(): List<String> =
        (0 until grid().adapter!!.itemCount).map { tile(it).findViewById<TextView>(R.id.modelName).text.toString() }

    /**
     * Row 0 of the country dialog means all countries; each country sits one row below its index
     * in Countries.ALPHA, so a country at index 5 is row 6.
     */
    private fun MainActivity.pickCountry(code: String?) {
        view<View>(R.id.countryFilter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val row = if (code == null) 0 else Countries.ALPHA.indexOfFirst { it.code == code } + 1
        dialog.listView.performItemClick(null, row, row.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun countryOnlineAndFavouritesFiltersNarrowTheGrid() {
        // Following mod_3 before launch gives the favourites filter one match later; signIn runs
        // first in the same block.
        runBlocking { signIn(); AuthGraph.favoritesRepository.follow("mod_3") }
        val main = openDiscover()

        main.pickCountry("FR")
        // Waiting on both the sent country and the tile count keeps the wait from passing on the
        // previous query's result.
        waitUntil { catalogQueries().last().queryParameter("country") == "FR" && main.grid().adapter!!.itemCount == 4 }
        assertEquals(main.getString(R.string.discover_country_label, Countries.nameFor("FR")), main.text(R.id.countryFilter))
        assertEquals(listOf("Mia", "Julie", "Zoe", "Chloe"), main.names())

        main.view<View>(R.id.onlineToggle).performClick()
        // Filters combine: France plus online narrows four tiles to one.
        waitUntil { catalogQueries().last().queryParameter("online") == "true" && main.grid().adapter!!.itemCount == 1 }
        assertEquals(listOf("Mia"), main.names())

        main.pickCountry(null)
        // Clearing the country keeps online on, giving three tiles, and the request drops the
        // country parameter entirely.
        waitUntil { catalogQueries().last().queryParameter("country") == null && main.grid().adapter!!.itemCount == 3 }
        assertEquals(main.getString(R.string.discover_country_all), main.text(R.id.countryFilter))
        assertEquals(listOf("Lena", "Sofia", "Mia"), main.names())

        main.view<View>(R.id.favoritesToggle).performClick()
        waitUntil { main.grid().adapter!!.itemCount == 1 }
        assertEquals(listOf("Mia"), main.names())
    }

    @Test
    fun aQuietRefreshStillUnderwayWhenTheCountryChangesLeavesTheNewCountrysGrid() {
        val main = openDiscover()
        val before = catalogQueries().size
        // This delay keeps the resume-triggered refresh in flight when the country changes; the
        // 2000 ms one keeps France's page loading while the loop samples the spinner.
        backend.delayNext("GET", "/catalog/models", 500)
        // The screen comes back to the foreground: a quiet refresh of the first page goes out.
        (opened.last() as org.robolectric.android.controller.ActivityController<*>).pause().resume()
        waitUntil { catalogQueries().size > before }
        backend.delayNext("GET", "/catalog/models", 2000)
        main.pickCountry("FR")
        // While France's page loads, the grid stays empty: no rows of the old page show above a
        // spinner.
        var stale = false
        // The spinner is sampled on every poll, so showing at any point during the load sets
        // stale.
        waitUntil {
            if (main.view<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) stale = true
            main.grid().adapter!!.itemCount == 4
        }
        assertEquals(false, stale)
        assertEquals(listOf("Mia", "Julie", "Zoe", "Chloe"), main.names())
    }

    @Test
    fun aFailedLoadShowsItsErrorAndRetryAndAnEmptyResultShowsTheEmptyState() {
        // Only the first catalogue GET fails, so the screen opens into its error state and retry
        // then succeeds.
        backend.failNext("GET", "/catalog/models", 500, "internal_error")
        signIn()
        val main = launch<MainActivity>().get()
        waitUntil { main.view<View>(R.id.errorState).visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.discover_error_generic), main.text(R.id.errorMessage))
        assertEquals(View.GONE, main.view<View>(R.id.emptyState).visibility)

        main.view<View>(R.id.retryButton).performClick()
        waitUntil { main.grid().adapter!!.itemCount == DiscoverViewModel.DEFAULT_PAGE_SIZE }
        assertEquals(View.GONE, main.view<View>(R.id.errorState).visibility)

        // The stub has no models for JP, so the empty state shows and the grid itself is hidden.
        main.pickCountry("JP")
        waitUntil { main.view<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.grid().visibility)
        assertEquals(View.GONE, main.view<View>(R.id.errorState).visibility)
    }

    /**
     * Compares the resource the toggle's drawable was created from, so tests check resource ids
     * rather than bitmaps.
     */
    private fun View.heart(): Int =
        shadowOf(findViewById<ImageView>(R.id.cardFavoriteToggle).drawable).createdFromResId

    /**
     * Turns each non-GET follow request into "METHOD target": DELETE names the model in its
     * modelId query parameter, while POST falls back to its cloned JSON body.
     */
    private fun followRequests() = backend.recordedRequests()
        .filter { it.requestUrl!!.encodedPath == "/follows" && it.method != "GET" }
        .map { "${it.method} ${it.requestUrl!!.queryParameter("modelId") ?: it.body.clone().readUtf8()}" }

    @Test
    fun theHeartFollowsAndUnfollowsInStepWithTheFollowList() {
        runBlocking { signIn(); AuthGraph.favoritesRepository.follow("mod_1") }
        val main = openDiscover()
        // Counting first lets the setup follow of mod_1 be dropped from the comparison below.
        val before = followRequests().size
        waitUntil { main.tile(0).heart() == R.drawable.ic_heart_filled }
        assertEquals(R.drawable.ic_heart_outline, main.tile(1).heart())

        main.tile(1).findViewById<View>(R.id.cardFavoriteToggle).performClick()
        waitUntil { main.tile(1).heart() == R.drawable.ic_heart_filled }
        main.tile(0).findViewById<View>(R.id.cardFavoriteToggle).performClick()
        // The wait needs the outline heart and both new requests, so the DELETE is recorded before
        // the assertion.
        waitUntil { main.tile(0).heart() == R.drawable.ic_heart_outline && followRequests().size == before + 2 }
        assertEquals(listOf("POST {\"modelId\":\"mod_2\"}", "DELETE mod_1"), followRequests().drop(before))
        assertEquals(listOf("mod_2"), runBlocking { AuthGraph.favoritesRepository.list() }.map { it.id })
    }

    @Test
    fun aRefusedFollowFlipsTheHeartBackAndSaysWhy() {
        val main = openDiscover()
        // The refusal comes late enough for the flipped heart to show first.
        backend.delayNext("POST", "/follows", 1_500)
        // The delayed POST then answers 429 rate_limited: the heart fills first, a toast gives the
        // reason, and the heart reverts to outline.
        backend.failNext("POST", "/follows", 429, "rate_limited")
        main.tile(2).findViewById<View>(R.id.cardFavoriteToggle).performClick()
        waitUntil { main.tile(2).heart() == R.drawable.ic_heart_filled }
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.profile_favorite_error_rate_limited), ShadowToast.getTextOfLatestToast())
        waitUntil { main.tile(2).heart() == R.drawable.ic_heart_outline }
    }
}
