package com.welbetra.app.catalog

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.ImageUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.CancellationException

/**
 * Loads remote model photos as bitmaps.
 *
 * An unresolvable URL, an unsuccessful response, a missing body, a body that does not decode to
 * an image or a network failure all resolve to `null`; only cancellation is rethrown.
 */
class CatalogImageLoader(
    private val client: OkHttpClient = ApiClient.defaultClient()
) {

    /** Decodes [url] into a [Bitmap] on the IO dispatcher, or returns `null` on failure. */
    suspend fun load(url: String?): Bitmap? = withContext(Dispatchers.IO) {
        // An unresolvable URL returns null before any request is made.
        val resolved = ImageUrls.resolve(url) ?: return@withContext null
        try {
            val request = Request.Builder().url(resolved).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                val body = response.body ?: return@use null
                // Decode from the fully read body bytes.
                val bytes = body.bytes()
                // Undecodable bytes make decodeByteArray return null, so the card keeps its empty
                // photo.
                runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
            }
        } catch (e: CancellationException) {
            // Cancellation must come before the catch-all so a cancelled load stops instead of
            // returning null.
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
