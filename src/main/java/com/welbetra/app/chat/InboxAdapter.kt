/*
 * Binds conversation rows through a ListAdapter. Its diff treats rows with the same conversationId
 * as the same item and compares their contents by data-class equality, so only changed rows
 * rebind. Each holder loads its avatar in a coroutine on the given scope, and that job is
 * cancelled on rebind and on recycle. The avatar view's tag records which URL a load was started
 * for, so a late bitmap lands only on a row that still wants it.
 */
package com.welbetra.app.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.databinding.ItemInboxConversationBinding
import com.welbetra.app.net.ConversationListItemDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Inbox rows: the model's photo (or her initial until a photo shows), name, online dot, last
 * message preview, its time ([RelativeTime.shortAgo]) and the unread count. Tapping a row calls
 * [onClick].
 */
class InboxAdapter(
    private val scope: LifecycleCoroutineScope,
    private val imageLoader: CatalogImageLoader,
    private val onClick: (ConversationListItemDto) -> Unit,
) : ListAdapter<ConversationListItemDto, InboxAdapter.ViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemInboxConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * A holder going back to the pool stops its photo load, so the bitmap is not fetched for a row
     * that is no longer shown.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.cancel()
        super.onViewRecycled(holder)
    }

    inner class ViewHolder(private val binding: ItemInboxConversationBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The avatar load currently running for this holder, or null when none is running.
         */
        private var imageJob: Job? = null

        fun bind(item: ConversationListItemDto) {
            // A blank display name falls back to the slug, and that fallback also supplies the
            // avatar initial.
            val name = item.modelDisplayName.ifBlank { item.modelSlug }
            binding.inboxName.text = name
            // A translated preview wins over the original, as in the conversation.
            binding.inboxPreview.text = item.translatedLastMessagePreview ?: item.lastMessagePreview
            binding.inboxTime.text = RelativeTime.shortAgo(item.lastMessageAt)
            // A null online flag counts as offline.
            binding.inboxOnlineDot.visibility = if (item.modelAppearsOnline == true) View.VISIBLE else View.GONE
            // A zero count, or any count below it, hides the badge.
            if (item.unreadCount > 0) {
                binding.inboxUnreadBadge.visibility = View.VISIBLE
                binding.inboxUnreadBadge.text = item.unreadCount.toString()
            } else {
                binding.inboxUnreadBadge.visibility = View.GONE
            }
            // The listener captures this item, and each rebind replaces it.
            binding.root.setOnClickListener { onClick(item) }
            bindAvatar(item.modelPhotoUrl, name)
        }

        private fun bindAvatar(url: String?, name: String) {
            // The previous load is cancelled and the old bitmap cleared, so a reused holder never
            // shows the previous row's photo.
            cancel()
            binding.inboxAvatar.setImageDrawable(null)
            // The initial shows until a photo arrives, and stays when there is none.
            binding.inboxAvatarInitial.text = name.firstOrNull()?.uppercase().orEmpty()
            binding.inboxAvatarInitial.visibility = View.VISIBLE
            // The tag is set before the load starts, so the check after loading compares it with
            // the URL this bind asked for.
            binding.inboxAvatar.tag = url
            if (url.isNullOrBlank()) return
            // A null bitmap leaves the initial in place.
            imageJob = scope.launch {
                val bitmap = imageLoader.load(url)
                // The holder may have been rebound to another row while loading.
                if (bitmap != null && binding.inboxAvatar.tag == url) {
                    binding.inboxAvatar.setImageBitmap(bitmap)
                    binding.inboxAvatarInitial.visibility = View.GONE
                }
            }
        }

        fun cancel() {
            imageJob?.cancel()
            imageJob = null
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ConversationListItemDto>() {
            // Same item means the same conversation id. Same contents means every field of the
            // data class is equal.
            override fun areItemsTheSame(oldItem: ConversationListItemDto, newItem: ConversationListItemDto) =
                oldItem.conversationId == newItem.conversationId

            override fun areContentsTheSame(oldItem: ConversationListItemDto, newItem: ConversationListItemDto) =
                oldItem == newItem
        }
    }
}
