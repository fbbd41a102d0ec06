/*
 * Shows a chat conversation in a RecyclerView from a list of ChatRow values, each either a server
 * message or a pending outgoing send. getItemViewType picks one of three view types from the row
 * kind and sender role, onCreateViewHolder inflates the user layout for both user types and the
 * model layout otherwise, and onBindViewHolder passes each row to its holder's bind method. Each
 * holder keeps at most one image-loading Job in the shared lifecycle scope. Rebinding and
 * recycling cancel that job, and a URL stored in the view's tag stops a late result from landing
 * on the wrong row.
 */
package com.welbetra.app.chat

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.welbetra.app.R
import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.databinding.ItemMessageModelBinding
import com.welbetra.app.databinding.ItemMessageUserBinding
import com.welbetra.app.net.ChatMessageDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * RecyclerView adapter for the conversation feed. Handles three row types:
 *  - server-confirmed **model** rows,
 *  - server-confirmed **user** rows,
 *  - **outgoing** pending user rows, with a status line and
 *    tap-to-retry on failure.
 *
 * Media of server rows is loaded through [CatalogImageLoader]; tapping
 * it calls [onMediaClick]. Pending outgoing rows with a local preview
 * URI skip the loader and bind the URI directly.
 */
class MessagesAdapter(
    private val scope: LifecycleCoroutineScope,
    private val imageLoader: CatalogImageLoader,
    private val onMediaClick: (ChatMessageDto) -> Unit,
    private val onRetryFailed: (PendingOutgoing) -> Unit = {},
) : ListAdapter<ChatRow, RecyclerView.ViewHolder>(DIFF) {

    // A server row whose senderRole equals "user" in any case, such as "User" or "USER", is a user
    // row. Any other role, including an unexpected one, falls to the model type. Outgoing rows
    // always get the pending type.
    override fun getItemViewType(position: Int): Int = when (val item = getItem(position)) {
        is ChatRow.Server -> if (item.message.senderRole.equals("user", ignoreCase = true)) {
            VIEW_TYPE_USER
        } else {
            VIEW_TYPE_MODEL
        }
        is ChatRow.Outgoing -> VIEW_TYPE_USER_PENDING
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // User and pending rows share one layout and holder class, so a recycled holder can
            // move between server and outgoing rows. For this reason each bind method sets alpha,
            // status visibility and body text itself rather than trusting what an earlier row left
            // behind.
            VIEW_TYPE_USER, VIEW_TYPE_USER_PENDING -> UserViewHolder(
                ItemMessageUserBinding.inflate(inflater, parent, false),
            )
            else -> ModelViewHolder(ItemMessageModelBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ChatRow.Server -> {
                // The holder class follows from the view type, so a server row with the user role
                // reaches UserViewHolder and every other role reaches ModelViewHolder.
                when (holder) {
                    is UserViewHolder -> holder.bindServer(item.message)
                    is ModelViewHolder -> holder.bind(item.message)
                }
            }
            is ChatRow.Outgoing -> {
                // Outgoing rows always have the pending view type, which creates a UserViewHolder.
                if (holder is UserViewHolder) holder.bindOutgoing(item.pending)
            }
        }
    }

    // Cancelling here stops an image load from finishing into a view that sits in the pool or
    // already shows another row.
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is UserViewHolder -> holder.cancel()
            is ModelViewHolder -> holder.cancel()
        }
        super.onViewRecycled(holder)
    }

    inner class ModelViewHolder(private val binding: ItemMessageModelBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Job of the image load for the row currently bound; each new bind replaces it.
         */
        private var imageJob: Job? = null

        fun bind(row: ChatMessageDto) {
            // The translated text is used when present. A null or blank result hides the text
            // view, leaving only media in the bubble.
            val body = row.translatedBody ?: row.body
            if (body.isNullOrBlank()) {
                binding.messageBody.visibility = View.GONE
            } else {
                binding.messageBody.visibility = View.VISIBLE
                binding.messageBody.text = body
            }
            binding.messageMeta.text = RelativeTime.timeOfDay(row.createdAt)
            bindMedia(row, binding.messageMediaImage)
        }

        private fun bindMedia(row: ChatMessageDto, imageView: ShapeableImageView) {
            // Cancelling first stops the previous row's load from overwriting this one. Clearing
            // the drawable removes the old image while the new one loads.
            cancel()
            imageView.setImageDrawable(null)
            val media = row.media
            // With no media, the view is hidden and its listener dropped, so a recycled view
            // cannot open another row's media.
            if (media == null) {
                imageView.visibility = View.GONE
                imageView.setOnClickListener(null)
                return
            }
            imageView.visibility = View.VISIBLE
            // The tag records which URL this view now expects. The coroutine checks it after the
            // load to detect rebinding.
            imageView.tag = media.url
            // A null bitmap from the loader leaves the view blank and visible.
            imageJob = scope.launch {
                val bitmap = imageLoader.load(media.url)
                // The view may have been rebound to another row while loading.
                if (bitmap != null && imageView.tag == media.url) {
                    imageView.setImageBitmap(bitmap)
                }
            }
            // The listener captures this row, so a tap reports the message that was bound, not
            // whatever the position holds later.
            imageView.setOnClickListener { onMediaClick(row) }
        }

        fun cancel() {
            imageJob?.cancel()
            imageJob = null
        }
    }

    inner class UserViewHolder(private val binding: ItemMessageUserBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var imageJob: Job? = null

        fun bindServer(row: ChatMessageDto) {
            // Resets the dimming a sending outgoing row may have applied to this holder.
            binding.root.alpha = 1f
            val body = row.translatedBody ?: row.body
            if (body.isNullOrBlank()) {
                binding.messageBody.visibility = View.GONE
            } else {
                binding.messageBody.visibility = View.VISIBLE
                binding.messageBody.text = body
            }
            // Clears any retry listener a failed outgoing row may have left on the body.
            binding.messageBody.setOnClickListener(null)
            binding.messageMeta.text = RelativeTime.timeOfDay(row.createdAt)
            // Only pending rows show a status line.
            binding.messageStatus.visibility = View.GONE
            bindMediaFromUrl(row, binding.messageMediaImage)
        }

        fun bindOutgoing(pending: PendingOutgoing) {
            val context = binding.root.context
            val isSending = pending.status == PendingOutgoing.Status.Sending
            // A row still sending is drawn at 0.7 alpha. A failed row is drawn at full opacity.
            binding.root.alpha = if (isSending) 0.7f else 1f
            if (pending.body.isBlank()) {
                binding.messageBody.visibility = View.GONE
            } else {
                binding.messageBody.visibility = View.VISIBLE
                binding.messageBody.text = pending.body
            }
            // Pending rows have no server timestamp yet, so the meta line is emptied.
            binding.messageMeta.text = ""
            binding.messageStatus.visibility = View.VISIBLE
            // Sending is checked first. Any row not sending shows a failure text, and the
            // insufficient-balance and not-allowed cases get their own wording.
            binding.messageStatus.text = when {
                isSending -> context.getString(R.string.conversation_message_status_sending)
                pending.failureReason == PendingOutgoing.FailureReason.InsufficientBalance -> {
                    context.getString(R.string.conversation_message_status_failed_insufficient)
                }
                pending.failureReason == PendingOutgoing.FailureReason.NotAllowed ->
                    context.getString(R.string.conversation_send_not_allowed)
                else -> context.getString(R.string.conversation_message_status_failed)
            }
            // Retry is offered only on failed rows that a retry can send. It is attached to both the
            // body and the root, so a tap anywhere on the bubble retries.
            if (pending.status == PendingOutgoing.Status.Failed && pending.failureReason != PendingOutgoing.FailureReason.NotAllowed) {
                // The listener captures the pending value from this bind, so a retry reports the
                // row as it was when bound.
                val retry = View.OnClickListener { onRetryFailed(pending) }
                binding.messageBody.setOnClickListener(retry)
                binding.root.setOnClickListener(retry)
            } else {
                binding.messageBody.setOnClickListener(null)
                binding.root.setOnClickListener(null)
            }
            // The preview comes from a local URI string rather than the network loader.
            bindMediaFromUri(pending.mediaPreviewUri, binding.messageMediaImage)
        }

        private fun bindMediaFromUrl(row: ChatMessageDto, imageView: ShapeableImageView) {
            cancel()
            imageView.setImageDrawable(null)
            val media = row.media
            if (media == null) {
                imageView.visibility = View.GONE
                imageView.setOnClickListener(null)
                return
            }
            imageView.visibility = View.VISIBLE
            imageView.tag = media.url
            imageJob = scope.launch {
                val bitmap = imageLoader.load(media.url)
                // The view may have been rebound to another row while loading.
                if (bitmap != null && imageView.tag == media.url) {
                    imageView.setImageBitmap(bitmap)
                }
            }
            imageView.setOnClickListener { onMediaClick(row) }
        }

        private fun bindMediaFromUri(uriString: String?, imageView: ShapeableImageView) {
            // Cancels any loader job left from an earlier server-row binding of this holder.
            cancel()
            imageView.setImageDrawable(null)
            if (uriString.isNullOrBlank()) {
                imageView.visibility = View.GONE
                imageView.setOnClickListener(null)
                return
            }
            imageView.visibility = View.VISIBLE
            // Replacing the tag with the URI string makes a late URL load from the previous
            // binding fail its tag check.
            imageView.tag = uriString
            // If Uri.parse throws, binding stops here and the view stays visible with no image.
            val uri = runCatching { Uri.parse(uriString) }.getOrNull() ?: return
            imageView.setImageURI(uri)
            // Local previews are not clickable, unlike server media.
            imageView.setOnClickListener(null)
        }

        fun cancel() {
            imageJob?.cancel()
            imageJob = null
        }
    }

    companion object {
        /**
         * Arbitrary distinct values that the adapter only compares with each other.
         */
        private const val VIEW_TYPE_USER = 1
        private const val VIEW_TYPE_MODEL = 2
        private const val VIEW_TYPE_USER_PENDING = 3

        private val DIFF = object : DiffUtil.ItemCallback<ChatRow>() {
            // Identity uses rowKey, so a row that keeps its key while its status or content
            // changes is updated in place rather than removed and inserted.
            override fun areItemsTheSame(oldItem: ChatRow, newItem: ChatRow): Boolean =
                oldItem.rowKey == newItem.rowKey

            // Compares whole rows with ChatRow's equals, and any difference triggers a rebind of
            // that position.
            override fun areContentsTheSame(oldItem: ChatRow, newItem: ChatRow): Boolean =
                oldItem == newItem
        }
    }
}
