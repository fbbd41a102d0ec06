/*
 * Maps the API's image paths to absolute URLs.
 */
package com.welbetra.app.net

import com.welbetra.app.BuildConfig

/** Turns the image paths the API sends into URLs: a relative path is resolved against the API base. */
object ImageUrls {

    fun resolve(url: String?): String? {
        val value = url?.trim()
        if (value.isNullOrEmpty()) return null
        if (value.startsWith("http://") || value.startsWith("https://")) return value
        // Trimming both sides leaves exactly one slash at the join.
        return BuildConfig.API_BASE_URL.trimEnd('/') + "/" + value.trimStart('/')
    }
}
