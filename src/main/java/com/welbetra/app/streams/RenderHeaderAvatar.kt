/*
 * Loads an avatar image and shows it only if the header view's tag still equals this url.
 */
package com.welbetra.app.streams

import com.welbetra.app.auth.AuthGraph

internal suspend fun StreamWatchActivity.renderHeaderAvatar(url: String) {
    val bitmap = AuthGraph.catalogImageLoader.load(url) ?: return
    // A url replaced during the load no longer matches the tag, so its bitmap is dropped.
    if (binding.streamHeaderAvatar.tag == url) {
        binding.streamHeaderAvatar.setImageBitmap(bitmap)
    }
}
