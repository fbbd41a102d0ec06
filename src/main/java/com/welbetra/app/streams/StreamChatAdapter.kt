package com.welbetra.app.streams

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.databinding.ItemStreamChatGiftBinding
import com.welbetra.app.databinding.ItemStreamChatMessageBinding

/**
 * Chat tape adapter. Each [StreamChatRow] is rendered into a single text item;
 * badges and host emphasis are encoded in spans on the row text.
 *
 * Two view types: text rows ([StreamChatRow.Self], [StreamChatRow.Peer]) and gift
 * rows ([StreamChatRow.GiftEvent]).
 */
class StreamChatAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows = mutableListOf<StreamChatRow>()

    /** Append [row] to the tape and emit one insertion notification. */
    fun append(row: StreamChatRow) {
        rows += row
        // This notifies after the add, so lastIndex is the new row's position.
        notifyItemInserted(rows.lastIndex)
    }

    /**
     * Returns true when the head of [target] equals the current rows in order,
     * i.e. [target] is the same list or extends it at the end. Returns false when
     * the lists diverge or when [target] is shorter than the current rows.
     */
    fun matchesPrefix(target: List<StreamChatRow>): Boolean {
        // A shorter target cannot extend the tape. This check also keeps target[i] in range inside
        // the loop.
        if (target.size < rows.size) return false
        for (i in rows.indices) {
            // Rows are data classes, so two identical messages from the same sender compare equal
            // here.
            if (target[i] != rows[i]) return false
        }
        return true
    }

    /** Replace the entire tape with [next] using a full dataset refresh. */
    fun replaceAll(next: List<StreamChatRow>) {
        rows.clear()
        rows += next
        // A full refresh is used because any existing position may now hold a different row.
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    /**
     * Only GiftEvent rows map to VIEW_TYPE_GIFT. The cast in onBindViewHolder depends on this
     * mapping.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is StreamChatRow.GiftEvent -> VIEW_TYPE_GIFT
        is StreamChatRow.Self, is StreamChatRow.Peer -> VIEW_TYPE_TEXT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_GIFT) {
            GiftHolder(ItemStreamChatGiftBinding.inflate(inflater, parent, false))
        } else {
            TextHolder(ItemStreamChatMessageBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // A GiftHolder is only ever created for VIEW_TYPE_GIFT, so the row at this position is a
        // GiftEvent. If the mapping changes, the cast throws ClassCastException.
        when (holder) {
            is TextHolder -> holder.bind(row)
            is GiftHolder -> holder.bind(row as StreamChatRow.GiftEvent)
        }
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Text row. Composes a single [SpannableStringBuilder] that paints:
     *  - a host badge as a colored pill on host rows,
     *  - the sender label in bold and an accent color,
     *  - the body as plain text.
     */
    internal class TextHolder(
        private val binding: ItemStreamChatMessageBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(row: StreamChatRow) {
            val context = binding.root.context
            val accent = ContextCompat.getColor(context, R.color.priv_accent)
            val accent2 = ContextCompat.getColor(context, R.color.priv_accent2)
            val accentBg = ContextCompat.getColor(context, R.color.priv_accent)
            val onGradient = ContextCompat.getColor(context, R.color.priv_text_on_gradient)
            val accentDeep = ContextCompat.getColor(context, R.color.priv_accent_deep)

            // A new builder on each bind keeps spans from a recycled row out of this one.
            val sb = SpannableStringBuilder()
            when (row) {
                is StreamChatRow.Self -> {
                    val label = context.getString(R.string.call_chat_self_label)
                    sb.append(label)
                    // The exclusive-exclusive bounds keep the bold and color from spreading onto
                    // the space and body appended later.
                    sb.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        label.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    sb.setSpan(
                        ForegroundColorSpan(accent2),
                        0,
                        label.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    sb.append(' ')
                    sb.append(row.body)
                }
                is StreamChatRow.Peer -> {
                    if (row.isHost) {
                        val badge = context.getString(R.string.stream_chat_host_badge)
                        // The span includes the padding spaces on both sides, so the background
                        // pill reaches one space past the badge text. A 4-letter badge gives a
                        // 6-char span.
                        val badgeStart = sb.length
                        sb.append(' ')
                        sb.append(badge)
                        sb.append(' ')
                        val badgeEnd = sb.length
                        sb.setSpan(BackgroundColorSpan(accentBg), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(ForegroundColorSpan(onGradient), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(StyleSpan(Typeface.BOLD), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(
                            RelativeSizeSpan(0.85f),
                            badgeStart,
                            badgeEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        // This space sits outside the badge span, leaving an unstyled gap between
                        // the pill and the label.
                        sb.append(' ')
                    }
                    val labelStart = sb.length
                    sb.append(row.label)
                    val labelEnd = sb.length
                    sb.setSpan(StyleSpan(Typeface.BOLD), labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Host labels use the deeper accent, so they stand apart from other senders.
                    val labelColor = if (row.isHost) accentDeep else accent
                    sb.setSpan(ForegroundColorSpan(labelColor), labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.append(' ')
                    sb.append(row.body)
                }
                // Gift rows are routed to GiftHolder by VIEW_TYPE_GIFT; this branch only
                // keeps the when exhaustive and leaves the text empty.
                is StreamChatRow.GiftEvent -> Unit
            }
            binding.streamChatRowText.text = sb
        }
    }

    /**
     * Gift event row. Renders one line with the sender and gift names bolded in
     * `priv_accent`.
     */
    internal class GiftHolder(
        private val binding: ItemStreamChatGiftBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(row: StreamChatRow.GiftEvent) {
            val context = binding.root.context
            val accent = ContextCompat.getColor(context, R.color.priv_accent)
            val text = context.getString(
                R.string.stream_chat_gift_event,
                row.senderName,
                row.giftName,
                row.coinCost,
            )
            // The spans are applied to the text as formatted, so they follow wherever the template
            // puts each name.
            val sb = SpannableStringBuilder(text)
            // Bold + accent the first occurrence of the sender name and the gift name.
            highlightSegment(sb, row.senderName, accent)
            // indexOf styles only the first match. If giftName also appears earlier, for example
            // inside the sender name, that earlier spot is styled.
            highlightSegment(sb, row.giftName, accent)
            binding.streamChatGiftText.text = sb
        }

        private fun highlightSegment(sb: SpannableStringBuilder, segment: String, accentColor: Int) {
            // indexOf("") returns 0, which would place a zero-length span at the start.
            if (segment.isEmpty()) return
            val start = sb.indexOf(segment)
            // If the formatted text does not contain the segment verbatim, the line is left
            // unstyled.
            if (start < 0) return
            sb.setSpan(StyleSpan(Typeface.BOLD), start, start + segment.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(accentColor), start, start + segment.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        /**
         * These values only need to be distinct, because getItemViewType and onCreateViewHolder
         * both branch on them.
         */
        private const val VIEW_TYPE_TEXT = 0
        private const val VIEW_TYPE_GIFT = 1
    }
}
