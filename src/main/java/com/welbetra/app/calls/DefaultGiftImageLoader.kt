package com.welbetra.app.calls

import android.graphics.Bitmap
import com.welbetra.app.auth.AuthGraph

/**
 * Production [GiftImageLoader]. Delegates to the shared
 * `AuthGraph.catalogImageLoader`.
 */
internal object DefaultGiftImageLoader : GiftImageLoader {
    /**
     * Loader failures propagate unchanged to the caller.
     */
    override suspend fun load(url: String?): Bitmap? =
        AuthGraph.catalogImageLoader.load(url)
}
