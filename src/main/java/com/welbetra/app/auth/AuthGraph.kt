package com.welbetra.app.auth

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.welbetra.app.BuildConfig
import com.welbetra.app.account.AccountRepository
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.calls.CallRepository
import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.catalog.CatalogRepository
import com.welbetra.app.chat.ChatRepository
import com.welbetra.app.explore.ExploreRepository
import com.welbetra.app.favorites.FavoritesRepository
import com.welbetra.app.net.ApiClient
import com.welbetra.app.streams.StreamRepository

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Manual composition / service locator: Activities resolve [apiClient] /
 * [authRepository] / [sessionStore] / [catalogRepository] and the other
 * repositories from here rather than constructing them. Must be initialised
 * once via [init] before use.
 */
object AuthGraph {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later token
     * registrations still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val supersededInFlight = AtomicBoolean(false)
    /**
     * Set by init; sessionStore and every lazy value built on it throw IllegalStateException if
     * first read before init.
     */
    private var application: Application? = null

    private fun requireApp(): Application = checkNotNull(application) {
        "AuthGraph.init(application) must be called before use"
    }

    val sessionStore: SessionStore by lazy { SessionStore(requireApp()) }

    val apiClient: ApiClient by lazy {
        ApiClient(
            BuildConfig.API_BASE_URL,
            ApiClient.defaultClient(
                { sessionStore.loadSessionEpoch() },
                // An auth failure is treated as the session having been superseded.
                { handleSessionSuperseded() },
            ),
        )
    }
    val authRepository: AuthRepository by lazy { AuthRepository(apiClient, sessionStore) }
    val catalogRepository: CatalogRepository by lazy { CatalogRepository(apiClient, authRepository) }

    /** Avatar/cover loader. */
    val catalogImageLoader: CatalogImageLoader by lazy { CatalogImageLoader() }

    /** Incoming-call list. */
    val callRepository: CallRepository by lazy { CallRepository(apiClient, authRepository) }

    /** Chat threads. */
    val chatRepository: ChatRepository by lazy { ChatRepository(apiClient, authRepository) }

    /** Public streams. */
    val streamRepository: StreamRepository by lazy { StreamRepository(apiClient, authRepository) }

    /** Explore content. */
    val exploreRepository: ExploreRepository by lazy { ExploreRepository(apiClient, authRepository) }

    /** Account / Balance / Settings. */
    val accountRepository: AccountRepository by lazy { AccountRepository(apiClient, authRepository) }

    /** Favorites list + toggle. */
    val favoritesRepository: FavoritesRepository by lazy { FavoritesRepository(apiClient, authRepository) }

    /**
     * Calling init again swaps the application, but lazy values already built keep whatever they
     * captured.
     */
    fun init(application: Application) {
        this.application = application
    }

    /**
     * The backend superseded this device's session. Wipe the store and route to
     * Login once — single-shot guarded so a storm of concurrent failures
     * produces one navigation.
     */
    private fun handleSessionSuperseded() {
        // Single-shot: re-armed on the main thread after the redirect has been attempted.
        if (!supersededInFlight.compareAndSet(false, true)) return
        val app = application ?: return
        // Synchronous wipe before navigating.
        sessionStore.clear()
        // CLEAR_TASK severs the existing task so only Login remains.
        Handler(Looper.getMainLooper()).post {
            val intent = Intent(app, LoginActivity::class.java).apply {
                // NEW_TASK is required because the start comes from the Application context, not
                // an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Marks this Login launch as a superseded-session redirect.
                putExtra(LoginActivity.EXTRA_SESSION_SUPERSEDED, true)
            }
            // A denied startActivity must not crash the process.
            runCatching { app.startActivity(intent) }
            // Re-armed only after the start attempt, so failures arriving before this are dropped;
            // a later failure can redirect again.
            supersededInFlight.set(false)
        }
    }

    /**
     * Register an FCM token with the backend. Fire-and-forget: no-op when the
     * graph isn't initialised, no session is held, no fresh access token is
     * available, or the call fails.
     */
    fun registerFcmTokenAsync(fcmToken: String) {
        // application is tested first because reading sessionStore without it would throw; with no
        // stored session nothing is launched.
        if (application == null || sessionStore.load() == null) return
        scope.launch {
            // Any exception, including from ensureFreshToken, is swallowed and not retried.
            runCatching {
                // A null token ends the coroutine without calling the backend.
                val access = authRepository.ensureFreshToken() ?: return@launch
                apiClient.registerDeviceToken(access, fcmToken)
            }
        }
    }
}
