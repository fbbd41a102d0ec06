/*
 * Fetches the follow list and follows or unfollows a model, each time first getting a token from
 * ensureToken and passing it as the first argument to the matching injected call. A null token
 * throws IllegalStateException before any call is made.
 */
package com.welbetra.app.favorites

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.FollowMutationResponse
import com.welbetra.app.net.FollowedModel

/**
 * Follow list + toggle mutations. Tokens refresh via AuthRepository.
 */
class FavoritesRepository(
    private val ensureToken: suspend () -> String?,
    private val listCall: suspend (String) -> List<FollowedModel>,
    private val followCall: suspend (String, String) -> FollowMutationResponse,
    private val unfollowCall: suspend (String, String) -> FollowMutationResponse,
) {
    /**
     * Binds the four calls to authRepository and apiClient; the list call keeps only the follows
     * field of the response.
     */
    constructor(apiClient: ApiClient, authRepository: AuthRepository) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        listCall = { t -> apiClient.listFollows(t).follows },
        followCall = { t, id -> apiClient.followModel(t, id) },
        unfollowCall = { t, id -> apiClient.unfollowModel(t, id) },
    )

    suspend fun list(): List<FollowedModel> {
        val t = ensureToken() ?: error("no session")
        return listCall(t)
    }

    suspend fun follow(modelId: String): FollowMutationResponse {
        val t = ensureToken() ?: error("no session")
        // The response is returned unchanged, and any exception from the call propagates to the
        // caller.
        return followCall(t, modelId)
    }

    suspend fun unfollow(modelId: String): FollowMutationResponse {
        val t = ensureToken() ?: error("no session")
        return unfollowCall(t, modelId)
    }
}
