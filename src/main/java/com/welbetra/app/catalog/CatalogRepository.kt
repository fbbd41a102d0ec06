package com.welbetra.app.catalog

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.BlockListItem
import com.welbetra.app.net.BlockMutationResponse
import com.welbetra.app.net.CatalogListResponse
import com.welbetra.app.net.PublicModel
import com.welbetra.app.net.ReportDto

// ------------------------------------------------------------------
// Repository over ApiClient.
//
// The HTTP calls are injected as lambdas so they can be replaced without
// a network client. The secondary constructor wires the real ApiClient,
// with session tokens supplied by AuthRepository.
//
// Listing and fetching models need no token; blocks and reports require
// a session and fail with "no session" when none is available.
// ------------------------------------------------------------------
class CatalogRepository(
    private val ensureToken: suspend () -> String?,
    private val listCall: suspend (country: String?, online: Boolean, limit: Int?, offset: Int) -> CatalogListResponse,
    private val getCall: suspend (slug: String) -> PublicModel,
    private val listBlocksCall: suspend (token: String) -> List<BlockListItem>,
    private val blockCall: suspend (token: String, modelId: String) -> BlockMutationResponse,
    private val unblockCall: suspend (token: String, modelId: String) -> BlockMutationResponse,
    private val reportCall: suspend (token: String, targetType: String, targetId: String, reason: String, note: String?) -> ReportDto,
) {

    /** Production wiring: real authenticated client. */
    constructor(apiClient: ApiClient, authRepository: AuthRepository) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        listCall = { country, online, limit, offset -> apiClient.listCatalogModels(country, online, limit, offset) },
        getCall = { slug -> apiClient.getCatalogModel(slug) },
        listBlocksCall = { token -> apiClient.listBlocks(token).blocks },
        blockCall = { token, modelId -> apiClient.blockModel(token, modelId) },
        unblockCall = { token, modelId -> apiClient.unblockModel(token, modelId) },
        reportCall = { token, targetType, targetId, reason, note ->
            apiClient.createReport(token, targetType, targetId, reason, note).report
        },
    )

    /**
     * Public listing, so no token is requested. A null limit is passed through unchanged.
     */
    suspend fun listModels(
        country: String?,
        online: Boolean,
        limit: Int?,
        offset: Int,
    ): CatalogListResponse = listCall(country, online, limit, offset)

    suspend fun getModel(slug: String): PublicModel = getCall(slug)

    suspend fun listBlocks(): List<BlockListItem> {
        // error() throws IllegalStateException, so a signed-out caller gets an exception rather
        // than an empty list.
        val token = ensureToken() ?: error("no session")
        return listBlocksCall(token)
    }

    /** Returns the blocked flag reported back by the server. */
    suspend fun block(modelId: String): Boolean {
        // ensureToken runs on every call, so each request uses the token current at that moment. A
        // null token throws IllegalStateException before any request is sent.
        val token = ensureToken() ?: error("no session")
        return blockCall(token, modelId).blocked
    }

    /** Returns the blocked flag reported back by the server. */
    suspend fun unblock(modelId: String): Boolean {
        val token = ensureToken() ?: error("no session")
        // The result is the server's blocked flag, not a success flag, so a completed unblock
        // should return false.
        return unblockCall(token, modelId).blocked
    }

    suspend fun report(
        targetType: String,
        targetId: String,
        reason: String,
        note: String?,
    ): ReportDto {
        // Reports need a session. Without one this throws and reportCall is never invoked.
        val token = ensureToken() ?: error("no session")
        return reportCall(token, targetType, targetId, reason, note)
    }
}
