/*
 * Wraps chat network calls behind a session check: each call other than the byte upload first asks
 * the injected token function for an access token, then passes that token and the caller's
 * arguments to the matching injected function and returns its response unchanged. Nothing is
 * cached or shared between calls, so each request asks for a token again. The primary constructor
 * takes the functions directly, which lets them be replaced in isolation, while the secondary one
 * binds them to ApiClient and AuthRepository.
 */
package com.welbetra.app.chat

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.ChatMessagesResponse
import com.welbetra.app.net.ConversationListResponse
import com.welbetra.app.net.MarkReadResponse
import com.welbetra.app.net.MediaUploadUrlResponse
import com.welbetra.app.net.SendMessageMediaRef
import com.welbetra.app.net.SendMessageResponse

/**
 * Repository domaine chat.
 *
 * Le repo est une mince couche qui :
 *  - récupère le jeton de session via [ensureToken] ;
 *  - délègue aux appels injectés ;
 *  - lève `IllegalStateException("no session")` si aucun jeton n'est disponible.
 *
 * Constructeur secondaire via [ApiClient] + [AuthRepository] pour l'usage
 * standard ; le primary `(ensureToken, listConversationsCall, ...)` reçoit
 * directement les appels.
 *
 * Pipeline d'attachement :
 *   - [createMediaUploadUrl] : récupère l'URL signée via backend.
 *   - [uploadBytes] : envoie les octets vers l'URL signée.
 *   - [sendMessage] : accepte un [media] optionnel.
 */
class ChatRepository(
    private val ensureToken: suspend () -> String?,
    private val listConversationsCall:
        suspend (accessToken: String, lang: String?) -> ConversationListResponse,
    private val listMessagesCall:
        suspend (accessToken: String, conversationId: String, lang: String?)
        -> ChatMessagesResponse,
    private val sendMessageCall: suspend (
        accessToken: String,
        modelId: String,
        body: String,
        clientToken: String,
        media: SendMessageMediaRef?,
    ) -> SendMessageResponse,
    private val createUploadUrlCall:
        suspend (accessToken: String, mediaType: String) -> MediaUploadUrlResponse,
    private val uploadBytesCall:
        suspend (uploadUrl: String, body: ByteArray, contentType: String) -> Unit,
    private val markReadCall: suspend (accessToken: String, conversationId: String)
        -> MarkReadResponse,
) {

    /** Constructeur standard runtime : passe par ApiClient et AuthRepository. */
    constructor(
        apiClient: ApiClient,
        authRepository: AuthRepository,
    ) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        listConversationsCall = { token, lang -> apiClient.getConversations(token, lang) },
        listMessagesCall = { token, conversationId, lang ->
            apiClient.getConversationMessages(token, conversationId, lang)
        },
        sendMessageCall = { token, modelId, body, clientToken, media ->
            apiClient.sendMessage(
                accessToken = token,
                modelId = modelId,
                body = body,
                clientToken = clientToken,
                media = media,
            )
        },
        createUploadUrlCall = { token, mediaType ->
            apiClient.createMessageMediaUploadUrl(token, mediaType)
        },
        uploadBytesCall = { url, bytes, contentType ->
            apiClient.uploadBytesToSignedUrl(url, bytes, contentType)
        },
        markReadCall = { token, conversationId ->
            apiClient.markConversationRead(token, conversationId)
        },
    )

    /**
     * A null lang is passed through as is; this method does not pick a default language.
     */
    suspend fun listConversations(lang: String? = null): ConversationListResponse {
        // The token is asked for before the call is made, so a missing session fails here and no
        // request is sent.
        val token = ensureToken() ?: error("no session")
        return listConversationsCall(token, lang)
    }

    /**
     * Gets the messages of one conversation with the same token step; conversationId is forwarded
     * without any check, so an empty or unknown id is left to the called function.
     */
    suspend fun listMessages(
        conversationId: String,
        lang: String? = null,
    ): ChatMessagesResponse {
        val token = ensureToken() ?: error("no session")
        return listMessagesCall(token, conversationId, lang)
    }

    /**
     * clientToken and media are passed through unchanged; if media is left at its null default,
     * the send function gets null for it.
     */
    suspend fun sendMessage(
        modelId: String,
        body: String,
        clientToken: String,
        media: SendMessageMediaRef? = null,
    ): SendMessageResponse {
        val token = ensureToken() ?: error("no session")
        return sendMessageCall(token, modelId, body, clientToken, media)
    }

    /**
     * Returns the upload URL response from the backend; its fields are not read or checked here.
     */
    suspend fun createMediaUploadUrl(mediaType: String): MediaUploadUrlResponse {
        val token = ensureToken() ?: error("no session")
        return createUploadUrlCall(token, mediaType)
    }

    /**
     * No token is asked for, so this runs even with no session; only the URL, bytes and content
     * type are forwarded, and any failure comes from the called function.
     */
    suspend fun uploadBytes(signedUrl: String, bytes: ByteArray, contentType: String) {
        uploadBytesCall(signedUrl, bytes, contentType)
    }

    /**
     * Uses the same token-then-call pattern as the other methods and returns the mark-read
     * response unchanged.
     */
    suspend fun markRead(conversationId: String): MarkReadResponse {
        val token = ensureToken() ?: error("no session")
        return markReadCall(token, conversationId)
    }
}
