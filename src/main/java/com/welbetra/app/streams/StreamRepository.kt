/*
 * Exposes live-stream operations as injected suspend functions, so a caller or test can supply any
 * implementation for each one. The secondary constructor binds them to ApiClient and
 * AuthRepository. Listing, joining and catalog fetches pass straight through. Tipping and chatting
 * first fetch a session token and throw IllegalStateException if none is available, before any
 * network call.
 */
package com.welbetra.app.streams

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.GiftCatalogItem
import com.welbetra.app.net.LiveStreamListResponse
import com.welbetra.app.net.SendStreamChatResponse
import com.welbetra.app.net.SendStreamTipResponse
import com.welbetra.app.net.StreamJoinResponse

/**
 * Live-stream engagement: fetching streams, joining as a viewer,
 * sending gifts, and posting chat messages.
 */
class StreamRepository(
    private val ensureToken: suspend () -> String?,
    private val listStreamsCall: suspend () -> LiveStreamListResponse,
    private val joinStreamCall: suspend (streamId: String) -> StreamJoinResponse,
    private val tipCall: suspend (token: String, streamId: String, giftId: String, clientToken: String) -> SendStreamTipResponse,
    private val chatCall: suspend (token: String, streamId: String, text: String) -> SendStreamChatResponse,
    private val giftCatalogCall: suspend () -> List<GiftCatalogItem>,
) {
    /**
     * Each lambda forwards to ApiClient, and ensureToken delegates to ensureFreshToken, so every
     * tip or chat calls ensureFreshToken exactly once.
     */
    constructor(apiClient: ApiClient, authRepository: AuthRepository) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        listStreamsCall = { apiClient.listStreams() },
        joinStreamCall = { streamId -> apiClient.joinStream(streamId) },
        tipCall = { token, streamId, giftId, clientToken -> apiClient.sendStreamTip(token, streamId, giftId, clientToken) },
        chatCall = { token, streamId, text -> apiClient.sendStreamChat(token, streamId, text) },
        giftCatalogCall = { apiClient.listGifts() },
    )

    suspend fun listStreams(): LiveStreamListResponse = listStreamsCall()

    suspend fun joinStream(streamId: String): StreamJoinResponse = joinStreamCall(streamId)

    /** Sends a gift; fails when there is no session token. */
    suspend fun sendTip(streamId: String, giftId: String, clientToken: String): SendStreamTipResponse {
        val token = ensureToken() ?: throw IllegalStateException("no session")
        // clientToken is forwarded unchanged; this class neither generates nor checks it.
        return tipCall(token, streamId, giftId, clientToken)
    }

    suspend fun sendChat(streamId: String, message: String): SendStreamChatResponse {
        // A null token throws here, so chatCall never runs without a session.
        val token = ensureToken() ?: throw IllegalStateException("no session")
        return chatCall(token, streamId, message)
    }

    /**
     * No token is sent for the catalog, as with listing and joining.
     */
    suspend fun fetchGiftCatalog(): List<GiftCatalogItem> = giftCatalogCall()
}
