package com.welbetra.app.calls

import android.graphics.Bitmap

/**
 * Loads a gift icon URL into a [Bitmap].
 */
internal fun interface GiftImageLoader {
    /**
     * Both the URL and the result may be null, so callers must handle a missing icon.
     */
    suspend fun load(url: String?): Bitmap?
}
