package com.welbetra.app.net

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * `PUT` raw bytes to a signed storage URL. Throws [AuthError.Network] when
 * the request fails with an I/O error and [AccountError.AvatarUploadFailed]
 * on any non-2xx response.
 */
internal suspend fun ApiClient.uploadAvatarBytes(
    signedUrl: String,
    bytes: ByteArray,
    contentType: String,
    ) {
    // execute() blocks, so the whole call runs on the IO dispatcher instead of the caller's
    // thread.
    withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(signedUrl)
            .put(bytes.toRequestBody(contentType.toMediaType()))
            .build()
        val response = try {
            // Only I/O failures become AuthError.Network. An HTTP error status still returns a
            // response here.
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        // The body is read and then discarded. `use` closes the response even when the non-2xx
        // check throws.
        response.use { r ->
            r.body?.bytes()
            if (!r.isSuccessful) throw AccountError.AvatarUploadFailed
        }
    }
}
