package com.welbetra.app.streams

import android.view.View
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.ui.GiftAnimationOverlay

internal suspend fun triggerGiftOverlay(url: String, eventTsMs: Long, overlay: GiftAnimationOverlay, coinPrice: Int, giftName: String) {
    val bitmap = AuthGraph.catalogImageLoader.load(url) ?: return
    // Skip stale gifts and overlays that were hidden while the image loaded
    val ageMs = System.currentTimeMillis() - eventTsMs
    if (ageMs > 3000 || overlay.visibility != View.VISIBLE) return
    overlay.show(bitmap, coinPrice, giftName)
}
