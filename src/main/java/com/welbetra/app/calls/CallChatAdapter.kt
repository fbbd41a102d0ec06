package com.welbetra.app.calls

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.databinding.ItemCallChatMessageBinding

/**
 * RecyclerView adapter for the active-call chat transcript.
 *
 * The adapter is a plain list; no diff machinery is used.
 */
class CallChatAdapter : RecyclerView.Adapter<CallChatAdapter.RowHolder>() {

    private val rows: MutableList<CallChatRow> = mutableListOf()

    /** Append a row and notify the item-inserted animation. */
    fun append(row: CallChatRow) {
        rows += row
        // After the append, lastIndex is the new row's position; for example, with three rows it
        // is 2.
        notifyItemInserted(rows.lastIndex)
    }

    /** Remove every row and notify the removed range. */
    fun clear() {
        // The old size is captured before clearing because the removal notice needs it; an empty
        // list sends no notice.
        val size = rows.size
        rows.clear()
        if (size > 0) {
            notifyItemRangeRemoved(0, size)
        }
    }

    /** True when the current rows are a prefix of [target]. */
    fun matchesPrefix(target: List<CallChatRow>): Boolean {
        // A longer current list cannot be a prefix; an empty current list matches any target.
        if (target.size < rows.size) return false
        for (i in 0 until rows.size) {
            // Uses data-class equality, so rows with equal fields count as the same row.
            if (target[i] != rows[i]) return false
        }
        return true
    }

    /** Replace the entire transcript. */
    fun replaceAll(next: List<CallChatRow>) {
        rows.clear()
        rows += next
        // A full refresh with no per-row animation, since no diff is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemCallChatMessageBinding.inflate(inflater, parent, false)
        return RowHolder(binding)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind(rows[position])
    }

    override fun getItemCount(): Int = rows.size

    /** View holder pairing one [ItemCallChatMessageBinding] with the rendered
     *  row's label/body. */
    class RowHolder(private val binding: ItemCallChatMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /** Paint [row]'s label plus body string into the bound view. */
        fun bind(row: CallChatRow) {
            // Each branch sets the label, body and pill, so a recycled holder never keeps the
            // previous row's values.
            when (row) {
                is CallChatRow.Self -> {
                    binding.callChatRowLabel.text =
                        binding.root.context.getString(R.string.call_chat_self_label)
                    binding.callChatRowBody.text = row.body
                    binding.callChatRowPill.setBackgroundResource(
                        R.drawable.bg_call_chat_pill_self,
                    )
                }
                is CallChatRow.Peer -> {
                    binding.callChatRowLabel.text = row.label
                    binding.callChatRowBody.text = row.body
                    binding.callChatRowPill.setBackgroundResource(
                        R.drawable.bg_call_chat_pill_peer,
                    )
                }
            }
        }
    }
}
