package com.welbetra.app.calls

import android.view.View
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.ui.GiftAnimationOverlay

/**
 * Load the gift image and play it on [overlay], unless the image is missing,
 * the load took too long, or the overlay is no longer visible.
 */
internal suspend fun triggerGiftOverlay(url: String, startedAtMs: Long, overlay: GiftAnimationOverlay, coinCost: Int, giftName: String) {
    // A null load ends here with nothing played.
    val bitmap = AuthGraph.catalogImageLoader.load(url) ?: return
    // Drop the bitmap if the fetch took longer than 3s, so a stale gift
    // doesn't play late.
    if (System.currentTimeMillis() - startedAtMs > 3000L) return
    // Checked after the load, because the overlay may have been hidden while the fetch was
    // pending.
    if (overlay.visibility != View.VISIBLE) return
    overlay.show(bitmap, coinCost, giftName)
}
