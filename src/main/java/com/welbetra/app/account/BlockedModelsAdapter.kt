/*
 * Lists blocked accounts in a RecyclerView, diffing rows by modelId so that submitting a new list
 * rebinds only the rows that changed. Each bind fills in the texts, then either shows a disabled
 * label for model-initiated blocks or wires the button to onUnblock with that row. The avatar
 * loads in a coroutine in the caller's holderScope. Each holder keeps at most one such job and
 * cancels it on rebind and on recycling.
 */
package com.welbetra.app.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.catalog.CatalogImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Adapter de la liste des comptes bloqués. Une rangée = un avatar (chargé via
 * [CatalogImageLoader]), un nom, un sous-titre (slug ou repli sur l'id) et un bouton
 * texte "Débloquer".
 */
class BlockedModelsAdapter(
    private val onUnblock: (BlockedRow) -> Unit,
    private val holderScope: CoroutineScope,
    private val imageLoader: CatalogImageLoader
) : ListAdapter<BlockedRow, BlockedModelsAdapter.Holder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_blocked_row, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: Holder) {
        // Stop any avatar load still running before the holder returns to the pool.
        holder.recycle()
        super.onViewRecycled(holder)
    }

    /**
     * Looks up its four views once at creation; bindJob is the avatar load currently running for
     * this holder, or null.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.blockedRowAvatar)
        private val name: TextView = itemView.findViewById(R.id.blockedRowName)
        private val subtitle: TextView = itemView.findViewById(R.id.blockedRowSubtitle)
        private val unblock: TextView = itemView.findViewById(R.id.blockedRowUnblock)
        private var bindJob: Job? = null

        fun bind(row: BlockedRow) {
            name.text = row.displayName
            // Blocage initié par le modèle : libellé explicatif, et bouton Débloquer
            // remplacé par une étiquette grisée non interactive.
            if (row.isModelInitiated) {
                subtitle.text = itemView.context.getString(R.string.blocked_row_locked_explanation)
                unblock.text = itemView.context.getString(R.string.blocked_row_locked_label)
                unblock.isEnabled = false
                unblock.alpha = 0.45f
                itemView.setOnClickListener(null)
            } else {
                // Without a slug, the subtitle falls back to the first 8 characters of modelId: a
                // 12-character id shows only its first 8, while a shorter id shows in full.
                subtitle.text = row.slug ?: row.modelId.take(8)
                unblock.text = itemView.context.getString(R.string.blocked_unblock_button)
                unblock.isEnabled = true
                unblock.alpha = 1.0f
                unblock.setOnClickListener { onUnblock(row) }
            }

            // Cancel the previous row's avatar load and clear the image before starting a new one,
            // so a reused holder does not keep showing the old avatar.
            recycle()
            avatar.setImageDrawable(null)
            val photoUrl = row.photoUrl
            if (!photoUrl.isNullOrBlank()) {
                bindJob = holderScope.launch {
                    val bitmap = imageLoader.load(photoUrl) ?: return@launch
                    // Skip the update once the holder has no adapter position, for example after
                    // its row was removed; a null bitmap has already ended the coroutine and left
                    // the avatar blank.
                    if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@launch
                    avatar.setImageBitmap(bitmap)
                }
            }
        }

        fun recycle() {
            bindJob?.cancel()
            bindJob = null
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<BlockedRow>() {
            // Rows count as the same item when their modelIds match; content changes are then
            // found by comparing the whole rows with ==.
            override fun areItemsTheSame(oldItem: BlockedRow, newItem: BlockedRow): Boolean =
                oldItem.modelId == newItem.modelId

            override fun areContentsTheSame(oldItem: BlockedRow, newItem: BlockedRow): Boolean =
                oldItem == newItem
        }
    }
}
