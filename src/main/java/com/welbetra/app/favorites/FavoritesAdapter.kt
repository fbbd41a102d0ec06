/*
 * Displays followed models in a RecyclerView, diffing list updates by id and by full equality.
 * Each row shows the name, an optional flag, exactly one of three status badges, a pulsing dot
 * while live, and a photo loaded in the given lifecycle coroutine scope. Binding restarts the
 * photo load and the pulse for the new model, and recycling cancels both and resets the row's
 * alpha and vertical offset. Row and unfollow clicks pass the bound model to the two callbacks.
 */
package com.welbetra.app.favorites

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.databinding.ItemFavoriteModelBinding
import com.welbetra.app.net.FollowedModel
import com.welbetra.app.ui.PrivMotion
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavoritesAdapter(
    private val scope: LifecycleCoroutineScope,
    private val imageLoader: CatalogImageLoader,
    private val onClick: (FollowedModel) -> Unit,
    private val onUnfollow: (FollowedModel) -> Unit,
) : ListAdapter<FollowedModel, FavoritesAdapter.ViewHolder>(DIFF) {

    companion object {
        /**
         * Items match by id, so a model whose other fields change is rebound in place, and full
         * equality decides whether that rebind happens.
         */
        private val DIFF = object : DiffUtil.ItemCallback<FollowedModel>() {
            override fun areItemsTheSame(oldItem: FollowedModel, newItem: FollowedModel) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: FollowedModel, newItem: FollowedModel) = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(ItemFavoriteModelBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.cancel()
        // Cancels any view property animation and restores full opacity and zero offset, so a
        // reused row is not left faded or shifted.
        holder.itemView.animate().cancel()
        holder.itemView.alpha = 1f
        holder.itemView.translationY = 0f
        super.onViewRecycled(holder)
    }

    inner class ViewHolder(val binding: ItemFavoriteModelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var imageJob: Job? = null
        private var pulseAnimator: ValueAnimator? = null

        fun bind(model: FollowedModel) {
            binding.modelName.text = model.displayName
            binding.modelFlag.text = model.flag.orEmpty()
            binding.modelFlag.visibility = if (model.flag.isNullOrBlank()) View.GONE else View.VISIBLE

            val live = model.isLive
            // Live takes precedence, so a model that is both live and appearing online shows only
            // the live badge, and exactly one badge is visible.
            val online = !model.isLive && model.appearsOnline
            binding.badgeLive.visibility = if (live) View.VISIBLE else View.GONE
            binding.badgeOnline.visibility = if (online) View.VISIBLE else View.GONE
            binding.badgeAway.visibility = if (!live && !online) View.VISIBLE else View.GONE

            // Stops the previous model's pulse, so a holder rebound from a live model to a
            // non-live one stops pulsing.
            pulseAnimator?.cancel()
            if (live) {
                pulseAnimator = PrivMotion.startLiveDotPulse(binding.liveDot)
            }

            binding.root.setOnClickListener { onClick(model) }
            binding.unfollowButton.setOnClickListener { onUnfollow(model) }

            // Only the image load is restarted here; the pulse started above must keep running.
            imageJob?.cancel()
            imageJob = null
            // Cleared first so the previous model's photo is not shown while loading or when there
            // is no url.
            binding.modelPhoto.setImageDrawable(null)
            val url = model.photoUrl
            if (url.isNullOrBlank()) {
                binding.modelPhoto.tag = null
            } else {
                // The tag records which url this view expects, and the coroutine compares it
                // before applying its bitmap.
                binding.modelPhoto.tag = url
                imageJob = scope.launch {
                    val bitmap = imageLoader.load(url)
                    // The holder may have been rebound to another model while loading.
                    if (bitmap != null && binding.modelPhoto.tag == url) {
                        binding.modelPhoto.setImageBitmap(bitmap)
                    }
                }
            }
        }

        fun cancel() {
            imageJob?.cancel()
            imageJob = null
            pulseAnimator?.cancel()
            pulseAnimator = null
        }
    }
}
