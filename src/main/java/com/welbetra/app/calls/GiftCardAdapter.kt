package com.welbetra.app.calls

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.databinding.ItemGiftCardBinding
import com.welbetra.app.net.GiftCatalogItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Items and inFlightGiftId are fixed at construction. A different in-flight gift needs a new
 * adapter.
 */
internal class GiftCardAdapter(
    private val items: List<GiftCatalogItem>,
    private val inFlightGiftId: String?,
    private val imageLoader: GiftImageLoader = DefaultGiftImageLoader,
    private val onPick: (String) -> Unit,
) : RecyclerView.Adapter<GiftCardAdapter.GiftHolder>() {

    // The coroutine scope is re-created on attach because we cancel it on
    // detach. A fresh SupervisorJob ensures newly bound holders can keep
    // launching image fetches instead of using a cancelled parent.
    private var scope: CoroutineScope = newScope()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder {
        val binding = ItemGiftCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false,
        )
        return GiftHolder(binding, { scope }, imageLoader)
    }

    override fun onBindViewHolder(holder: GiftHolder, position: Int) {
        holder.bind(items[position], inFlightGiftId == items[position].id, onPick)
    }

    /**
     * Cancel before the holder is reused so a late fetch cannot paint this view.
     */
    override fun onViewRecycled(holder: GiftHolder) {
        holder.cancelImageJob()
        super.onViewRecycled(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A previous detach may have cancelled the scope; rebuild it.
        if (!scope.isActiveSafe()) scope = newScope()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Stops every pending image fetch when the list lets go of the adapter. Attaching again
        // builds a new scope.
        scope.cancel()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getItemCount(): Int = items.size

    private fun newScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * A scope without a Job counts as inactive, so it gets replaced.
     */
    private fun CoroutineScope.isActiveSafe(): Boolean {
        val job = coroutineContext[Job] ?: return false
        return job.isActive
    }

    class GiftHolder(
        private val binding: ItemGiftCardBinding,
        private val scopeProvider: () -> CoroutineScope,
        private val imageLoader: GiftImageLoader,
    ) : RecyclerView.ViewHolder(binding.root) {

        // Track the in-flight fetch so a recycled / rebound card cancels
        // the previous request before issuing a new one — otherwise a
        // fast scroll could leave the image for gift N landing on the
        // view that's now displaying another gift.
        private var imageJob: Job? = null

        fun bind(item: GiftCatalogItem, inFlight: Boolean, onPick: (String) -> Unit) {
            // A blank name falls back to the slug.
            binding.giftCardName.text = item.name.ifBlank { item.slug }
            binding.giftCardCost.text = binding.root.context.getString(
                R.string.gift_picker_cost,
                item.coinCost,
            )
            // Disabling blocks taps, and the listener re-checks inFlight as well. Only the card
            // whose id equals inFlightGiftId is dimmed to half alpha.
            binding.root.isEnabled = !inFlight
            binding.root.alpha = if (inFlight) 0.5f else 1f
            binding.root.setOnClickListener {
                if (!inFlight) onPick(item.id)
            }

            // Cancel and clear before any early return, so a card whose slug gives no URL never
            // keeps the previous gift's image.
            cancelImageJob()
            binding.giftCardImage.setImageDrawable(null)
            val url = GiftAssetUrl.forSlug(item.slug) ?: return
            // The adapter's current scope, so a holder made before a detach still loads after a
            // reattach.
            imageJob = scopeProvider().launch {
                // A null bitmap leaves the image cleared.
                val bitmap = imageLoader.load(url) ?: return@launch
                // The scope runs on the main dispatcher, so the view can
                // be updated directly.
                binding.giftCardImage.setImageBitmap(bitmap)
            }
        }

        fun cancelImageJob() {
            imageJob?.cancel()
            imageJob = null
        }
    }
}
