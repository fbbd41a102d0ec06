/*
 * Drives the followed-models screen against the stubbed backend and reads the results off its
 * RecyclerView: names, presence badges, unfollow and the row's navigation. Follows are seeded
 * through the repository before any screen is launched. The screen is then opened directly or from
 * the account tab. Every test signs in first, so the repository and the screen both act for a
 * session. Loads and unfollows finish asynchronously, so each check of the rows is wrapped in
 * waitUntil.
 */
package com.welbetra.app.favorites

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbetra.app.pullToRefresh
import com.welbetra.app.R
import com.welbetra.app.rows
import com.welbetra.app.StubTest
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen qualifier keeps every row laid out, because rows are read from the
 * RecyclerView's attached children rather than from its adapter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class FavoritesTest : StubTest() {

    /**
     * Follows each id in turn and blocks until every suspending call returns, so the backend state
     * is set before a screen loads.
     */
    private fun follow(vararg modelIds: String) = runBlocking {
        modelIds.forEach { AuthGraph.favoritesRepository.follow(it) }
    }

    private fun open(): FavoritesActivity {
        signIn()
        return launch<FavoritesActivity>().get()
    }

    /**
     * Returns only the rows attached as child views. The short idle lets pending layout and
     * binding run first. An empty result can just mean the list has not loaded yet, which is why
     * callers poll it.
     */
    private fun FavoritesActivity.rows(): List<View> {
        val list = view<RecyclerView>(R.id.favoritesList)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun FavoritesActivity.names() = rows().map { it.findViewById<TextView>(R.id.modelName).text.toString() }

    /**
     * Throws NoSuchElementException when no row shows that name, so callers wait for the name to
     * appear before calling this.
     */
    private fun FavoritesActivity.row(name: String) = rows().first { it.findViewById<TextView>(R.id.modelName).text == name }

    @Test
    fun theAccountRowOpensTheFollowedModelsToUnfollowOrOpen() {
        signIn()
        follow("mod_2", "mod_3")
        val main = launch<MainActivity>().get()
        // Selecting the profile tab and idling lets the account screen attach before its favorites
        // row is clicked.
        main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_profile
        shadowOf(Looper.getMainLooper()).idle()
        main.view<View>(R.id.accountFavoritesRow).performClick()
        // The click only records the start intent; launching that intent is what opens the
        // favorites screen.
        val favorites = launch<FavoritesActivity>(nextStarted(main)).get()
        waitUntil { favorites.names().toSet() == setOf("Sofia", "Mia") }
        assertEquals(View.VISIBLE, favorites.row("Mia").findViewById<View>(R.id.badgeLive).visibility)
        assertEquals(View.VISIBLE, favorites.row("Sofia").findViewById<View>(R.id.badgeOnline).visibility)

        favorites.row("Sofia").findViewById<View>(R.id.unfollowButton).performClick()
        waitUntil { favorites.names() == listOf("Mia") }
        // The request is matched by its method and its modelId query parameter. The repository
        // list then confirms that only the other follow remains.
        waitUntil { backend.recordedRequests().any { it.method == "DELETE" && it.requestUrl!!.queryParameter("modelId") == "mod_2" } }
        assertEquals(listOf("mod_3"), runBlocking { AuthGraph.favoritesRepository.list() }.map { it.id })

        // Tapping a row must start ProfileActivity with that model's slug as the extra.
        favorites.row("Mia").performClick()
        val next = nextStarted(favorites)
        assertEquals(ProfileActivity::class.java.name, next.component?.className)
        assertEquals("mia", next.getStringExtra(ProfileActivity.EXTRA_SLUG))
    }

    @Test
    fun noFollowsShowTheEmptyStateAndAFailedLoadItsError() {
        // Only the next GET of follows is refused. The pull-to-refresh below therefore loads the
        // real, empty list and swaps the error for the empty state.
        backend.failNext("GET", "/follows", 500, "internal_error")
        val favorites = open()
        waitUntil { favorites.view<View>(R.id.favoritesErrorView).visibility == View.VISIBLE }
        assertEquals(favorites.getString(R.string.favorites_error_generic), favorites.text(R.id.favoritesErrorView))
        assertEquals(View.GONE, favorites.view<View>(R.id.favoritesEmptyView).visibility)

        favorites.view<SwipeRefreshLayout>(R.id.favoritesRefresh).pullToRefresh()
        waitUntil { favorites.view<View>(R.id.favoritesEmptyView).visibility == View.VISIBLE }
        assertEquals(View.GONE, favorites.view<View>(R.id.favoritesErrorView).visibility)
    }

    @Test
    fun aRefusedUnfollowBringsTheRowBackAndSaysWhy() {
        signIn()
        follow("mod_4")
        val favorites = open()
        waitUntil { favorites.names() == listOf("Anna") }
        // The failure is armed after the list has loaded, so only the DELETE is refused with 404.
        backend.failNext("DELETE", "/follows", 404, "model_not_found")
        favorites.row("Anna").findViewById<View>(R.id.unfollowButton).performClick()
        // The snackbar's text view exists only once the refusal has been handled, so its presence
        // is the signal to read it.
        waitUntil { favorites.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(
            favorites.getString(R.string.favorites_unfollow_error_not_found),
            favorites.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString(),
        )
        // After the refusal the followed row must be listed again.
        waitUntil { favorites.names() == listOf("Anna") }
    }
}
