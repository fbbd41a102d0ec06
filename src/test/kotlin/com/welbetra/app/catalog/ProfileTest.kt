/*
 * Opens the model profile screen for a slug against the stub backend and checks what it shows and
 * what its buttons and overflow menu send. open launches it from an intent carrying only the slug;
 * openLoaded also waits for the body to become visible, the sign that the profile arrived.
 * requests filters the backend's recorded calls by method and path so bodies and counts can be
 * asserted, and settle advances the main looper 20 ms at a time for frame-driven or delayed work.
 * The tests cover following, messaging, calling, watching live, blocking, unblocking, reporting
 * and an unknown slug.
 */
package com.welbetra.app.catalog

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.ChipGroup
import com.welbetra.app.pullToRefresh
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.calls.CallActivity
import com.welbetra.app.chat.ConversationActivity
import com.welbetra.app.countries.Countries
import com.welbetra.app.explore.PostDetailActivity
import com.welbetra.app.streams.StreamWatchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ProfileTest : StubTest() {

    private fun open(slug: String): ProfileActivity {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)
            .putExtra(ProfileActivity.EXTRA_SLUG, slug)
        return launch<ProfileActivity>(intent).get()
    }

    private fun openLoaded(slug: String): ProfileActivity =
        open(slug).also { p -> waitUntil { p.view<View>(R.id.profileBody).visibility == View.VISIBLE } }

    /**
     * Moves the main looper clock on by 20 ms, running whatever falls due in that time.
     */
    private fun settle() = ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)

    private fun ChipGroup.texts() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    private fun ProfileActivity.heart() = shadowOf(view<ImageView>(R.id.profileFavoriteToggle).drawable).createdFromResId

    private fun requests(method: String, path: String) =
        backend.recordedRequests().filter { it.method == method && it.requestUrl!!.encodedPath == path }

    /** Opens the toolbar's overflow and picks [label] in its popup. */
    private fun ProfileActivity.overflow(label: Int) {
        view<MaterialToolbar>(R.id.toolbar).findViewById<View>(R.id.action_overflow).performClick()
        // The popup is found through Robolectric's record of the latest one shown.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == getString(label) }
        // Invoking the popup's listener with the item acts as a tap on that row.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        settle()
    }

    @Test
    fun profileShowsTheModelFollowsAndOpensAPost() {
        val p = openLoaded("lena")
        assertEquals("Lena", p.view<MaterialToolbar>(R.id.toolbar).title)
        assertEquals("Lena, 27", p.text(R.id.profileName))
        // The region line is the expected flag string, the country name from Countries.nameFor, a
        // middle dot and the city.
        assertEquals("\uD83C\uDDE9\uD83C\uDDEA ${Countries.nameFor("DE")} \u00B7 Berlin", p.text(R.id.profileRegion))
        assertEquals("Coffee, books and bad puns", p.text(R.id.profileTagline))
        assertEquals("Berlin based, loves long talks about travel and music.", p.text(R.id.profileBio))
        assertEquals(p.getString(R.string.profile_live_now), p.text(R.id.profileStatus))
        // The rating format takes the score as a number and the count as preformatted text.
        assertEquals(p.getString(R.string.profile_rating, 4.8, "52"), p.text(R.id.profileRating))
        assertEquals(p.getString(R.string.profile_stat_coins, 4), p.text(R.id.profileStatRate))
        // Likes are grouped with a separator: 1200 shows as 1,200.
        assertEquals("1,200", p.text(R.id.profileStatLikes))
        assertEquals("340", p.text(R.id.profileStatFollowers))
        assertEquals(p.getString(R.string.profile_english_level, "Fluent"), p.text(R.id.profileEnglishLevel))
        assertEquals(listOf("German"), p.view<ChipGroup>(R.id.profileLanguagesChips).texts())
        assertEquals(listOf("travel", "music", "books"), p.view<ChipGroup>(R.id.profileInterestsChips).texts())
        assertEquals(p.getString(R.string.profile_joined, "2024-05-01"), p.text(R.id.profileJoined))
        // The call button shows the same per-minute figure, 4, as the rate stat.
        assertEquals(p.getString(R.string.profile_call_button, 4), p.text(R.id.callButton))
        waitUntil { p.view<ImageView>(R.id.profilePhoto).drawable != null }

        p.view<View>(R.id.profileFavoriteToggle).performClick()
        // Following raises the shown follower count from 340 to 341, so the wait is on that text.
        waitUntil { p.text(R.id.profileStatFollowers) == "341" }
        assertEquals(R.drawable.ic_heart_filled, p.heart())
        assertEquals(p.getString(R.string.profile_favorite_remove), p.view<View>(R.id.profileFavoriteToggle).contentDescription)
        // single() also proves one click sent one follow request, with only modelId in its body.
        assertEquals("""{"modelId":"mod_1"}""", requests("POST", "/follows").single().body.clone().readUtf8())

        // Lena's posts from the explore feed, newest first.
        val posts = p.view<RecyclerView>(R.id.profilePostsList)
        // settle inside the wait lets the list lay out; childCount stays 0 until a layout pass
        // runs.
        waitUntil { settle(); posts.visibility == View.VISIBLE && posts.childCount > 0 }
        posts.getChildAt(0).performClick()
        val next = nextStarted(p)
        assertEquals(PostDetailActivity::class.java.name, next.component?.className)
        assertEquals("post_01", next.getStringExtra(PostDetailActivity.EXTRA_POST_ID))
    }

    @Test
    fun messageCallAndWatchLiveLeadToTheirScreens() {
        val p = openLoaded("lena")
        p.view<View>(R.id.messageButton).performClick()
        val chat = nextStarted(p)
        assertEquals(ConversationActivity::class.java.name, chat.component?.className)
        assertEquals("mod_1", chat.getStringExtra(ConversationActivity.EXTRA_MODEL_ID))
        assertEquals("Lena", chat.getStringExtra(ConversationActivity.EXTRA_MODEL_DISPLAY_NAME))

        // The watch button appears only once the model's live stream is known, so the test waits
        // for it.
        waitUntil { p.view<View>(R.id.joinLiveButton).visibility == View.VISIBLE }
        p.view<View>(R.id.joinLiveButton).performClick()
        val live = nextStarted(p)
        assertEquals(StreamWatchActivity::class.java.name, live.component?.className)
        assertEquals("str_1", live.getStringExtra(StreamWatchActivity.EXTRA_STREAM_ID))
        assertEquals("mod_1", live.getStringExtra(StreamWatchActivity.EXTRA_MODEL_ID))

        // Both permissions are granted first, so the call button goes straight to initiating
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        p.view<View>(R.id.callButton).performClick()
        val call = nextStarted(p)
        assertEquals(CallActivity::class.java.name, call.component?.className)
        // From a profile the initiate body holds only modelId, with no fromStreamId as in the
        // stream case.
        assertEquals("""{"modelId":"mod_1"}""", requests("POST", "/calls/initiate").single().body.clone().readUtf8())

        // Sofia isn't live: no way to watch.
        val asked = requests("GET", "/streams").size
        val sofia = openLoaded("sofia")
        waitUntil { requests("GET", "/streams").size >= asked + 2 }
        // Real sleeps with settles give any late answer time to land, so a button shown late would
        // still be caught.
        repeat(10) { Thread.sleep(20); settle() }
        assertEquals(View.GONE, sofia.view<View>(R.id.joinLiveButton).visibility)
        assertEquals(sofia.getString(R.string.profile_online_now), sofia.text(R.id.profileStatus))
    }

    @Test
    fun blockAsksFirstThenBlocks() {
        val p = openLoaded("sofia")
        // The block item opens a confirmation titled with the model's name; nothing is sent before
        // its positive button.
        p.overflow(R.string.profile_overflow_block)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(p.getString(R.string.profile_block_dialog_title, "Sofia"), confirm.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { requests("POST", "/blocks").isNotEmpty() }
        // The block names mod_2, the model behind slug sofia.
        assertEquals("""{"modelId":"mod_2"}""", requests("POST", "/blocks").single().body.clone().readUtf8())
        waitUntil { p.view<View>(R.id.profileBlockedBanner).visibility == View.VISIBLE }
        // Blocking disables both contact buttons rather than hiding them.
        assertFalse(p.view<View>(R.id.callButton).isEnabled)
        assertFalse(p.view<View>(R.id.messageButton).isEnabled)
    }

    @Test
    fun aBlockTheModelMadeCantBeLiftedAndSaysSoOnce() {
        // Julie blocked the seeded customer herself.
        val p = openLoaded("julie")
        // The banner shows from the loaded profile alone, before any action.
        assertEquals(View.VISIBLE, p.view<View>(R.id.profileBlockedBanner).visibility)
        // Lifting a block the model made is refused: a forbidden error toast shows and the banner
        // stays.
        p.overflow(R.string.profile_overflow_unblock)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(p.getString(R.string.profile_block_error_forbidden), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, p.view<View>(R.id.profileBlockedBanner).visibility)

        // Later screen updates don't repeat it.
        val loads = requests("GET", "/catalog/models/julie").size
        val swipe = p.view<SwipeRefreshLayout>(R.id.profileSwipeRefresh)
        swipe.pullToRefresh()
        // Also waiting for the spinner to stop means the reloaded profile has been applied.
        waitUntil { requests("GET", "/catalog/models/julie").size > loads && !swipe.isRefreshing }
        // One toast over the whole test: redrawing the blocked state does not replay the error.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun reportSendsReasonAndNoteThenThanks() {
        val p = openLoaded("sofia")
        p.overflow(R.string.profile_overflow_report)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RadioButton>(R.id.reasonSpam)!!.isChecked = true
        dialog.findViewById<TextView>(R.id.reportNote)!!.text = "copied photos"
        // The first send answers 429 rate_limited; the error shows inside the dialog, which stays
        // open with its send button enabled for another try.
        backend.failNext("POST", "/reports", 429, "rate_limited")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val error = dialog.findViewById<TextView>(R.id.reportErrorText)!!
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(p.getString(R.string.report_error_rate_limited), error.text.toString())
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)

        // The retry succeeds, closes the report dialog and opens a thanks dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
        val thanks = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(p.getString(R.string.report_success_title), thanks.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // last() is the successful retry; the exact string comparison also fixes the key order.
        assertEquals(
            """{"targetType":"model","targetId":"mod_2","reason":"spam","note":"copied photos"}""",
            requests("POST", "/reports").last().body.clone().readUtf8(),
        )
    }

    @Test
    fun anUnknownSlugShowsNotFound() {
        val p = open("nobody")
        // The loading copy shows in the same view until the answer comes.
        waitUntil { p.text(R.id.profileLoadError) == p.getString(R.string.profile_load_error_not_found) }
        assertEquals(View.VISIBLE, p.view<View>(R.id.profileLoadError).visibility)
        assertEquals(View.GONE, p.view<View>(R.id.profileBody).visibility)
        // With no profile the body stays hidden and calling is disabled.
        assertFalse(p.view<View>(R.id.callButton).isEnabled)
    }
}
