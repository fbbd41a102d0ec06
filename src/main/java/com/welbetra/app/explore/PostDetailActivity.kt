/*
 * Shows one post loaded by a view model keyed by the post id from the launching intent, and hands
 * the post back to the caller as JSON. onCreate connects the toolbar, retry and like buttons to
 * view-model events and collects state while started. Each state goes to render, which switches
 * between loading, not-found, error and content views and, when a post exists, calls bindPost and
 * sets the activity result. bindPost fills the text, loads the avatar and photo in lifecycle
 * coroutines guarded by view tags, or passes video posts to bindVideo. onPause pauses playback and
 * onDestroy cancels loads and stops the video.
 */
package com.welbetra.app.explore

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.chat.RelativeTime
import com.welbetra.app.databinding.ActivityPostDetailBinding
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.FeedItem
import com.welbetra.app.net.ImageUrls
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Full-post viewer: shows the entire caption, the photo or video, and a
 * like toggle for a single post.
 */
class PostDetailActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityPostDetailBinding

    /**
     * The factory runs on first access of viewModel, so a missing EXTRA_POST_ID makes
     * requireNotNull throw then, not at launch.
     */
    private val viewModel: PostDetailViewModel by viewModels {
        val postId = requireNotNull(intent.getStringExtra(EXTRA_POST_ID)) {
            "PostDetailActivity requires EXTRA_POST_ID"
        }
        PostDetailViewModel.factory(AuthGraph.exploreRepository, postId)
    }

    /**
     * Running avatar load; a new avatar URL cancels it before starting another.
     */
    private var avatarJob: Job? = null
    /**
     * Running post-image load, replaced the same way as avatarJob.
     */
    private var photoJob: Job? = null
    private var videoController: MediaController? = null
    /**
     * Resolved URL last given to the video view, or null; lets bindVideo skip reloading on
     * repeated renders and lets bindPost stop playback when an image post replaces a video.
     */
    private var currentVideoUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPostDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.retryButton.setOnClickListener {
            viewModel.onEvent(PostDetailEvent.Refresh)
        }
        binding.likeButton.setOnClickListener {
            viewModel.onEvent(PostDetailEvent.ToggleLike)
        }
        // Returning true marks playback errors as handled, so the video view shows no error dialog
        // of its own.
        binding.postVideo.setOnErrorListener { _, _, _ -> true }

        lifecycleScope.launch {
            // Collection stops when the activity stops and restarts on the next start, so render
            // runs only while started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    override fun onPause() {
        if (binding.postVideo.isPlaying) binding.postVideo.pause()
        super.onPause()
    }

    override fun onDestroy() {
        avatarJob?.cancel()
        photoJob?.cancel()
        // Stopping playback during teardown may throw; failures are ignored.
        runCatching { binding.postVideo.stopPlayback() }
        videoController = null
        super.onDestroy()
    }

    internal fun render(state: PostDetailState) {
        val post = state.post
        // The spinner shows only while nothing is shown yet; a refresh with a post on screen keeps
        // the content visible.
        binding.loading.visibility = if (state.isLoading && post == null) View.VISIBLE else View.GONE

        val isNotFound = state.errorTag == "not_found"
        binding.notFoundState.visibility = if (isNotFound) View.VISIBLE else View.GONE

        // The error panel appears only when there is no post to show and the tag is not
        // "not_found", which has its own view.
        val showError = state.errorTag != null && post == null && !isNotFound
        binding.errorState.visibility = if (showError) View.VISIBLE else View.GONE
        if (showError) {
            binding.errorMessage.setText(
                if (state.errorTag == "network") R.string.post_detail_error_network
                else R.string.post_detail_error_generic,
            )
        }

        binding.content.visibility = if (post != null) View.VISIBLE else View.GONE
        post?.let { bindPost(it) }
        // The post as last shown goes back to the feed, which applies it on return.
        if (post != null) {
            // Set on every render, so a later like toggle replaces the earlier result and the
            // caller gets the newest post.
            setResult(
                RESULT_OK,
                Intent().putExtra(EXTRA_POST, ApiClient.defaultJson.encodeToString(FeedItem.serializer(), post)),
            )
        }
    }

    private fun bindPost(post: FeedItem) {
        val flag = post.model.flag.orEmpty()
        binding.modelName.text = if (flag.isNotBlank()) {
            getString(R.string.posts_card_name_with_flag, post.model.displayName, flag)
        } else {
            post.model.displayName
        }
        val country = post.model.country.orEmpty()
        val timeAgo = RelativeTime.shortAgo(post.createdAt)
        // Meta line is the relative time, then a middle dot and the country when one is present.
        binding.modelMeta.text = if (country.isNotBlank()) "$timeAgo \u00b7 $country" else timeAgo

        binding.caption.text = post.caption.orEmpty()
        binding.caption.visibility = if (post.caption.isNullOrBlank()) View.GONE else View.VISIBLE

        binding.likeCount.text = getString(R.string.posts_like_count_format, post.likeCount)
        binding.likeButton.setImageResource(
            if (post.likedByMe) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline,
        )

        binding.modelAvatar.setOnClickListener { openProfile(post) }
        binding.modelName.setOnClickListener { openProfile(post) }

        val photoUrl = post.model.photoUrl
        // The tag holds the URL shown or loading: the same URL skips a reload, and the check after
        // loading drops a bitmap if the tag changed meanwhile. A null bitmap leaves the old image.
        if (!photoUrl.isNullOrBlank() && binding.modelAvatar.tag != photoUrl) {
            avatarJob?.cancel()
            binding.modelAvatar.tag = photoUrl
            avatarJob = lifecycleScope.launch {
                val bitmap = AuthGraph.catalogImageLoader.load(photoUrl)
                if (bitmap != null && binding.modelAvatar.tag == photoUrl) {
                    binding.modelAvatar.setImageBitmap(bitmap)
                }
            }
        }

        if (post.isVideo) {
            binding.postImage.visibility = View.GONE
            bindVideo(post)
        } else {
            binding.postVideo.visibility = View.GONE
            // Stop only when a video was set, and clear the URL so a later video post loads again.
            if (currentVideoUrl != null) {
                // Stopping playback may throw; failures are ignored.
                runCatching { binding.postVideo.stopPlayback() }
                currentVideoUrl = null
            }
            if (binding.postImage.tag != post.imageUrl) {
                photoJob?.cancel()
                binding.postImage.tag = post.imageUrl
                photoJob = lifecycleScope.launch {
                    val bitmap = AuthGraph.catalogImageLoader.load(post.imageUrl)
                    if (bitmap != null && binding.postImage.tag == post.imageUrl) {
                        binding.postImage.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    private fun bindVideo(post: FeedItem) {
        val url = ImageUrls.resolve(post.mediaUrl)
        binding.postVideo.visibility = View.VISIBLE
        // A blank URL shows the empty view and loads nothing; a URL equal to the current one
        // returns early so like toggles don't restart the video.
        if (url.isNullOrBlank() || url == currentVideoUrl) {
            currentVideoUrl = if (url.isNullOrBlank()) null else url
            return
        }
        currentVideoUrl = url
        binding.postVideo.setVideoURI(Uri.parse(url))
        // One controller is created on first use, anchored to the video view, and reused for later
        // videos.
        val controller = videoController ?: MediaController(this).also {
            it.setAnchorView(binding.postVideo)
            videoController = it
        }
        binding.postVideo.setMediaController(controller)
        // Once prepared, the video loops and starts by itself.
        binding.postVideo.setOnPreparedListener { mp ->
            mp.isLooping = true
            binding.postVideo.start()
        }
    }

    private fun openProfile(post: FeedItem) {
        startActivity(
            Intent(this, ProfileActivity::class.java).apply {
                putExtra("slug", post.model.slug)
            },
        )
    }

    companion object {
        /**
         * Required by the view model factory above.
         */
        const val EXTRA_POST_ID = "post_id"
        /** Result extra: the post as last shown, as JSON. */
        const val EXTRA_POST = "post"
    }
}
