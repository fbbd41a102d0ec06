/*
 * Checks the post detail screen against the stub backend. It covers what a post shows, video and
 * captionless posts, the not-found and error states, and the like button. open launches the screen
 * for a post id and waits until its loading view is no longer shown, so every check starts from a
 * settled screen. A like is read as a pair of its count text and the heart's drawable resource, so
 * one comparison covers both.
 */
package com.welbetra.app.explore

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import org.robolectric.RuntimeEnvironment
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.chat.RelativeTime
import com.welbetra.stubs.backend.postsLikedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PostDetailTest : StubTest() {

    private fun open(postId: String): PostDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PostDetailActivity::class.java)
            .putExtra(PostDetailActivity.EXTRA_POST_ID, postId)
        val detail = launch<PostDetailActivity>(intent).get()
        waitUntil { !detail.view<View>(R.id.loading).isShown }
        return detail
    }

    /**
     * The drawable resource id comes from the shadow's record of what the heart drawable was
     * created from.
     */
    private fun PostDetailActivity.likes() =
        text(R.id.likeCount) to shadowOf(view<ImageView>(R.id.likeButton).drawable).createdFromResId

    @Test
    fun aPostShowsItsModelCaptionTimeImageAndLikes() {
        signIn()
        val detail = open("post_01")
        assertTrue(detail.view<View>(R.id.content).isShown)
        assertEquals("Lena \uD83C\uDDE9\uD83C\uDDEA", detail.text(R.id.modelName))
        assertEquals(RelativeTime.shortAgo("2025-06-12T08:00:00Z") + " \u00b7 Germany", detail.text(R.id.modelMeta))
        assertEquals("Morning coffee in Kreuzberg", detail.text(R.id.caption))
        // The post starts unliked, with 12 likes.
        assertEquals(detail.getString(R.string.posts_like_count_format, 12) to R.drawable.ic_heart_outline, detail.likes())
        waitUntil { detail.view<ImageView>(R.id.postImage).drawable != null }
        assertFalse(detail.view<View>(R.id.postVideo).isShown)

        // The server holds its answer while the screen already shows the like.
        synchronized(backend.lock) {
            detail.view<View>(R.id.likeButton).performClick()
            waitUntil { detail.likes() == detail.getString(R.string.posts_like_count_format, 13) to R.drawable.ic_heart_filled }
        }
        // Once the lock is released, the like reaches the server and is recorded for the customer.
        waitUntil { backend.postsLikedBy(CUSTOMER_EMAIL) == listOf("post_01") }

        // Tapping the model's name opens that model's profile, passing its slug.
        detail.view<View>(R.id.modelName).performClick()
        val profile = nextStarted(detail)
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        assertEquals("lena", profile.getStringExtra("slug"))
    }

    @Test
    fun aVideoPostPlaysItsVideoAndACaptionlessPostHidesTheCaption() {
        val video = open("post_20")
        assertFalse(video.view<View>(R.id.postImage).isShown)
        assertTrue(video.view<View>(R.id.postVideo).isShown)
        // The video plays from the backend's media path for the post.
        assertEquals(backend.baseUrl + "/media/posts/post_20.mp4", shadowOf(video.view<VideoView>(R.id.postVideo)).videoURIString)

        val captionless = open("post_24")
        assertFalse(captionless.view<View>(R.id.caption).isShown)
        assertTrue(captionless.view<View>(R.id.postImage).isShown)
    }

    @Test
    fun notFoundErrorWithRetryAndAFailedLikeRollsBack() {
        // A missing post shows only the not-found state, with neither the error state nor the
        // content; this is opened before signing in.
        val missing = open("post_99")
        assertTrue(missing.view<View>(R.id.notFoundState).isShown)
        assertFalse(missing.view<View>(R.id.errorState).isShown)
        assertFalse(missing.view<View>(R.id.content).isShown)

        signIn()
        // Only the first load fails, so the retry gets the post.
        backend.failNext("GET", "/explore/posts/post_01", 500)
        val detail = open("post_01")
        assertTrue(detail.view<View>(R.id.errorState).isShown)
        assertEquals(detail.getString(R.string.post_detail_error_generic), detail.text(R.id.errorMessage))
        detail.view<View>(R.id.retryButton).performClick()
        waitUntil { detail.view<View>(R.id.content).isShown }
        assertFalse(detail.view<View>(R.id.errorState).isShown)

        backend.failNext("POST", "/explore/posts/post_01/like", 500)
        // The like shows at once while the lock is held. Because that request fails, the like then
        // falls back to 12 and the outline heart.
        synchronized(backend.lock) {
            detail.view<View>(R.id.likeButton).performClick()
            waitUntil { detail.likes() == detail.getString(R.string.posts_like_count_format, 13) to R.drawable.ic_heart_filled }
        }
        waitUntil { detail.likes() == detail.getString(R.string.posts_like_count_format, 12) to R.drawable.ic_heart_outline }
        // The failed like leaves nothing recorded on the server.
        assertEquals(emptyList<String>(), backend.postsLikedBy(CUSTOMER_EMAIL))
    }
}
