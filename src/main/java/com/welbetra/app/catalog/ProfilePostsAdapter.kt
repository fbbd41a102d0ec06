/*
 * Shows a profile's posts as a thumbnail grid, loading each image in the given lifecycle scope and
 * badging videos. Each holder keeps its load job, which the adapter cancels when the view is
 * recycled, while the tag check in bind drops a late result meant for an earlier item.
 */
package com.welbetra.app.catalog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.databinding.ItemProfilePostThumbBinding
import com.welbetra.app.net.FeedItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The thumbnail grid on a model profile. Each cell is the post image with a
 * play badge over videos. `submitList` diffs by id.
 */
class ProfilePostsAdapter(
    private val scope: LifecycleCoroutineScope,
    internal val imageLoader: CatalogImageLoader,
    private val onClick: (FeedItem) -> Unit,
) : ListAdapter<FeedItem, ProfilePostsAdapter.ViewHolder>(DIFF) {

    inner class ViewHolder(internal val binding: ItemProfilePostThumbBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds the latest load launched by bind so cancel can stop it.
         */
        private var imageJob: Job? = null

        fun bind(item: FeedItem) {
            binding.root.setOnClickListener { onClick(item) }
            // Clearing first keeps the previous item's bitmap off screen while the new one loads.
            binding.profilePostThumb.setImageDrawable(null)
            val thumbUrl = item.imageUrl
            // The tag records which URL this cell currently expects.
            binding.profilePostThumb.tag = thumbUrl
            imageJob = scope.launch {
                val bitmap = imageLoader.load(thumbUrl)
                // The tag guards against a recycled holder showing a stale image.
                if (bitmap != null && binding.profilePostThumb.tag == thumbUrl) {
                    binding.profilePostThumb.setImageBitmap(bitmap)
                }
            }
            binding.profilePostVideoBadge.visibility =
                if (item.isVideo) View.VISIBLE else View.GONE
        }

        fun cancel() {
            imageJob?.cancel()
            imageJob = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        ItemProfilePostThumbBinding.inflate(
            LayoutInflater.from(parent.context), parent, false,
        ),
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Stops the in-flight load so a recycled cell stops waiting on an item it no longer shows.
        holder.cancel()
        super.onViewRecycled(holder)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<FeedItem>() {
            // Matching ids tell DiffUtil it is the same post, so the cell is kept and full
            // equality decides whether it rebinds.
            override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem) = oldItem == newItem
        }
    }
}
