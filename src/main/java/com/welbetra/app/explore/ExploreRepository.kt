/*
 * Wraps feed, post, like and unlike calls so each first asks ensureToken for a token and passes it
 * on. The calls are suspend lambdas, so the primary constructor can take other implementations,
 * while the secondary constructor binds them to ApiClient and AuthRepository. Read calls forward a
 * null token, but like and unlike throw without one. listFeedForModel follows page cursors and
 * keeps only posts whose model id matches.
 */
package com.welbetra.app.explore

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.FeedItem
import com.welbetra.app.net.FeedListResponse
import com.welbetra.app.net.LikeResponse

/**
 * Loads feed posts and toggles likes, fetching a fresh auth token before every call.
 */
class ExploreRepository(
    private val ensureToken: suspend () -> String?,
    private val listCall: suspend (token: String?, limit: Int?, cursor: String?) -> FeedListResponse,
    private val getCall: suspend (token: String?, postId: String) -> FeedItem?,
    private val likeCall: suspend (token: String, postId: String) -> LikeResponse,
    private val unlikeCall: suspend (token: String, postId: String) -> LikeResponse,
) {
    /**
     * Each lambda forwards its arguments unchanged to the same-named client method or to
     * ensureFreshToken.
     */
    constructor(apiClient: ApiClient, authRepository: AuthRepository) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        listCall = { token, limit, cursor -> apiClient.listFeed(token, limit, cursor) },
        getCall = { token, postId -> apiClient.getPost(token, postId) },
        likeCall = { token, postId -> apiClient.likePost(token, postId) },
        unlikeCall = { token, postId -> apiClient.unlikePost(token, postId) },
    )

    suspend fun listFeed(limit: Int? = null, cursor: String? = null): FeedListResponse {
        val token = ensureToken()
        return listCall(token, limit, cursor)
    }

    suspend fun getPost(postId: String): FeedItem? {
        val token = ensureToken()
        return getCall(token, postId)
    }

    suspend fun like(postId: String): LikeResponse {
        // The elvis operator turns a null token into an IllegalStateException, so no like request
        // is sent.
        val token = ensureToken() ?: error("no session")
        return likeCall(token, postId)
    }

    suspend fun unlike(postId: String): LikeResponse {
        val token = ensureToken() ?: error("no session")
        return unlikeCall(token, postId)
    }

    /** Pages through the feed and keeps only the posts of the given model. */
    suspend fun listFeedForModel(
        modelId: String,
        targetCount: Int = 500,
        maxPages: Int = 50,
    ): List<FeedItem> {
        if (modelId.isBlank()) return emptyList()
        // One token is fetched for the whole loop and reused on every page.
        val token = ensureToken()
        val collected = mutableListOf<FeedItem>()
        var cursor: String? = null
        var pages = 0
        // The loop ends after maxPages requests, once targetCount matches are held, or when
        // nextCursor is null. For example, maxPages 0 returns an empty list without any request.
        while (pages < maxPages && collected.size < targetCount) {
            val page = listCall(token, null, cursor)
            collected += page.posts.filter { it.model.id == modelId }
            cursor = page.nextCursor
            pages++
            if (cursor == null) break
        }
        // The last page can overshoot, so the list is trimmed. For example, 498 held plus 5
        // matches gives 503, which is cut to 500.
        return collected.take(targetCount)
    }
}
