/*
 * Sends a presence heartbeat while the lifecycle is started. onStart launches one coroutine loop
 * on the injected scope. Each round asks authRepository.ensureFreshToken for a token, pings only
 * when it is non-null, and then waits intervalMillis. onStop cancels the loop, and loopJob holds
 * the single running loop between the two calls.
 */
package com.welbetra.app.presence

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welbetra.app.auth.AuthRepository
import com.welbetra.app.net.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 在线状态心跳：
 * - 在 onStart 与 onStop 之间每 [INTERVAL_MILLIS] 心跳一次；
 * - 单次刷新令牌或请求失败不会中断循环；无令牌时本轮跳过。
 *
 * 默认 scope 为独立的 SupervisorJob + IO，不随任何 Activity 取消。
 */
class PresencePinger(
    private val authRepository: AuthRepository,
    private val apiClient: ApiClient,
    private val intervalMillis: Long = INTERVAL_MILLIS,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : DefaultLifecycleObserver {

    private var loopJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        // Cancelling first means a second onStart without an onStop never leaves two loops
        // pinging.
        loopJob?.cancel()
        loopJob = scope.launch {
            while (isActive) {
                // Errors from refreshing the token or from pinging are swallowed here, so a failed
                // round only skips that ping.
                runCatching {
                    authRepository.ensureFreshToken()?.let { token ->
                        apiClient.pingPresence(token)
                    }
                }
                // The first ping goes out at once, and the delay comes after each attempt. With
                // the default 45_000 ms, pings are about 45 s plus request time apart.
                delay(intervalMillis)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        loopJob?.cancel()
        loopJob = null
    }

    companion object {
        const val INTERVAL_MILLIS = 45_000L
    }
}
