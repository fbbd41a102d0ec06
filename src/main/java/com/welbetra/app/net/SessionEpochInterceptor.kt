package com.welbetra.app.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Attaches the active session epoch from [epochProvider] to authenticated requests (those that
 * carry an `Authorization` header) as `X-Session-Epoch`, and calls [onSessionSuperseded] when the
 * backend answers such a request with HTTP 401 and the error tag `session_superseded`.
 *
 * When [epochProvider] returns `null`, the header is omitted rather than being sent as `0`.
 */
class SessionEpochInterceptor(
    private val epochProvider: () -> Int?,
    private val onSessionSuperseded: () -> Unit,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val isAuthenticated = request.header("Authorization") != null
        if (isAuthenticated) {
            val epoch = epochProvider()
            if (epoch != null) {
                request = request.newBuilder()
                    .header(HEADER_SESSION_EPOCH, epoch.toString())
                    .build()
            }
        }
        val response = chain.proceed(request)

        // A 401 on a request without Authorization never triggers sign-out.
        if (isAuthenticated && response.code == HTTP_UNAUTHORIZED) {
            // peekBody copies at most 2048 bytes and leaves the body unread for the caller. If
            // reading fails, the body is null and no sign-out happens.
            val peekedBody = runCatching {
                response.peekBody(PEEK_BODY_BYTES).string()
            }.getOrNull()
            if (shouldSignOutForSupersededSession(response.code, peekedBody)) {
                onSessionSuperseded()
            }
        }
        return response
    }

    private companion object {
        const val HEADER_SESSION_EPOCH = "X-Session-Epoch"
        const val HTTP_UNAUTHORIZED = 401
        const val PEEK_BODY_BYTES = 2048L
    }
}
