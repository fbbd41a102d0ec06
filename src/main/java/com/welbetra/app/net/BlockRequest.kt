/*
 * Holds a single model identifier string that can be encoded and decoded through
 * kotlinx.serialization.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class BlockRequest(val modelId: String)
