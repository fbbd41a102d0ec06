package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Body of `POST /calls/initiate`; a null [fromStreamId] is left out (explicitNulls is off).
 */
@Serializable
data class InitiateRequest(val modelId: String, val fromStreamId: String? = null)
