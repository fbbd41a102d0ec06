package com.welbetra.app.calls

import com.welbetra.app.net.ImageUrls

/**
 * Builds the image URL of a gift from its slug.
 */
object GiftAssetUrl {

    /**
     * Returnér en download-URL til gaven ([ImageUrls.resolve]
     * auto-præfikser base-host). Tomme slugs giver null.
     */
    fun forSlug(slug: String?): String? {
        // Null, empty or whitespace-only slugs yield null and no URL is built.
        if (slug.isNullOrBlank()) return null
        // For example, slug "rose" becomes "/gifts/rose.png" before resolving.
        return ImageUrls.resolve("/gifts/$slug.png")
    }

}
