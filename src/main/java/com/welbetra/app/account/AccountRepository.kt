/*
 * Wraps the account API behind injected suspend functions, and fetches a session token before
 * every server call. A null token makes fetchMe, patchMe, uploadAvatar and clearAvatar throw
 * IllegalStateException("no session"). An avatar change runs in a fixed order: get an upload
 * target, send the bytes, then patch the profile. Logout always ends by clearing local state,
 * whatever the server returned.
 */
package com.welbetra.app.account

import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.AvatarUploadResponse
import com.welbetra.app.net.CustomerMeDto
import com.welbetra.app.net.UpdateMeRequest

/**
 * Each network or session step comes in as a function, so the methods here only decide order and
 * token handling.
 */
class AccountRepository(
    private val ensureToken: suspend () -> String?,
    private val meCall: suspend (String) -> CustomerMeDto,
    private val patchMeCall: suspend (String, UpdateMeRequest) -> CustomerMeDto,
    private val createAvatarUploadCall: suspend (String, String) -> AvatarUploadResponse,
    private val putAvatarBytesCall: suspend (String, ByteArray, String) -> Unit,
    private val logoutCall: suspend (String) -> Unit,
    private val clearLocalSession: () -> Unit,
) {
    /**
     * Binds each step to ApiClient, and binds local cleanup to AuthRepository.logout.
     */
    constructor(apiClient: ApiClient, authRepository: AuthRepository) : this(
        ensureToken = { authRepository.ensureFreshToken() },
        meCall = { token -> apiClient.me(token) },
        patchMeCall = { token, request -> apiClient.patchMe(token, request) },
        createAvatarUploadCall = { token, contentType -> apiClient.createAvatarUploadUrl(token, contentType) },
        putAvatarBytesCall = { signedUrl, bytes, contentType ->
            apiClient.uploadAvatarBytes(signedUrl, bytes, contentType)
        },
        logoutCall = { token -> apiClient.logout(token) },
        clearLocalSession = { authRepository.logout() },
    )

    suspend fun fetchMe(): CustomerMeDto {
        val token = ensureToken() ?: error("no session")
        return meCall(token)
    }

    suspend fun patchMe(update: UpdateMeRequest): CustomerMeDto {
        val token = ensureToken() ?: error("no session")
        return patchMeCall(token, update)
    }

    suspend fun uploadAvatar(bytes: ByteArray, contentType: String): CustomerMeDto {
        val token = ensureToken() ?: error("no session")
        val upload = createAvatarUploadCall(token, contentType)
        // The bytes go to the signed URL without the session token. The profile changes only in
        // the later patch, so a failure here leaves avatarUrl as it was.
        putAvatarBytesCall(upload.upload.signedUrl, bytes, contentType)
        // The token is requested again rather than reused, so the patch gets whatever ensureToken
        // returns after the upload.
        val patchToken = ensureToken() ?: error("no session")
        return patchMeCall(
            patchToken,
            UpdateMeRequest(avatarUrl = upload.publicUrl),
        )
    }

    suspend fun clearAvatar(): CustomerMeDto {
        val token = ensureToken() ?: error("no session")
        return patchMeCall(token, UpdateMeRequest(clearAvatar = true))
    }

    /**
     * Best-effort logout against the server, then always clear local session.
     */
    suspend fun logout() {
        // Errors while getting a token are swallowed so that local cleanup still happens.
        val token = try {
            ensureToken()
        } catch (_: Throwable) {
            null
        }
        // A null or blank token skips the server call.
        if (token.isNullOrBlank()) {
            clearLocalSession()
            return
        }
        try {
            logoutCall(token)
        } catch (_: Throwable) {
            // Failure during server logout is non-fatal; local session is wiped regardless.
        }
        clearLocalSession()
    }
}
