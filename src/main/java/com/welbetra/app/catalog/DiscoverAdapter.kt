package com.welbetra.app.catalog

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.billing.BilledRate
import com.welbetra.app.databinding.ItemDiscoverModelBinding
import com.welbetra.app.net.PublicModel
import com.welbetra.app.ui.PrivMotion
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Renders the discovery grid with a [ListAdapter] + [DiffUtil].
 *
 * Photos are loaded through [CatalogImageLoader]; every card is valid without one. The holder keeps
 * a single in-flight load and cancels it on rebind/recycle so a slow fetch can never paint a stale
 * photo into a recycled card.
 *
 * Items are keyed by their id, not by display name.
 */
internal class DiscoverAdapter(
    private val scope: LifecycleCoroutineScope,
    private val imageLoader: CatalogImageLoader,
    private val onClick: (PublicModel) -> Unit,
    /** Called when the card's favorite toggle is tapped. */
    private val onFavoriteTap: (PublicModel) -> Unit = {},
    /** Whether this model is in the user's favorites - drives the toggle's icon and tint. */
    private val isFavorited: (PublicModel) -> Boolean = { false }
) : ListAdapter<PublicModel, DiscoverAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView attaches the item view itself.
        val binding = ItemDiscoverModelBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Cancel first so no load or pulse outlives this card's binding.
        holder.cancel()
        // Stop any running view animation and restore the resting transform, otherwise a reused
        // holder could show this card's mid-animation alpha/translation for another model.
        holder.itemView.animate().cancel()
        holder.itemView.alpha = 1f
        holder.itemView.translationY = 0f
        super.onViewRecycled(holder)
    }

    inner class ViewHolder(private val binding: ItemDiscoverModelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * At most one photo load per holder; each bind or recycle cancels the previous one.
         */
        private var imageJob: Job? = null

        /** The live dot's pulse, so a recycled card never keeps it running. */
        private var pulseAnimator: ValueAnimator? = null

        fun bind(model: PublicModel) {
            val context = binding.root.context

            binding.modelName.text = model.displayName
            binding.modelAge.text = model.age?.toString() ?: ""
            binding.modelAge.visibility = if (model.age != null) View.VISIBLE else View.GONE
            binding.modelFlag.text = model.flag ?: ""
            binding.modelFlag.visibility =
                if (!model.flag.isNullOrBlank()) View.VISIBLE else View.GONE
            binding.modelRate.text = rateLabel(context, model)

            // Exactly one badge shows: live wins over online, and away only when neither applies.
            val live = model.isLive
            val online = !live && model.appearsOnline
            val away = !live && !model.appearsOnline

            binding.badgeLive.visibility = if (live) View.VISIBLE else View.GONE
            binding.badgeOnline.visibility = if (online) View.VISIBLE else View.GONE
            binding.badgeAway.visibility = if (away) View.VISIBLE else View.GONE
            // Only a live model's dot pulses; stop any pulse left over from a previous bind.
            pulseAnimator?.cancel()
            // Keep the animator so a rebind or recycle can stop the pulse.
            pulseAnimator = if (live) PrivMotion.startLiveDotPulse(binding.liveDot) else null

            // Listeners capture this bind's model and are replaced on every bind, so a reused card
            // reports its current model.
            binding.root.setOnClickListener { onClick(model) }

            // The icon is set only here, so a tap shows its new state only once the item is
            // rebound.
            val favorited = isFavorited(model)
            binding.cardFavoriteToggle.setImageResource(
                if (favorited) R.drawable.ic_heart_filled else R.drawable.ic_heart_outline
            )
            // Accent tint when favorited, white otherwise.
            binding.cardFavoriteToggle.imageTintList = ContextCompat.getColorStateList(
                context, if (favorited) R.color.priv_accent else android.R.color.white
            )
            binding.cardFavoriteToggle.setOnClickListener { onFavoriteTap(model) }

            // Reset before the async image lands so a recycled card never flashes the previous
            // model's photo.
            imageJob?.cancel()
            imageJob = null
            binding.modelPhoto.setImageDrawable(null)

            val photoUrl = model.photoUrl
            if (!photoUrl.isNullOrBlank()) {
                // Tag this bind's URL before launching so the loaded bitmap can be matched against
                // it.
                binding.modelPhoto.tag = photoUrl
                // Launched in the lifecycle scope, so the load is cancelled with the lifecycle and
                // the bitmap is set on the main thread.
                imageJob = scope.launch {
                    val bitmap = imageLoader.load(photoUrl)
                    // Re-check the tag: the view may have been rebound (and its photo URL changed)
                    // while the bytes were in flight.
                    if (bitmap != null && binding.modelPhoto.tag == photoUrl) {
                        binding.modelPhoto.setImageBitmap(bitmap)
                    }
                }
            } else {
                // Clearing the tag makes any earlier load's tag check fail.
                binding.modelPhoto.tag = null
            }
        }

        fun cancel() {
            imageJob?.cancel()
            imageJob = null
            pulseAnimator?.cancel()
            pulseAnimator = null
        }
    }

    companion object {

        private val DIFF = object : DiffUtil.ItemCallback<PublicModel>() {
            // Same id means the same card, so it is updated in place rather than removed and
            // re-added.
            override fun areItemsTheSame(oldItem: PublicModel, newItem: PublicModel) =
                oldItem.id == newItem.id

            // Favorite state lives outside the item, so changing it alone does not make contents
            // differ.
            override fun areContentsTheSame(oldItem: PublicModel, newItem: PublicModel) =
                oldItem == newItem
        }

        /** The catalog's coin-rate label for a card, built from [BilledRate.coinsPerMin]. */
        internal fun rateLabel(context: Context, model: PublicModel): String =
            context.getString(R.string.discover_rate_per_min, BilledRate.coinsPerMin(model.rate))
    }
}
