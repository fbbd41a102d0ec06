/*
 * Shows live streams in a RecyclerView through a ListAdapter whose diff callback matches rows by
 * streamId and redraws them when the items are no longer equal. Each bind fills the text fields,
 * restarts the live-dot pulse and, when a photo URL exists, launches an image load in the
 * lifecycle scope. The photo view's tag holds the URL the holder currently expects, and a finished
 * load is shown only if the tag still matches. Recycling cancels the load and the pulse and resets
 * the row view's animation state.
 */
package com.welbetra.app.streams

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.countries.Countries
import com.welbetra.app.databinding.ItemLiveStreamBinding
import com.welbetra.app.net.LiveStreamItem
import com.welbetra.app.ui.PrivMotion

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveAdapter(
    private val scope: LifecycleCoroutineScope,
    private val imageLoader: CatalogImageLoader,
    private val onClick: (LiveStreamItem) -> Unit,
) : ListAdapter<LiveStreamItem, LiveAdapter.ViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<LiveStreamItem>() {
            override fun areItemsTheSame(oldItem: LiveStreamItem, newItem: LiveStreamItem): Boolean =
                oldItem.streamId == newItem.streamId
            override fun areContentsTheSame(oldItem: LiveStreamItem, newItem: LiveStreamItem): Boolean =
                oldItem == newItem
        }
    }

    inner class ViewHolder(val binding: ItemLiveStreamBinding) : RecyclerView.ViewHolder(binding.root) {
        private var imageJob: Job? = null
        private var pulseAnimator: ValueAnimator? = null

        fun bind(item: LiveStreamItem) {
            val ctx = binding.root.context
            val model = item.model
            binding.streamName.text = model.displayName
            val flagEmoji = model.flag ?: ""
            val countryName = (model.country ?: "").ifBlank { Countries.nameFor(model.country ?: "").orEmpty() }
            // Blank parts are dropped before joining, so a flag "F" with country "Chile" gives "F
            // Chile", a missing flag gives "Chile", and both blank give an empty label.
            binding.streamRegion.text = listOf(flagEmoji, countryName).filter { it.isNotBlank() }.joinToString(" ")
            val tagline = model.tagline ?: ""
            if (tagline.isBlank()) {
                binding.streamTagline.visibility = View.GONE
            } else {
                binding.streamTagline.visibility = View.VISIBLE
                binding.streamTagline.text = tagline
            }
            binding.streamStartedAt.text = StartedAgo.format(ctx, item.startedAt)
            binding.root.setOnClickListener { onClick(item) }
            // Holders are rebound many times, so the previous pulse is cancelled before a new one
            // starts, leaving only one animator per dot.
            pulseAnimator?.cancel()
            pulseAnimator = PrivMotion.startLiveDotPulse(binding.streamLiveDot)
            // The old load is cancelled and the image cleared so that the previous row's photo
            // does not stay visible while the new one loads.
            imageJob?.cancel()
            imageJob = null
            binding.streamPhoto.setImageDrawable(null)
            val url = model.photoUrl
            if (!url.isNullOrBlank()) {
                // The tag is set before launching, so the check inside the coroutine compares
                // against this bind's URL.
                binding.streamPhoto.tag = url
                imageJob = scope.launch {
                    val bmp = imageLoader.load(url)
                    // Ignore results for a holder that has since been rebound to another photo.
                    if (bmp != null && binding.streamPhoto.tag == url) {
                        binding.streamPhoto.setImageBitmap(bmp)
                    }
                }
            } else {
                // Clearing the tag makes any result still arriving from an earlier load fail the
                // URL check.
                binding.streamPhoto.tag = null
            }
        }

        /**
         * Called from onViewRecycled; stops work that would otherwise keep running for a row that
         * is no longer shown.
         */
        fun cancel() {
            imageJob?.cancel()
            imageJob = null
            pulseAnimator?.cancel()
            pulseAnimator = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemLiveStreamBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    /**
     * Cancelling any running view animation and restoring alpha and translation keeps a
     * half-finished animation from carrying over into the next bind.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.cancel()
        holder.itemView.animate().cancel()
        holder.itemView.alpha = 1f
        holder.itemView.translationY = 0f
        super.onViewRecycled(holder)
    }
}
