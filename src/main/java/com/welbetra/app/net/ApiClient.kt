/*
 * Turns each backend operation into a suspend call that builds an OkHttp request, runs it blocking
 * on Dispatchers.IO, and decodes the JSON reply with the shared Json instance. Most public methods
 * only assemble the URL, headers and body, then hand the request to a per-area executor. That
 * executor sends the call, wraps an IOException as AuthError.Network, closes the response, and on
 * a non-2xx status passes the status and body to a matching map function. Each map function reads
 * the server's error tag through parseErrorTag and picks a typed error such as ChatError,
 * CallError or StreamError, falling back to AuthError.Server. The class keeps no token of its own;
 * authenticated calls take a bearer token on every call.
 */
package com.welbetra.app.net

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Percent-encodes one path segment so that '/', '?' or '#' inside an id cannot change the route.
 * For example, "a b/c" becomes "a+b%2Fc" from URLEncoder, then "a%20b%2Fc". A literal '+' in the
 * input is already "%2B" before the replace, so only encoded spaces are rewritten.
 */
private fun String.encodePathSegment(): String {
    // URLEncoder form-encodes (space -> '+'); a URL path needs %20.
    return URLEncoder.encode(this, Charsets.UTF_8).replace("+", "%20")
}

/**
 * OkHttp client for the app's API. Wraps its requests in [withContext] `Dispatchers.IO`
 * so it is safe to call from any coroutine, and throws [AuthError] and related error subtypes
 * for known HTTP conditions; raw kotlinx.serialization
 * [kotlinx.serialization.SerializationException] is also possible when decoding bodies.
 */
class ApiClient(
    /** No trailing slash. */
    internal val baseUrl: String,
    /** Defaults to [defaultClient]. */
    internal val client: OkHttpClient = defaultClient(),
    internal val json: Json = defaultJson,
) {
    /**
     * UTF-8 JSON media type for every JSON request body built here; the empty POST bodies
     * elsewhere carry no media type, so those requests go out without a Content-Type.
     */
    internal val mediaTypeJson = "application/json; charset=utf-8".toMediaType()

    /** Base URL of the API. */
    val apiBaseUrl: String get() = baseUrl

    /** The OkHttp client used for all requests. */
    val httpClient: OkHttpClient get() = client

    /**
     * Unauthenticated sign-up. With the default Json (explicitNulls = false), a null country is
     * left out of the payload rather than sent as null.
     */
    suspend fun signup(email: String, password: String, dob: String, country: String?): SignupResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                SignupRequest.serializer(),
                SignupRequest(email = email, password = password, dob = dob, country = country),
            )
            val request = Request.Builder()
                .url("$baseUrl/auth/signup")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            // executeSignup routes failures through mapSignupError, so, for example, a 400 tagged
            // weak_password surfaces as AuthError.WeakPassword instead of a generic Server error.
            executeSignup(request)
        }

    /**
     * Exchanges email and password for a LoginResponse without any token; mapLoginError singles
     * out a 403 tagged email_not_confirmed.
     */
    suspend fun login(email: String, password: String): LoginResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                LoginRequest.serializer(),
                LoginRequest(email = email, password = password),
            )
            val request = Request.Builder()
                .url("$baseUrl/auth/login")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeLogin(request)
        }

    /**
     * Trades a refresh token for new credentials. Only a 401 gets a dedicated error
     * (InvalidRefreshToken), which lets callers tell a rejected refresh token apart from other
     * failures.
     */
    suspend fun refresh(refreshToken: String): RefreshResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                RefreshRequest.serializer(),
                RefreshRequest(refreshToken = refreshToken),
            )
            val request = Request.Builder()
                .url("$baseUrl/auth/refresh")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeRefresh(request)
        }

    /**
     * Fetches the signed-in profile through the generic execute path, so 401 maps to
     * InvalidCredentials, 429 to RateLimited and anything else to Server.
     */
    suspend fun me(accessToken: String): CustomerMeDto =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/auth/me")
                .addHeader("Authorization", "Bearer $accessToken")
                .get()
                .build()
            execute(request, CustomerMeDto.serializer())
        }

    /**
     * Partial profile update: only the fields present in update are written into the body, and the
     * reply is the updated profile decoded through executeAccount.
     */
    suspend fun patchMe(
        accessToken: String,
        update: UpdateMeRequest,
    ): CustomerMeDto =
        withContext(Dispatchers.IO) {
            // The body is built by hand rather than through a serializer because the default Json
            // drops null properties. Clearing the avatar needs an explicit null on the wire.
            val body = buildJsonObject {
                update.displayName?.let { put("displayName", it) }
                // clearAvatar wins over avatarUrl: when it is true, any avatarUrl is ignored. For
                // example, displayName "Ann" with clearAvatar true gives
                // {"displayName":"Ann","avatarUrl":null}, and an update with nothing set gives {}.
                if (update.clearAvatar) {
                    put("avatarUrl", JsonNull)
                } else {
                    update.avatarUrl?.let { put("avatarUrl", it) }
                }
                update.emailNotifications?.let { put("emailNotifications", it) }
            }.toString()
            val request = Request.Builder()
                .url("$baseUrl/auth/me")
                .addHeader("Authorization", "Bearer $accessToken")
                .patch(body.toRequestBody(mediaTypeJson))
                .build()
            // Account mapping applies: a 400 tagged invalid_body becomes AccountError.InvalidBody,
            // and 401 and 429 map as they do elsewhere.
            executeAccount(request, CustomerMeDto.serializer())
        }

    /**
     * Asks for a signed avatar upload URL. With the default Json, a null contentType field is
     * omitted from the request body.
     */
    suspend fun createAvatarUploadUrl(
        accessToken: String,
        contentType: String? = null,
    ): AvatarUploadResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                AvatarUploadUrlRequest.serializer(),
                AvatarUploadUrlRequest(contentType = contentType),
            )
            val request = Request.Builder()
                .url("$baseUrl/auth/me/avatar/upload-url")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            // A 500 tagged signed_url_failed becomes AccountError.SignedUrlFailed; every other
            // failure follows mapAccountError's fallbacks.
            executeAccount(request, AvatarUploadResponse.serializer())
        }

    /**
     * PUTs the raw avatar bytes straight to the signed URL with the caller's content type. No
     * Authorization header is sent and baseUrl is not involved.
     */
    suspend fun uploadAvatarBytes(signedUrl: String, bytes: ByteArray, contentType: String) {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(signedUrl)
                .put(bytes.toRequestBody(contentType.toMediaType()))
                .build()
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                throw AuthError.Network(e)
            }
            // The body is read and discarded so it is fully consumed before use closes the
            // response; only the status decides the outcome.
            response.use { r ->
                r.body?.bytes()
                if (!r.isSuccessful) {
                    // Any non-2xx status, whatever its body, becomes AccountError.SignedUrlFailed,
                    // and the status code itself is not kept.
                    throw AccountError.SignedUrlFailed
                }
            }
        }
    }

    /**
     * Server-side sign-out.
     */
    suspend fun logout(accessToken: String) {
        // Server-side sign-out needs a POST, and OkHttp requires a body for POST, so an empty byte
        // array with no media type is sent.
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/auth/logout")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(ByteArray(0).toRequestBody())
                .build()
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                throw AuthError.Network(e)
            }
            response.use { r ->
                r.body?.bytes() // drain
                // The body was drained as bytes, so no tag reaches mapErrorResponse. A failure
                // other than 401 or 429 becomes Server(code, null).
                if (!r.isSuccessful) throw mapErrorResponse(r.code, null)
            }
        }
    }

    /**
     * Best-effort heartbeat: runCatching swallows network errors and the result of the call, so
     * callers see neither failures nor any returned data.
     */
    suspend fun pingPresence(accessToken: String) {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/presence/ping")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(ByteArray(0).toRequestBody())
                .build()
            runCatching {
                // The HTTP status is never checked here; the body is only drained, and use closes
                // the response.
                client.newCall(request).execute().use { it.body?.bytes() }
            }
        }
    }

    /** Register an FCM token for push. */
    suspend fun registerDeviceToken(
        accessToken: String,
        fcmToken: String,
        platform: String = "android",
    ): DeviceTokenResponse =
        withContext(Dispatchers.IO) {
            // platform defaults to "android" unless the caller passes another value; failures use
            // the generic mapping through execute.
            val payload = json.encodeToString(
                DeviceTokenRequest.serializer(),
                DeviceTokenRequest(platform = platform, token = fcmToken),
            )
            val request = Request.Builder()
                .url("$baseUrl/users/device-tokens")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            execute(request, DeviceTokenResponse.serializer())
        }

    /**
     * Lists follows with the caller's token; errors go through the generic mapping, so only 401
     * and 429 are typed.
     */
    suspend fun listFollows(accessToken: String): FollowListResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/follows")
                .addHeader("Authorization", "Bearer $accessToken")
                .get()
                .build()
            execute(request, FollowListResponse.serializer())
        }

    suspend fun followModel(accessToken: String, modelId: String): FollowMutationResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                FollowRequest.serializer(),
                FollowRequest(modelId = modelId),
            )
            val request = Request.Builder()
                .url("$baseUrl/follows")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            // executeFollows turns a 404 tagged model_not_found into FollowError.ModelNotFound;
            // other 404s stay Server errors.
            executeFollows(request, FollowMutationResponse.serializer())
        }

    suspend fun unfollowModel(accessToken: String, modelId: String): FollowMutationResponse =
        withContext(Dispatchers.IO) {
            // This DELETE carries no body, so the model id goes in the query string, which
            // addQueryParameter percent-encodes.
            val url = "$baseUrl/follows".toHttpUrl().newBuilder()
                .addQueryParameter("modelId", modelId)
                .build()
            val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer $accessToken")
                .delete()
                .build()
            // Follow and unfollow share executeFollows and its error mapping.
            executeFollows(request, FollowMutationResponse.serializer())
        }

    /** Calls Supabase `POST /auth/v1/recover` directly with the public anon key. */
    suspend fun recoverPassword(
        supabaseUrl: String,
        supabaseAnonKey: String,
        email: String,
        redirectTo: String? = null,
    ) {
        // Goes to supabaseUrl rather than baseUrl and sends the key as both the apikey header and
        // the bearer token.
        withContext(Dispatchers.IO) {
            // With the default Json, a null redirectTo is dropped from the body, while a blank one
            // is still sent as a string.
            val payload = json.encodeToString(
                RecoverPasswordRequest.serializer(),
                RecoverPasswordRequest(email = email, redirectTo = redirectTo),
            )
            val urlBuilder = "$supabaseUrl/auth/v1/recover".toHttpUrl().newBuilder()
            // redirectTo is also added to the query as redirect_to, but only when non-blank; null
            // or "  " adds no query parameter.
            if (!redirectTo.isNullOrBlank()) {
                urlBuilder.addQueryParameter("redirect_to", redirectTo)
            }
            val request = Request.Builder()
                .url(urlBuilder.build())
                .addHeader("apikey", supabaseAnonKey)
                .addHeader("Authorization", "Bearer $supabaseAnonKey")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            val response = try {
                client.newCall(request).execute()
            } catch (e: IOException) {
                throw AuthError.Network(e)
            }
            response.use { r ->
                r.body?.bytes()
                // The body is drained unread, so failures carry no tag: 429 becomes RateLimited
                // and every other non-2xx becomes Server(code, null).
                if (!r.isSuccessful) {
                    if (r.code == 429) throw AuthError.RateLimited
                    throw AuthError.Server(r.code, null)
                }
            }
        }
    }

    /**
     * Submits date of birth and country. mapCompleteProfileError turns a 409 into
     * ProfileAlreadyComplete and uses the 400 tags to tell a bad date from an underage user.
     */
    suspend fun completeProfile(accessToken: String, dob: String, country: String): CompleteProfileResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                CompleteProfileRequest.serializer(),
                CompleteProfileRequest(dob = dob, country = country),
            )
            val request = Request.Builder()
                .url("$baseUrl/auth/complete-profile")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeCompleteProfile(request)
        }

    /**
     * Public catalog listing with no Authorization header. A query parameter appears only when it
     * departs from the default; for example, country "FR", online true, limit null and offset 0
     * give /catalog/models?country=FR&online=true.
     */
    suspend fun listCatalogModels(
        country: String? = null,
        online: Boolean = false,
        limit: Int? = null,
        offset: Int = 0,
    ): CatalogListResponse =
        withContext(Dispatchers.IO) {
            val urlBuilder = "$baseUrl/catalog/models".toHttpUrl().newBuilder()
            if (!country.isNullOrBlank()) {
                urlBuilder.addQueryParameter("country", country)
            }
            if (online) {
                urlBuilder.addQueryParameter("online", "true")
            }
            // limit is sent as given whenever it is non-null, including 0 or negative values;
            // offset is sent only when it is above zero.
            if (limit != null) {
                urlBuilder.addQueryParameter("limit", limit.toString())
            }
            if (offset > 0) {
                urlBuilder.addQueryParameter("offset", offset.toString())
            }
            val request = Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build()
            executeCatalog(request, CatalogListResponse.serializer())
        }

    /**
     * slug is path-encoded so it stays a single segment. Any 404 maps to
     * CatalogError.ModelNotFound regardless of its tag.
     */
    suspend fun getCatalogModel(slug: String): PublicModel =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/catalog/models/${slug.encodePathSegment()}")
                .get()
                .build()
            executeCatalog(request, PublicModel.serializer())
        }

    /**
     * Block list read with the generic mapping; no moderation-specific statuses apply.
     */
    suspend fun listBlocks(accessToken: String): BlockListResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/blocks")
                .addHeader("Authorization", "Bearer $accessToken")
                .get()
                .build()
            execute(request, BlockListResponse.serializer())
        }

    suspend fun blockModel(accessToken: String, modelId: String): BlockMutationResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                BlockRequest.serializer(),
                BlockRequest(modelId = modelId),
            )
            val request = Request.Builder()
                .url("$baseUrl/blocks")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            // block = true tells mapModerationError this is a block, so only here does a 404
            // tagged model_not_found become BlockModelNotFound.
            executeModeration(request, BlockMutationResponse.serializer(), block = true)
        }

    /**
     * Unblocking puts the id in the path instead of the body. With block = false, a 403 tagged
     * forbidden maps to UnblockForbidden.
     */
    suspend fun unblockModel(accessToken: String, modelId: String): BlockMutationResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/blocks/${modelId.encodePathSegment()}")
                .addHeader("Authorization", "Bearer $accessToken")
                .delete()
                .build()
            executeModeration(request, BlockMutationResponse.serializer(), block = false)
        }

    suspend fun createReport(
        accessToken: String,
        targetType: String,
        targetId: String,
        reason: String,
        note: String? = null,
    ): ReportEnvelope =
        withContext(Dispatchers.IO) {
            // targetType, targetId and reason are passed through as free strings, and a null note
            // is omitted by the default Json.
            val payload = json.encodeToString(
                ReportRequest.serializer(),
                ReportRequest(
                    targetType = targetType,
                    targetId = targetId,
                    reason = reason,
                    note = note,
                ),
            )
            val request = Request.Builder()
                .url("$baseUrl/reports")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            // A 404 tagged target_not_found maps to ModerationError.ReportTargetNotFound; 401 and
            // 429 map as usual.
            executeReport(request, ReportEnvelope.serializer())
        }

    suspend fun getConversations(
        accessToken: String,
        lang: String? = null,
    ): ConversationListResponse = withContext(Dispatchers.IO) {
        // lang is added as a query parameter only when it is non-blank; failures use the generic
        // mapping.
        val urlBuilder = "$baseUrl/messages/conversations".toHttpUrl().newBuilder()
        if (!lang.isNullOrBlank()) {
            urlBuilder.addQueryParameter("lang", lang)
        }
        val request = Request.Builder()
            .url(urlBuilder.build())
            .addHeader("Authorization", "Bearer $accessToken")
            .get()
            .build()
        execute(request, ConversationListResponse.serializer())
    }

    suspend fun sendMessage(
        accessToken: String,
        modelId: String,
        body: String,
        clientToken: String,
        media: SendMessageMediaRef? = null,
    ): SendMessageResponse =
        withContext(Dispatchers.IO) {
            // With the default Json, a null media reference is left out of the message payload.
            val payload = json.encodeToString(
                SendMessageRequest.serializer(),
                SendMessageRequest(
                    modelId = modelId,
                    body = body,
                    clientToken = clientToken,
                    media = media,
                ),
            )
            val request = Request.Builder()
                .url("$baseUrl/messages")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            // executeSendMessage maps message-specific statuses, for example a 402 carrying the
            // current balance or a 422 carrying blocked-content categories.
            executeSendMessage(request)
        }

    suspend fun createMessageMediaUploadUrl(
        accessToken: String,
        mediaType: String,
    ): MediaUploadUrlResponse =
        withContext(Dispatchers.IO) {
            // Requests a signed URL for chat media. A 500 tagged signed_url_failed maps to
            // ChatError.SignedUrlFailed, not to the account variant.
            val payload = json.encodeToString(
                MediaUploadUrlRequest.serializer(),
                MediaUploadUrlRequest(mediaType = mediaType),
            )
            val request = Request.Builder()
                .url("$baseUrl/messages/media-upload-url")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeMediaUploadUrl(request)
        }

    suspend fun uploadBytesToSignedUrl(
        signedUrl: String,
        bytes: ByteArray,
        contentType: String,
    ) {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(signedUrl)
                .put(bytes.toRequestBody(contentType.toMediaType()))
                .build()
            // The request matches the avatar upload, but executeStoragePut maps a non-2xx response
            // to ChatError.SignedUrlFailed.
            executeStoragePut(request)
        }
    }

    suspend fun getConversationMessages(
        accessToken: String,
        conversationId: String,
        lang: String? = null,
    ): ChatMessagesResponse = withContext(Dispatchers.IO) {
        // conversationId is path-encoded before the messages suffix, so an id containing '/'
        // cannot reach a different route.
        val urlBuilder = "$baseUrl/messages/conversations/${conversationId.encodePathSegment()}/messages"
            .toHttpUrl()
            .newBuilder()
        if (!lang.isNullOrBlank()) {
            urlBuilder.addQueryParameter("lang", lang)
        }
        val request = Request.Builder()
            .url(urlBuilder.build())
            .addHeader("Authorization", "Bearer $accessToken")
            .get()
            .build()
        // A 404 tagged conversation_not_found becomes ChatError.ConversationNotFound.
        executeChatRead(request, ChatMessagesResponse.serializer())
    }

    suspend fun markConversationRead(
        accessToken: String,
        conversationId: String,
    ): MarkReadResponse = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$baseUrl/messages/conversations/${conversationId.encodePathSegment()}/read")
            .addHeader("Authorization", "Bearer $accessToken")
            .post(ByteArray(0).toRequestBody())
            .build()
        // Shares executeChatRead with the message fetch, so both map 401, 404 and 429 the same
        // way.
        executeChatRead(request, MarkReadResponse.serializer())
    }

    /** POST /messages. */
    private fun executeSendMessage(request: Request): SendMessageResponse {
        // Same pattern as every executor below: an I/O failure before a response becomes
        // AuthError.Network, and use closes the response on every path. The return inside the
        // inline use lambda leaves the whole function once the body is decoded.
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            // The body is read in full before the status check so the error mapper can inspect its
            // tag; a missing body reads as "".
            if (!r.isSuccessful) throw mapSendMessageError(r.code, responseBody)
            // A 2xx whose body cannot decode as SendMessageResponse, an empty body included,
            // throws a SerializationException that is not wrapped.
            return json.decodeFromString(SendMessageResponse.serializer(), responseBody)
        }
    }

    private fun executeMediaUploadUrl(request: Request): MediaUploadUrlResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            // Non-2xx responses go to mapMediaUploadUrlError, whose only special 500 is the
            // signed_url_failed tag.
            if (!r.isSuccessful) throw mapMediaUploadUrlError(r.code, responseBody)
            return json.decodeFromString(MediaUploadUrlResponse.serializer(), responseBody)
        }
    }

    /**
     * Internal and called by both uploadBytesToSignedUrl variants. The body is drained unread, and
     * any non-2xx becomes ChatError.SignedUrlFailed.
     */
    internal fun executeStoragePut(request: Request) {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            r.body?.bytes()
            if (!r.isSuccessful) {
                throw ChatError.SignedUrlFailed
            }
        }
    }

    /**
     * Generic reader for conversation messages and read markers; the deserializer decides the
     * result type.
     */
    private fun <T> executeChatRead(
        request: Request,
        deserializer: DeserializationStrategy<T>,
    ): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapChatReadError(r.code, responseBody)
            return json.decodeFromString(deserializer, responseBody)
        }
    }

    /**
     * The status picks the branch and the tag refines it. A tag that does not match the value
     * expected for that status falls through to Server(code, tag).
     */
    private fun mapSendMessageError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            // For example, a 402 with {"error":"insufficient_balance","balance":5} gives
            // InsufficientBalance(5). A 402 with any other tag, or one whose body fails to decode,
            // gives a balance of 0.
            402 -> if (tag == "insufficient_balance" && body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(SendInsufficientBalanceBody.serializer(), body)
                }.getOrNull()
                ChatError.InsufficientBalance(parsed?.balance ?: 0)
            } else {
                ChatError.InsufficientBalance(0)
            }
            403 -> when (tag) {
                "blocked" -> ChatError.Blocked
                "country_blocked" -> ChatError.CountryBlocked
                else -> AuthError.Server(code, tag)
            }
            404 -> if (tag == "model_not_found") ChatError.ModelNotFound else AuthError.Server(code, tag)
            // A 422 tagged blocked_content carries the flagged categories. Unreadable categories
            // give an empty list, and any other 422 also yields BlockedContent with no categories.
            422 -> if (tag == "blocked_content" && body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(BlockedContentBody.serializer(), body)
                }.getOrNull()
                ChatError.BlockedContent(parsed?.categories ?: emptyList())
            } else {
                ChatError.BlockedContent(emptyList())
            }
            400 -> if (tag == "invalid_body") ChatError.InvalidBody else AuthError.Server(code, tag)
            // 401 maps to InvalidCredentials whatever the tag, as in the generic mapper.
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapMediaUploadUrlError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            400 -> if (tag == "invalid_body") ChatError.InvalidBody else AuthError.Server(code, tag)
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            // Only a 500 tagged signed_url_failed becomes ChatError.SignedUrlFailed; other 500s
            // stay Server errors.
            500 -> if (tag == "signed_url_failed") ChatError.SignedUrlFailed else AuthError.Server(code, tag)
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapChatReadError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            // A 404 is chat-specific only with the conversation_not_found tag; any other 404
            // becomes Server(404, tag).
            404 -> if (tag == "conversation_not_found") ChatError.ConversationNotFound else AuthError.Server(code, tag)
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, tag)
        }
    }

    private fun executeCompleteProfile(request: Request): CompleteProfileResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapCompleteProfileError(r.code, responseBody)
            return json.decodeFromString(CompleteProfileResponse.serializer(), responseBody)
        }
    }

    /**
     * A 409 maps to ProfileAlreadyComplete without checking the tag. A 400 is split by tag into an
     * invalid date, an underage user or a malformed body.
     */
    private fun mapCompleteProfileError(code: Int, body: String): AuthError {
        val tag = parseErrorTag(body)
        return when (code) {
            409 -> AuthError.ProfileAlreadyComplete
            400 -> when (tag) {
                "invalid_dob" -> AuthError.InvalidDob
                "must_be_18_or_older" -> AuthError.Underage
                "invalid_body" -> AuthError.InvalidBody
                else -> AuthError.Server(code, tag)
            }
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, tag)
        }
    }

    /** POST /calls/initiate. */
    private fun executeInitiateCall(request: Request): InitiateResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            // Non-2xx responses go to mapInitiateError, which covers balance, blocking, busy and
            // configuration cases.
            if (!r.isSuccessful) throw mapInitiateError(r.code, responseBody)
            return json.decodeFromString(InitiateResponse.serializer(), responseBody)
        }
    }

    /**
     * Shared by call reads; the deserializer picks the result type, and mapCallReadError maps
     * failures.
     */
    private fun <T> executeCallRead(
        request: Request,
        deserializer: DeserializationStrategy<T>,
    ): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapCallReadError(r.code, responseBody)
            return json.decodeFromString(deserializer, responseBody)
        }
    }

    private fun executeSendGift(request: Request): SendGiftResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            // Gift failures go to mapSendGiftError, which can read both the balance and the call's
            // status from the body.
            if (!r.isSuccessful) throw mapSendGiftError(r.code, responseBody)
            return json.decodeFromString(SendGiftResponse.serializer(), responseBody)
        }
    }

    /**
     * The gift catalog uses the generic mapping and decodes the wrapper object; listGifts returns
     * only its list.
     */
    private fun executeGifts(request: Request): GiftCatalogResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapErrorResponse(r.code, responseBody)
            return json.decodeFromString(GiftCatalogResponse.serializer(), responseBody)
        }
    }

    private fun mapInitiateError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            // A 402 reports both the balance and the required amount; for example,
            // {"error":"insufficient_balance","balance":3,"required":10} gives
            // InsufficientBalance(3, 10). A body that fails to decode gives (0, 0).
            402 -> if (tag == "insufficient_balance" && body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(InsufficientBalanceBody.serializer(), body)
                }.getOrNull()
                CallError.InsufficientBalance(parsed?.balance ?: 0, parsed?.required ?: 0)
            } else {
                CallError.InsufficientBalance(0, 0)
            }
            // The 403 tags separate blocked, country-blocked and unavailable models; a 403 with
            // any other tag is a Server error.
            403 -> when (tag) {
                "blocked" -> CallError.Blocked
                "country_blocked" -> CallError.CountryBlocked
                "model_unavailable" -> CallError.ModelUnavailable
                else -> AuthError.Server(code, tag)
            }
            404 -> if (tag == "model_not_found") CallError.ModelNotFound else AuthError.Server(code, tag)
            // The 409 tag distinguishes whether the caller or the model is already in a call.
            409 -> when (tag) {
                "user_already_in_call" -> CallError.UserAlreadyInCall
                "model_already_in_call" -> CallError.ModelAlreadyInCall
                else -> AuthError.Server(code, tag)
            }
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            // A 503 is special only when tagged livekit_not_configured; other 503s stay Server
            // errors.
            503 -> if (tag == "livekit_not_configured") {
                CallError.LiveKitNotConfigured
            } else {
                AuthError.Server(code, tag)
            }
            else -> AuthError.Server(code, tag)
        }
    }

    /**
     * 403 and 404 map by status alone. A 429 is not singled out here and becomes Server(429, tag).
     */
    private fun mapCallReadError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            403 -> CallError.Forbidden
            404 -> CallError.CallNotFound
            401 -> AuthError.InvalidCredentials
            else -> AuthError.Server(code, tag)
        }
    }

    private fun executeStreamJoin(request: Request): StreamJoinResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapStreamJoinError(r.code, responseBody)
            return json.decodeFromString(StreamJoinResponse.serializer(), responseBody)
        }
    }

    private fun executeStreamTip(request: Request): SendStreamTipResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapStreamTipError(r.code, responseBody)
            return json.decodeFromString(SendStreamTipResponse.serializer(), responseBody)
        }
    }

    private fun executeStreamChat(request: Request): SendStreamChatResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val responseBody = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapStreamChatError(r.code, responseBody)
            return json.decodeFromString(SendStreamChatResponse.serializer(), responseBody)
        }
    }

    /**
     * Only a 404 and a tagged 503 get stream errors; every other status, including 401 and 429,
     * becomes Server(code, tag).
     */
    private fun mapStreamJoinError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            404 -> StreamError.StreamNotFound
            503 -> if (tag == "livekit_not_configured") {
                StreamError.LiveKitNotConfigured
            } else {
                AuthError.Server(code, tag)
            }
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapStreamTipError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            // A 402 tagged insufficient_balance carries the balance; for example, balance 2 gives
            // TipInsufficientBalance(2). Any other 402, or an unreadable body, gives 0.
            402 -> if (tag == "insufficient_balance" && body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(StreamTipInsufficientBalanceBody.serializer(), body)
                }.getOrNull()
                StreamError.TipInsufficientBalance(parsed?.balance ?: 0)
            } else {
                StreamError.TipInsufficientBalance(0)
            }
            // The 404 tag tells a missing stream from a missing gift; an untagged 404 is a Server
            // error.
            404 -> when (tag) {
                "stream_not_found" -> StreamError.StreamNotFound
                "gift_not_found" -> StreamError.GiftNotFound
                else -> AuthError.Server(code, tag)
            }
            409 -> if (tag == "stream_not_active") StreamError.StreamNotActive else AuthError.Server(code, tag)
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapStreamChatError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            404 -> if (tag == "stream_not_found") StreamError.StreamNotFound else AuthError.Server(code, tag)
            409 -> if (tag == "stream_not_active") StreamError.StreamNotActive else AuthError.Server(code, tag)
            // A 422 tagged message_blocked carries the categories. The list is empty when they are
            // unreadable or when a 422 has another tag.
            422 -> if (tag == "message_blocked" && body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(StreamChatBlockedBody.serializer(), body)
                }.getOrNull()
                StreamError.ChatMessageBlocked(parsed?.categories ?: emptyList())
            } else {
                StreamError.ChatMessageBlocked(emptyList())
            }
            429 -> AuthError.RateLimited
            // A 502 tagged chat_send_failed becomes ChatSendFailed; other 502s stay Server errors.
            502 -> if (tag == "chat_send_failed") StreamError.ChatSendFailed else AuthError.Server(code, tag)
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapSendGiftError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            402 -> if (tag == "insufficient_balance" && body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(SendInsufficientBalanceBody.serializer(), body)
                }.getOrNull()
                CallError.GiftInsufficientBalance(parsed?.balance ?: 0)
            } else {
                CallError.GiftInsufficientBalance(0)
            }
            // Any 403 on a gift send is Forbidden, regardless of its tag.
            403 -> CallError.Forbidden
            404 -> when (tag) {
                "call_not_found" -> CallError.CallNotFound
                "gift_not_found" -> CallError.GiftNotFound
                else -> AuthError.Server(code, tag)
            }
            // A 409 ignores the tag and reads the call's status from the body when one is present;
            // for example, {"status":"ended"} gives CallNotActive("ended"). A blank or unreadable
            // body gives null.
            409 -> if (body.isNotBlank()) {
                val parsed = runCatching {
                    json.decodeFromString(CallNotActiveBody.serializer(), body)
                }.getOrNull()
                CallError.CallNotActive(parsed?.status)
            } else {
                CallError.CallNotActive(null)
            }
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, tag)
        }
    }

    private fun executeSignup(request: Request): SignupResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                throw mapSignupError(r.code, body)
            }
            return json.decodeFromString(SignupResponse.serializer(), body)
        }
    }

    private fun executeLogin(request: Request): LoginResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                throw mapLoginError(r.code, body)
            }
            return json.decodeFromString(LoginResponse.serializer(), body)
        }
    }

    private fun executeRefresh(request: Request): RefreshResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                throw mapRefreshError(r.code, body)
            }
            return json.decodeFromString(RefreshResponse.serializer(), body)
        }
    }

    /**
     * Generic executor for calls with no area-specific statuses. Failures go through
     * mapErrorResponse, so only 401 and 429 are typed.
     */
    private fun <T> execute(request: Request, deserializer: DeserializationStrategy<T>): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapErrorResponse(r.code, body)
            return json.decodeFromString(deserializer, body)
        }
    }

    private fun mapSignupError(code: Int, body: String): AuthError {
        val errorTag = parseErrorTag(body)
        return when (code) {
            // A 400 is split by tag, and an unknown tag keeps code 400 inside Server.
            400 -> when (errorTag) {
                "signup_failed" -> AuthError.SignupFailed
                "must_be_18_or_older" -> AuthError.Underage
                "invalid_dob" -> AuthError.InvalidDob
                "weak_password" -> AuthError.WeakPassword
                "email_already_registered" -> AuthError.EmailAlreadyRegistered
                "invalid_body" -> AuthError.InvalidBody
                else -> AuthError.Server(code, errorTag)
            }
            // Statuses other than 400 and 429 fall back to mapErrorResponse, so a 401 still maps
            // to InvalidCredentials.
            429 -> AuthError.RateLimited
            else -> mapErrorResponse(code, body)
        }
    }

    private fun mapLoginError(code: Int, body: String): AuthError {
        val errorTag = parseErrorTag(body)
        return when (code) {
            // A 403 with any tag other than email_not_confirmed stays a Server error.
            403 -> when (errorTag) {
                "email_not_confirmed" -> AuthError.EmailNotConfirmed
                else -> AuthError.Server(code, errorTag)
            }
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, errorTag)
        }
    }

    /**
     * Only 401 is typed; a 429 here becomes Server(429, tag), not RateLimited.
     */
    private fun mapRefreshError(code: Int, body: String): AuthError {
        val errorTag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidRefreshToken
            else -> AuthError.Server(code, errorTag)
        }
    }

    private fun <T> executeCatalog(request: Request, deserializer: DeserializationStrategy<T>): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapCatalogError(r.code, body)
            return json.decodeFromString(deserializer, body)
        }
    }

    /**
     * 404 and 400 map by status alone, so any catalog 404, including one from a list call, is
     * ModelNotFound.
     */
    private fun mapCatalogError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            404 -> CatalogError.ModelNotFound
            400 -> CatalogError.InvalidQuery
            else -> AuthError.Server(code, tag)
        }
    }

    /**
     * The block flag is passed straight to mapModerationError so that block and unblock share one
     * executor.
     */
    private fun <T> executeModeration(
        request: Request,
        deserializer: DeserializationStrategy<T>,
        block: Boolean,
    ): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapModerationError(r.code, body, block)
            return json.decodeFromString(deserializer, body)
        }
    }

    /**
     * A 404 is typed only for blocks and a 403 only for unblocks. The same status on the other
     * operation, or with another tag, stays Server(code, tag).
     */
    private fun mapModerationError(code: Int, body: String, block: Boolean): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            404 -> if (block && tag == "model_not_found") {
                ModerationError.BlockModelNotFound
            } else {
                AuthError.Server(code, tag)
            }
            403 -> if (!block && tag == "forbidden") {
                ModerationError.UnblockForbidden
            } else {
                AuthError.Server(code, tag)
            }
            else -> AuthError.Server(code, tag)
        }
    }

    private fun <T> executeReport(request: Request, deserializer: DeserializationStrategy<T>): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapReportError(r.code, body)
            return json.decodeFromString(deserializer, body)
        }
    }

    /**
     * Only a 404 tagged target_not_found is report-specific; 401 and 429 map as usual.
     */
    private fun mapReportError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            404 -> if (tag == "target_not_found") {
                ModerationError.ReportTargetNotFound
            } else {
                AuthError.Server(code, tag)
            }
            else -> AuthError.Server(code, tag)
        }
    }

    /**
     * Read path for the feed and single posts, sharing mapExploreError with the like calls.
     */
    private fun <T> executeExploreRead(
        request: Request,
        deserializer: DeserializationStrategy<T>,
    ): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapExploreError(r.code, body)
            return json.decodeFromString(deserializer, body)
        }
    }

    /**
     * Like and unlike share this executor, and both decode a LikeResponse.
     */
    private fun executeExploreLike(request: Request): LikeResponse {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapExploreError(r.code, body)
            return json.decodeFromString(LikeResponse.serializer(), body)
        }
    }

    /**
     * Internal rather than private, so the createAvatarUploadUrl extension in this package can
     * reuse it alongside patchMe.
     */
    internal fun <T> executeAccount(request: Request, deserializer: DeserializationStrategy<T>): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapAccountError(r.code, body)
            return json.decodeFromString(deserializer, body)
        }
    }

    private fun <T> executeFollows(request: Request, deserializer: DeserializationStrategy<T>): T {
        val response = try {
            client.newCall(request).execute()
        } catch (e: IOException) {
            throw AuthError.Network(e)
        }
        response.use { r ->
            val body = r.body?.string().orEmpty()
            if (!r.isSuccessful) throw mapFollowsError(r.code, body)
            return json.decodeFromString(deserializer, body)
        }
    }

    /**
     * Only a 404 tagged model_not_found is follow-specific; other 404s become Server(404, tag).
     */
    private fun mapFollowsError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            404 -> if (tag == "model_not_found") {
                FollowError.ModelNotFound
            } else {
                AuthError.Server(code, tag)
            }
            429 -> AuthError.RateLimited
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapAccountError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            400 -> if (tag == "invalid_body") {
                AccountError.InvalidBody
            } else {
                AuthError.Server(code, tag)
            }
            // Only the signed_url_failed tag turns a 500 into AccountError.SignedUrlFailed; other
            // 500s become Server(500, tag).
            500 -> if (tag == "signed_url_failed") {
                AccountError.SignedUrlFailed
            } else {
                AuthError.Server(code, tag)
            }
            else -> AuthError.Server(code, tag)
        }
    }

    private fun mapExploreError(code: Int, body: String): Exception {
        val tag = parseErrorTag(body)
        return when (code) {
            401 -> AuthError.InvalidCredentials
            429 -> AuthError.RateLimited
            // A 404 tagged post_not_found and a 400 tagged invalid_query are typed; the same
            // statuses with other tags fall to Server.
            404 -> if (tag == "post_not_found") {
                ExploreError.PostNotFound
            } else {
                AuthError.Server(code, tag)
            }
            400 -> if (tag == "invalid_query") {
                ExploreError.InvalidQuery
            } else {
                AuthError.Server(code, tag)
            }
            else -> AuthError.Server(code, tag)
        }
    }

    /**
     * The feed works with or without a session, because the bearer header is added only for a
     * non-blank token. For example, limit 20 and cursor "abc" give /explore?limit=20&cursor=abc.
     */
    suspend fun listFeed(
        accessToken: String? = null,
        limit: Int? = null,
        cursor: String? = null,
    ): FeedListResponse =
        withContext(Dispatchers.IO) {
            val urlBuilder = "$baseUrl/explore".toHttpUrl().newBuilder()
            // limit is sent whenever it is non-null, 0 included; the cursor is sent only when it
            // is non-blank.
            limit?.let { urlBuilder.addQueryParameter("limit", it.toString()) }
            if (!cursor.isNullOrBlank()) {
                urlBuilder.addQueryParameter("cursor", cursor)
            }
            val requestBuilder = Request.Builder()
                .url(urlBuilder.build())
                .get()
            if (!accessToken.isNullOrBlank()) {
                requestBuilder.addHeader("Authorization", "Bearer $accessToken")
            }
            executeExploreRead(requestBuilder.build(), FeedListResponse.serializer())
        }

    /**
     * accessToken comes first with a default, but postId has none, so a positional call must pass
     * both or name postId.
     */
    suspend fun getPost(accessToken: String? = null, postId: String): FeedItem =
        withContext(Dispatchers.IO) {
            val requestBuilder = Request.Builder()
                .url("$baseUrl/explore/posts/${postId.encodePathSegment()}")
                .get()
            if (!accessToken.isNullOrBlank()) {
                requestBuilder.addHeader("Authorization", "Bearer $accessToken")
            }
            executeExploreRead(requestBuilder.build(), FeedItem.serializer())
        }

    /**
     * Like and unlike hit the same URL; the HTTP method alone picks the action, POST with an empty
     * body here and DELETE below.
     */
    suspend fun likePost(accessToken: String, postId: String): LikeResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/explore/posts/${postId.encodePathSegment()}/like")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(ByteArray(0).toRequestBody())
                .build()
            executeExploreLike(request)
        }

    suspend fun unlikePost(accessToken: String, postId: String): LikeResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/explore/posts/${postId.encodePathSegment()}/like")
                .addHeader("Authorization", "Bearer $accessToken")
                .delete()
                .build()
            executeExploreLike(request)
        }

    /**
     * Stream listing sends no Authorization header and uses the generic mapping.
     */
    suspend fun listStreams(): LiveStreamListResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/streams")
                .get()
                .build()
            execute(request, LiveStreamListResponse.serializer())
        }

    /**
     * A plain GET with no token; any 404 maps to StreamNotFound, whatever its tag.
     */
    suspend fun joinStream(streamId: String): StreamJoinResponse =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/streams/${streamId.encodePathSegment()}")
                .get()
                .build()
            executeStreamJoin(request)
        }

    suspend fun sendStreamTip(
        accessToken: String,
        streamId: String,
        giftId: String,
        clientToken: String,
    ): SendStreamTipResponse =
        withContext(Dispatchers.IO) {
            // giftId and clientToken go in the body, while the stream id is path-encoded into the
            // URL.
            val payload = json.encodeToString(
                SendStreamTipRequest.serializer(),
                SendStreamTipRequest(giftId = giftId, clientToken = clientToken),
            )
            val request = Request.Builder()
                .url("$baseUrl/streams/${streamId.encodePathSegment()}/tip")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeStreamTip(request)
        }

    suspend fun sendStreamChat(
        accessToken: String,
        streamId: String,
        message: String,
    ): SendStreamChatResponse =
        withContext(Dispatchers.IO) {
            // Only the message text goes in the body; failures map through mapStreamChatError.
            val payload = json.encodeToString(
                SendStreamChatRequest.serializer(),
                SendStreamChatRequest(message = message),
            )
            val request = Request.Builder()
                .url("$baseUrl/streams/${streamId.encodePathSegment()}/chat")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeStreamChat(request)
        }

    suspend fun getCall(accessToken: String, callId: String): CallSummaryDto =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/calls/${callId.encodePathSegment()}")
                .addHeader("Authorization", "Bearer $accessToken")
                .get()
                .build()
            // A 403 or 404 on a call read maps by status alone to Forbidden or CallNotFound.
            executeCallRead(request, CallSummaryDto.serializer())
        }

    suspend fun initiateCall(
        accessToken: String,
        modelId: String,
        fromStreamId: String? = null,
    ): InitiateResponse =
        withContext(Dispatchers.IO) {
            // fromStreamId is optional, and the default Json leaves it out of the body when it is
            // null.
            val payload = json.encodeToString(
                InitiateRequest.serializer(),
                InitiateRequest(modelId = modelId, fromStreamId = fromStreamId),
            )
            val request = Request.Builder()
                .url("$baseUrl/calls/initiate")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeInitiateCall(request)
        }

    /**
     * Needs no token and returns just the gifts list from the catalog wrapper.
     */
    suspend fun listGifts(): List<GiftCatalogItem> =
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/gifts")
                .get()
                .build()
            executeGifts(request).gifts
        }

    suspend fun sendCallGift(
        accessToken: String,
        callId: String,
        giftId: String,
        clientToken: String,
    ): SendGiftResponse =
        withContext(Dispatchers.IO) {
            val payload = json.encodeToString(
                SendGiftRequest.serializer(),
                SendGiftRequest(giftId = giftId, clientToken = clientToken),
            )
            // callId is path-encoded; gift errors map through mapSendGiftError.
            val request = Request.Builder()
                .url("$baseUrl/calls/${callId.encodePathSegment()}/gift")
                .addHeader("Authorization", "Bearer $accessToken")
                .post(payload.toRequestBody(mediaTypeJson))
                .build()
            executeSendGift(request)
        }

    companion object {
        /**
         * Shared rules for the default Json: unknown response fields are skipped, lenient parsing
         * accepts non-strict JSON, defaults are written out, and null properties are omitted on
         * encode while missing nullable ones read as null.
         */
        val defaultJson: Json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
            // explicitNulls = false is why payloads built from request classes omit null fields,
            // and why patchMe builds its body by hand to send a null.
            explicitNulls = false
        }

        /**
         * Plain client with 15-second connect, read and write timeouts; the constructor uses it
         * when no client is given.
         */
        fun defaultClient(): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()

        /**
         * Like [defaultClient], plus a [SessionEpochInterceptor] built from [epochProvider]
         * and [onSessionSuperseded].
         */
        fun defaultClient(
            epochProvider: () -> Int?,
            onSessionSuperseded: () -> Unit,
        ): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(
                    SessionEpochInterceptor(
                        epochProvider = epochProvider,
                        onSessionSuperseded = onSessionSuperseded,
                    ),
                )
                .build()
    }
}
