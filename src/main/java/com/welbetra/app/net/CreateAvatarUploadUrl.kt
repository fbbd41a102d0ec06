/*
 * Requests a signed avatar upload URL by POSTing with a bearer token. The reply is decoded through
 * executeAccount, so failures map as on other account calls.
 */
package com.welbetra.app.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * `POST /auth/me/avatar-upload-url` — requests a signed avatar upload URL.
 * A null [contentType] sends an empty JSON object.
 */
internal suspend fun ApiClient.createAvatarUploadUrl(
    contentType: String?,
    accessToken: String,
): AvatarUploadResponse = withContext(Dispatchers.IO) {
    val payload = contentType?.let {
        json.encodeToString(AvatarUploadUrlRequest.serializer(), AvatarUploadUrlRequest(it))
    } ?: "{}"
    val request = Request.Builder()
        .url("$baseUrl/auth/me/avatar-upload-url")
        .addHeader("Authorization", "Bearer $accessToken")
        .post(payload.toRequestBody(mediaTypeJson))
        .build()
    // A 500 tagged signed_url_failed becomes AccountError.SignedUrlFailed.
    executeAccount(request, AvatarUploadResponse.serializer())
}
