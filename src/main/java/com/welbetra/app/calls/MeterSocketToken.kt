package com.welbetra.app.calls

import com.welbetra.app.auth.AuthGraph

/**
 * Socket token provider: hands the meter socket a freshly ensured auth token.
 */
internal suspend fun meterSocketToken(): String? =
    AuthGraph.authRepository.ensureFreshToken()
