/*
 * Fetches the update manifest over HTTP on the IO dispatcher and decodes it with
 * kotlinx.serialization. Every failure collapses into a null result, so callers only ever see a
 * manifest or null.
 */
package com.welbetra.app.update

import com.welbetra.app.net.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the update manifest and parses it into an [UpdateManifest].
 * Failures are swallowed and surfaced as a `null` return — the
 * auto-check must never crash the app or interrupt the user.
 *
 * The OkHttpClient + Json default to [ApiClient.defaultClient] /
 * [ApiClient.defaultJson] so we share the same parser the rest of the
 * app uses.
 */
class UpdateChecker(
    private val client: OkHttpClient = ApiClient.defaultClient(),
    private val json: Json = ApiClient.defaultJson,
) {
    /**
     * GET [url] and decode the body into an [UpdateManifest]. Returns
     * `null` on a non-successful status and on any thrown failure
     * (network, malformed body, parse error). Callers treat null as
     * "no update info available" — never an error worth surfacing.
     */
    suspend fun fetch(url: String): UpdateManifest? = withContext(Dispatchers.IO) {
        // The blocking execute call runs inside withContext(Dispatchers.IO), so fetch can be
        // called from the main thread.
        try {
            val request = Request.Builder().url(url).get().build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                // A missing body becomes an empty string. Decoding that throws, and the catch
                // turns it into null.
                val body = response.body?.string().orEmpty()
                json.decodeFromString(UpdateManifest.serializer(), body)
            }
        } catch (_: Throwable) {
            // Catching Throwable covers network, decoding and serializer errors alike, and all of
            // them become the same null result.
            null
        }
    }
}
