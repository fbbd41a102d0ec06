package com.welbetra.app.auth

import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.CustomerMeDto
import com.welbetra.app.net.LoginResponse
import com.welbetra.app.net.RefreshResponse
import com.welbetra.app.net.SignupResponse
import com.welbetra.app.net.UpdateMeRequest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Central place that owns the token lifecycle:
 *  - [login] / [completeGoogleSignIn] save fresh sessions.
 *  - [ensureFreshToken] refreshes when the access token is expired,
 *    using a Mutex so concurrent callers never fire duplicate refresh requests.
 *  - [logout] clears the stored session.
 *
 * The primary constructor takes small call-lambdas; the (apiClient, sessionStore) secondary
 * constructor wires them to the real [ApiClient] and [SessionStore].
 */
class AuthRepository(
    private val loadSession: () -> Session?,
    private val saveSession: (Session) -> Unit,
    private val clearSession: () -> Unit,
    private val isAccessTokenExpired: () -> Boolean,
    private val loginCall: suspend (email: String, password: String) -> LoginResponse,
    /** Signup returns a token-less response. */
    private val signupCall: suspend (email: String, password: String, dob: String, country: String?) -> SignupResponse,
    private val refreshCall: suspend (refreshToken: String) -> RefreshResponse,
    private val meCall: suspend (bearer: String) -> CustomerMeDto,
    private val patchMeCall: suspend (bearer: String, UpdateMeRequest) -> CustomerMeDto
) {

    /**
     * Convenience secondary constructor backed by the real [ApiClient] and [SessionStore].
     */
    constructor(apiClient: ApiClient, sessionStore: SessionStore) : this(
        loadSession = { sessionStore.load() },
        saveSession = { sessionStore.save(it) },
        clearSession = { sessionStore.clear() },
        isAccessTokenExpired = { sessionStore.isAccessTokenExpired() },
        loginCall = { email, pw -> apiClient.login(email, pw) },
        signupCall = { email, pw, dob, country -> apiClient.signup(email, pw, dob, country) },
        refreshCall = { rt -> apiClient.refresh(rt) },
        meCall = { bearer -> apiClient.me(bearer) },
        patchMeCall = { bearer, req -> apiClient.patchMe(bearer, req) }
    )

    companion object {
        /** Sentinel date of birth meaning the profile was never completed. */
        const val SENTINEL_DOB = "1900-01-01"
    }

    /**
     * Guards the refresh flight.
     */
    private val refreshMutex = Mutex()

    /**
     * Logs in, stores the session, and returns the [LoginResponse].
     */
    suspend fun login(
        email: String,
        password: String
    ): LoginResponse {
        val resp = loginCall(email, password)
        // Saved only after loginCall returns; a failed login leaves any existing session
        // untouched.
        saveSession(resp.toSession())
        return resp
    }

    /**
     * Signs up and passes through the server response.
     * Does NOT write the session.
     */
    suspend fun signup(
        email: String,
        password: String,
        dob: String,
        country: String?
    ): SignupResponse {
        return signupCall(email, password, dob, country)
    }

    /**
     * Fetches /me with the given access token, then saves the session with the returned id and email.
     */
    suspend fun completeGoogleSignIn(
        accessToken: String,
        refreshToken: String,
        expiresAt: Long
    ): CustomerMeDto {
        // /me runs before anything is saved, so if it throws no session is written for these
        // tokens.
        val me = meCall(accessToken)
        val session = Session(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAt = expiresAt,
            userId = me.id,
            email = me.email
        )
        saveSession(session)
        return me
    }

    /**
     * Returns the current stored session, or null if nothing is stored.
     */
    fun currentSession(): Session? = loadSession()

    /**
     * Returns a guaranteed-fresh access token, refreshing if needed.
     *
     * Fast path (no lock): token is valid.
     * Slow path (under refreshMutex): double-check after acquiring the lock — if another
     * coroutine already refreshed while we waited, reuse its result instead of refreshing again.
     *
     * Returns null if not logged in.
     */
    suspend fun ensureFreshToken(): String? {
        // Fast path — no lock
        val session = loadSession() ?: return null
        // Expiry comes from the isAccessTokenExpired lambda, not from the session value read just
        // above.
        if (!isAccessTokenExpired()) return session.accessToken

        // Slow path — single-flight refresh.
        // Double-check inside the lock: another coroutine may have refreshed while we were waiting.
        return refreshMutex.withLock {
            // Returns null if the session was cleared, for example by logout, while this coroutine
            // waited for the lock.
            val current = loadSession() ?: return@withLock null
            if (!isAccessTokenExpired()) return@withLock current.accessToken

            // Uses the refresh token reloaded under the lock, not the one read on the fast path,
            // since another coroutine may have already replaced it. If this call throws, nothing
            // is saved, the lock is released and the old session stays stored.
            val resp = refreshCall(current.refreshToken)
            // The copy keeps userId, email and any other fields from the stored session. If the
            // server sends no expiresAt, the previous expiry is kept.
            val updated = current.copy(
                accessToken = resp.accessToken,
                refreshToken = resp.refreshToken,
                expiresAt = resp.expiresAt ?: current.expiresAt
            )
            saveSession(updated)
            updated.accessToken
        }
    }

    /**
     * Fetches the profile using a fresh (auto-refreshed) access token.
     */
    suspend fun fetchMe(): CustomerMeDto {
        // Throws IllegalStateException when no session is stored; a failed refresh propagates its
        // own exception.
        val token = ensureFreshToken() ?: error("no session")
        return meCall(token)
    }

    /**
     * Patches the profile using a fresh access token.
     */
    suspend fun updateMe(update: UpdateMeRequest): CustomerMeDto {
        val token = ensureFreshToken() ?: error("no session")
        return patchMeCall(token, update)
    }

    /**
     * Returns true if the user's profile has dob=null or dob=[SENTINEL_DOB], meaning they need
     * to complete onboarding (set/confirm date of birth).
     */
    fun needsProfileCompletion(me: CustomerMeDto): Boolean {
        val dob = me.dob
        // This is an exact string match, so the same date in any other format does not count.
        return dob == null || dob == SENTINEL_DOB
    }

    /**
     * Clears local session state.
     */
    fun logout() {
        // Only local state is cleared; no server call is made here.
        clearSession()
    }

    /**
     * A response without expiresAt is stored with expiresAt = 0.
     */
    private fun LoginResponse.toSession() = Session(
        accessToken = accessToken,
        refreshToken = refreshToken,
        expiresAt = expiresAt ?: 0,
        userId = userId,
        email = email,
        sessionEpoch = sessionEpoch
    )
}
