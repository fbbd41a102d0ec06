package com.welbetra.app.calls

import android.graphics.Bitmap
import android.view.View
import com.welbetra.app.auth.AuthGraph

/**
 * Load + apply the avatar at [url] to the pending overlay.
 */
internal suspend fun renderPendingAvatar(url: String, activity: CallActivity) {
    val bitmap: Bitmap? = AuthGraph.catalogImageLoader.load(url)
    // Cleared before the checks below, so the job reference is dropped even when nothing gets
    // applied.
    activity.pendingAvatarJob = null
    // No bitmap or overlay already hidden — leave the initial in place and bail.
    if (bitmap == null) return
    if (activity.binding.callPendingOverlay.visibility != View.VISIBLE) return
    activity.binding.callPendingAvatar.setImageBitmap(bitmap)
    activity.binding.callPendingAvatarInitial.visibility = View.GONE
    // Set only after the bitmap is actually shown; every early return leaves it unchanged.
    activity.pendingAvatarLoaded = true
}
