@file:JvmName("PrivMotionKt")

package com.welbetra.app.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * Staggers the fade-up by the adapter position passed in.
 */
fun RecyclerView.ViewHolder.applyFadeUp(position: Int) {
    PrivMotion.fadeUpItem(itemView, position)
}
