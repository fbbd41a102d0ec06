/*
 * PUTs raw bytes to a signed URL on the IO dispatcher, leaving status handling to
 * executeStoragePut.
 */
package com.welbetra.app.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Shared PUT-bytes-to-signed-URL helper; the response is handled by
 * [executeStoragePut].
 */
internal suspend fun ApiClient.uploadBytesToSignedUrl(
    signedUrl: String,
    bytes: ByteArray,
    contentType: String,
) {
    withContext(Dispatchers.IO) {
        // No Authorization header is added; the request carries only the URL, the bytes and their
        // content type.
        val request = Request.Builder()
            .url(signedUrl)
            .put(bytes.toRequestBody(contentType.toMediaType()))
            .build()
        executeStoragePut(request)
    }
}
