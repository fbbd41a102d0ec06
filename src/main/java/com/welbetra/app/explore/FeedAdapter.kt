/*
 * Shows feed posts in a RecyclerView. ListAdapter diffs each submitted list with DIFF, and
 * onBindViewHolder passes each FeedItem to ViewHolder.bind. bind fills the text, wires the click
 * callbacks, and launches coroutines on the lifecycle scope to fetch the avatar and post image
 * through CatalogImageLoader. Each image view's tag holds the URL it currently expects, so a late
 * result for a recycled row is dropped, and onViewRecycled cancels pending loads. Tapping like
 * only calls onLike; the heart changes only when a later bind delivers an item with a different
 * likedByMe.
 */
package com.welbetra.app.explore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.chat.RelativeTime
import com.welbetra.app.databinding.ItemFeedPostBinding
import com.welbetra.app.net.FeedItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Flat feed adapter. Each row is a card with the post's image, the
 * model's avatar + display name, a like button and like count, and a caption
 * line. Captionless posts hide the caption row.
 */
class FeedAdapter(
    private val scope: LifecycleCoroutineScope,
    val imageLoader: CatalogImageLoader,
    private val onCardClick: (FeedItem) -> Unit,
    private val onAvatarClick: (FeedItem) -> Unit,
    private val onLike: (FeedItem) -> Unit,
) : ListAdapter<FeedItem, FeedAdapter.ViewHolder>(DIFF) {

    inner class ViewHolder(val binding: ItemFeedPostBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Jobs for the image loads this holder started, kept so a rebind or recycle can cancel
         * them.
         */
        private var avatarJob: Job? = null
        private var photoJob: Job? = null

        fun bind(item: FeedItem) {
            val context = binding.root.context
            // A null flag becomes empty, so a missing or blank flag falls through to the plain
            // display name.
            val flag = item.model.flag.orEmpty()
            binding.modelName.text = if (flag.isNotBlank()) {
                context.getString(R.string.posts_card_name_with_flag, item.model.displayName, flag)
            } else {
                item.model.displayName
            }
            binding.modelMeta.text = RelativeTime.shortAgo(item.createdAt)
            binding.caption.text = item.caption.orEmpty()
            // Null, empty or whitespace-only captions all hide the caption row.
            binding.caption.visibility = if (item.caption.isNullOrBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            binding.likeCount.text = context.getString(R.string.posts_like_count_format, item.likeCount)
            binding.likeButton.setImageResource(
                if (item.likedByMe) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline,
            )
            // Each listener captures the item bound now, and a rebind replaces it, so clicks
            // report the row's current post.
            binding.likeButton.setOnClickListener { onLike(item) }
            binding.modelAvatar.setOnClickListener { onAvatarClick(item) }
            binding.modelName.setOnClickListener { onAvatarClick(item) }
            binding.postImage.setOnClickListener { onCardClick(item) }
            binding.root.setOnClickListener { onCardClick(item) }

            // Load the avatar — tag it so a recycled row never shows the
            // wrong person's face.
            avatarJob?.cancel()
            avatarJob = null
            // Clearing first stops the previous row's face from showing while the new one loads or
            // when this post has no avatar.
            binding.modelAvatar.setImageDrawable(null)
            val avatarUrl = item.model.photoUrl
            if (!avatarUrl.isNullOrBlank()) {
                binding.modelAvatar.tag = avatarUrl
                avatarJob = scope.launch {
                    val bmp = imageLoader.load(avatarUrl)
                    // The tag check drops a bitmap that arrives after the row was rebound to
                    // another URL. A null bitmap leaves the view blank.
                    if (bmp != null && binding.modelAvatar.tag == avatarUrl) {
                        binding.modelAvatar.setImageBitmap(bmp)
                    }
                }
            } else {
                // With no avatar, a cleared tag makes any still-running load from an earlier bind
                // fail its check.
                binding.modelAvatar.tag = null
            }

            // Load the post image, tagged the same way as the avatar.
            photoJob?.cancel()
            photoJob = null
            binding.postImage.setImageDrawable(null)
            binding.postImage.tag = item.imageUrl
            photoJob = scope.launch {
                val bmp = imageLoader.load(item.imageUrl)
                if (bmp != null && binding.postImage.tag == item.imageUrl) {
                    binding.postImage.setImageBitmap(bmp)
                }
            }
        }

        fun cancel() {
            avatarJob?.cancel()
            avatarJob = null
            photoJob?.cancel()
            photoJob = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemFeedPostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.cancel()
        // Loads are cancelled before handing the holder back to the pool; the next bind clears the
        // images and resets the tags.
        super.onViewRecycled(holder)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FeedItem>() {
            // Matching by id makes an edited post, such as a new like count, a change to the same
            // row rather than a removal plus an insert.
            override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean =
                oldItem.id == newItem.id

            // Uses FeedItem's equals, so any changed field triggers a rebind.
            override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem): Boolean =
                oldItem == newItem
        }
    }
}
