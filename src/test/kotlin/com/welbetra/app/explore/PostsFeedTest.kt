/*
 * Checks the Posts tab of the main screen against the stub backend: how cards show, paging by
 * cursor, likes with rollback, navigation from a card, and the error and empty states. openPosts
 * selects the tab and waits for the Posts fragment, then for the list, error or empty view to
 * show. card waits until the row at a position is bound. feedSettled tells when no like is pending
 * and the list matches the view model's items. Requests to /explore are read back from the backend
 * to count loads and check the cursor sent.
 */
package com.welbetra.app.explore

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbetra.app.pullToRefresh
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.text
import com.welbetra.stubs.backend.postsLikedBy
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.chat.RelativeTime
import com.welbetra.app.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostsFeedTest : StubTest() {

    private val lenaName = "Lena \uD83C\uDDE9\uD83C\uDDEA"

    /** Signs in (unless told not to), opens the main screen and its Posts tab, and waits for the first load to settle. */
    private fun openPosts(signedIn: Boolean = true): MainActivity {
        if (signedIn) signIn()
        val main = launch<MainActivity>().get()
        main.view<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_posts
        // Waits for the Posts fragment to be the one in mainContent and for the loading view to
        // hide.
        waitUntil { !main.view<View>(R.id.loading).isShown && main.supportFragmentManager.findFragmentById(R.id.mainContent) is PostsFragment }
        waitUntil { main.view<View>(R.id.feedList).isShown || main.view<View>(R.id.errorState).isShown || main.view<View>(R.id.emptyState).isShown }
        return main
    }

    private fun MainActivity.card(position: Int): View {
        val list = view<RecyclerView>(R.id.feedList)
        // findViewHolderForAdapterPosition gives null until the row is laid out, so this waits
        // instead of failing at once.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** No like is in flight and the list shows the feed's state as it is now. */
    private fun MainActivity.feedSettled(): Boolean {
        // The cast holds only while the Posts tab is the fragment shown in mainContent.
        val state = (supportFragmentManager.findFragmentById(R.id.mainContent) as PostsFragment).viewModel.state.value
        val list = view<RecyclerView>(R.id.feedList)
        // Besides an empty pendingLikes, the adapter's list must equal the state's items, and
        // RecyclerView must have no pending adapter updates or layout, so a card read next shows
        // the current state.
        return state.pendingLikes.isEmpty() && (list.adapter as FeedAdapter).currentList == state.items &&
            !list.hasPendingAdapterUpdates() && !list.isLayoutRequested
    }

    /**
     * Returns the child whose content description equals the toolbar's navigation description;
     * first throws if none matches.
     */
    private fun Toolbar.navigationButton(): View =
        (0 until childCount).map { getChildAt(it) }.first { it.contentDescription == navigationContentDescription }


    private fun View.heart(): Int = shadowOf(findViewById<ImageView>(R.id.likeButton).drawable).createdFromResId

    /**
     * Matches on the encoded path alone, so feed loads with any cursor are counted.
     */
    private fun feedRequests() = backend.recordedRequests().filter { it.requestUrl!!.encodedPath == "/explore" }

    @Test
    fun feedShowsEachCardAndPagesByCursorAsItScrolls() {
        val main = openPosts()
        val card = main.card(0)
        assertEquals(lenaName, card.text(R.id.modelName))
        assertEquals(RelativeTime.shortAgo("2025-06-12T08:00:00Z"), card.text(R.id.modelMeta))
        assertEquals("Morning coffee in Kreuzberg", card.text(R.id.caption))
        assertEquals(main.getString(R.string.posts_like_count_format, 12), card.text(R.id.likeCount))
        assertEquals(R.drawable.ic_heart_outline, card.heart())
        waitUntil { card.findViewById<ImageView>(R.id.postImage).drawable != null }

        val list = main.view<RecyclerView>(R.id.feedList)
        // The first page holds 20 posts and is requested with no cursor.
        assertEquals(20, list.adapter!!.itemCount)
        val first = feedRequests().single().requestUrl!!
        assertEquals(null, first.queryParameter("cursor"))
        // Scrolling far past the end loads the next page, and six more posts make 26.
        list.scrollBy(0, 100_000)
        waitUntil { list.adapter!!.itemCount == 26 }
        // Page two starts after the last post of page one.
        assertEquals("post_22", feedRequests().last().requestUrl!!.queryParameter("cursor"))
        assertEquals(2, feedRequests().size)
    }

    @Test
    fun heartLikesAndUnlikesAtOnceAndRollsBackOnFailure() {
        val main = openPosts()
        // A changed card is redrawn in a new row view, so the row is looked up each time.
        val likes = { main.card(0).text(R.id.likeCount) to main.card(0).heart() }
        // Liked reads 13 with the filled heart; not liked reads 12 with the outline.
        val liked = main.getString(R.string.posts_like_count_format, 13) to R.drawable.ic_heart_filled
        val notLiked = main.getString(R.string.posts_like_count_format, 12) to R.drawable.ic_heart_outline

        // Each time the server holds its answer while the card already shows the change.
        synchronized(backend.lock) {
            main.card(0).findViewById<View>(R.id.likeButton).performClick()
            waitUntil { likes() == liked }
        }
        // Waits for the like to finish and the list to settle before checking the server.
        waitUntil { main.feedSettled() }
        assertEquals(listOf("post_01"), backend.postsLikedBy(CUSTOMER_EMAIL))

        synchronized(backend.lock) {
            main.card(0).findViewById<View>(R.id.likeButton).performClick()
            waitUntil { likes() == notLiked }
        }
        waitUntil { main.feedSettled() }
        assertEquals(emptyList<String>(), backend.postsLikedBy(CUSTOMER_EMAIL))

        // Only the next like fails: the card shows the like at once, then falls back to not liked.
        backend.failNext("POST", "/explore/posts/post_01/like", 500)
        synchronized(backend.lock) {
            main.card(0).findViewById<View>(R.id.likeButton).performClick()
            waitUntil { likes() == liked }
        }
        waitUntil { likes() == notLiked }
    }

    @Test
    fun withoutASessionTheHeartRollsBack() {
        // Signed out, the tap leaves nothing behind: the heart ends unliked, and no like request
        // is ever sent.
        val main = openPosts(signedIn = false)
        main.card(0).findViewById<View>(R.id.likeButton).performClick()
        waitUntil { main.feedSettled() }
        assertEquals(main.getString(R.string.posts_like_count_format, 12), main.card(0).text(R.id.likeCount))
        assertEquals(R.drawable.ic_heart_outline, main.card(0).heart())
        assertTrue(backend.recordedRequests().none { it.path!!.endsWith("/like") })
    }

    @Test
    fun theModelOpensTheProfileAndTheCardOpensThePost() {
        val main = openPosts()
        val card = main.card(0)
        // The model's name opens the profile, and the card's image opens the post.
        card.findViewById<View>(R.id.modelName).performClick()
        val profile = nextStarted(main)
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        assertEquals("lena", profile.getStringExtra("slug"))

        card.findViewById<View>(R.id.postImage).performClick()
        val post = nextStarted(main)
        assertEquals(PostDetailActivity::class.java.name, post.component?.className)
        assertEquals("post_01", post.getStringExtra(PostDetailActivity.EXTRA_POST_ID))
    }

    @Test
    fun aLikeMadeOnThePostShowsInTheFeedOnReturn() {
        val main = openPosts()
        // A tap on the card itself also opens the post.
        main.card(0).performClick()
        val request = nextStarted(main)
        val detail = launch<PostDetailActivity>(request).get()
        waitUntil { detail.view<View>(R.id.content).isShown }
        detail.view<View>(R.id.likeButton).performClick()
        waitUntil { backend.postsLikedBy(CUSTOMER_EMAIL) == listOf("post_01") }
        assertEquals(detail.getString(R.string.posts_like_count_format, 13), detail.text(R.id.likeCount))
        // Leaving through the toolbar's navigation button finishes the detail screen with a
        // result.
        detail.view<Toolbar>(R.id.toolbar).navigationButton().performClick()
        assertTrue(detail.isFinishing)

        val result = shadowOf(detail)
        // Passes the detail screen's result code and intent back to the main screen, as a return
        // from the activity would.
        shadowOf(main).receiveResult(request, result.resultCode, result.resultIntent)
        waitUntil { main.card(0).text(R.id.likeCount) == main.getString(R.string.posts_like_count_format, 13) }
        assertEquals(R.drawable.ic_heart_filled, main.card(0).heart())
        // The feed shows the like from the returned result without loading /explore again.
        assertEquals(1, feedRequests().size)
    }

    @Test
    fun errorStatesShowTheirLineAndRetryLoadsTheFeed() {
        // A 429 shows the generic error line, while the 500 queued next shows the server line.
        backend.failNext("GET", "/explore", 429)
        val main = openPosts()
        assertEquals(main.getString(R.string.posts_error_generic), main.text(R.id.errorMessage))

        backend.failNext("GET", "/explore", 500)
        main.view<View>(R.id.retryButton).performClick()
        waitUntil { feedRequests().size == 2 && !main.view<View>(R.id.loading).isShown }
        assertEquals(main.getString(R.string.posts_error_server), main.text(R.id.errorMessage))

        // No failure is queued for this retry, so the feed loads.
        main.view<View>(R.id.retryButton).performClick()
        waitUntil { main.view<View>(R.id.feedList).isShown }
        assertEquals(lenaName, main.card(0).text(R.id.modelName))
        assertFalse(main.view<View>(R.id.errorState).isShown)
    }

    @Test
    fun pullToRefreshShowsTheFeedAsItIsNowAndEmptyWhenNothingIsLeft() {
        val main = openPosts()
        // With these four models blocked for the customer, the refreshed load returns nothing and
        // the empty state shows.
        listOf("mod_1", "mod_2", "mod_3", "mod_4").forEach { backend.blockByModel(CUSTOMER_EMAIL, it) }
        main.view<SwipeRefreshLayout>(R.id.swipeRefresh).pullToRefresh()
        waitUntil { main.view<View>(R.id.emptyState).isShown }
        // Exactly one more /explore load, the refresh, follows the first.
        assertEquals(2, feedRequests().size)
        assertFalse(main.view<View>(R.id.feedList).isShown)
    }

    /**
     * A pull to refresh: the layout calls its listener once the spinner has animated into place, and
     * Robolectric draws no frames to run that animation, so the call is made here.
     */
}
