package com.welbetra.app.calls

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.CallSummaryDto
import com.welbetra.app.net.GiftCatalogItem
import com.welbetra.app.net.InitiateResponse
import com.welbetra.app.net.SendGiftResponse

/**
 * Owns the call-related API surface: initiate, fetch summary, send a gift mid-call,
 * and load the gift catalog. Every method except the catalog load first obtains a
 * session token through `ensureToken` and fails with "no session" when there is none.
 */
class CallRepository(
    private val ensureToken: suspend () -> String?,
    private val initiateCall: suspend (String, String, String?) -> InitiateResponse,
    private val getCallCall: suspend (String, String) -> CallSummaryDto,
    private val giftCall: suspend (String, String, String, String) -> SendGiftResponse,
    private val giftCatalogCall: suspend () -> List<GiftCatalogItem>,
) {
    /**
     * Each lambda forwards straight to `ApiClient`. The primary constructor takes plain functions,
     * so any call can be replaced without an `ApiClient`.
     */
    constructor(apiClient: ApiClient, authRepository: AuthRepository) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        initiateCall = { token, modelId, fromStreamId -> apiClient.initiateCall(token, modelId, fromStreamId) },
        getCallCall = { token, callId -> apiClient.getCall(token, callId) },
        giftCall = { token, callId, giftId, clientToken -> apiClient.sendCallGift(token, callId, giftId, clientToken) },
        giftCatalogCall = { apiClient.listGifts() },
    )

    suspend fun initiate(modelId: String, fromStreamId: String? = null): InitiateResponse {
        // `error` throws IllegalStateException before `initiateCall` runs, so no request is sent
        // without a token. A token is requested again on every call, never cached here.
        val t = ensureToken() ?: error("no session")
        return initiateCall(t, modelId, fromStreamId)
    }

    suspend fun fetchSummary(callId: String): CallSummaryDto {
        val t = ensureToken() ?: error("no session")
        return getCallCall(t, callId)
    }

    suspend fun sendGift(callId: String, giftId: String, clientToken: String): SendGiftResponse {
        val t = ensureToken() ?: error("no session")
        return giftCall(t, callId, giftId, clientToken)
    }

    /**
     * The catalog load takes no token and skips `ensureToken`, so it still works when there is no
     * session.
     */
    suspend fun fetchGiftCatalog(): List<GiftCatalogItem> = giftCatalogCall()
}
