/*
 * Serializable mark-read reply; missing fields decode as false and 0.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class MarkReadResponse(
    val ok: Boolean = false,
    val marked: Int = 0,
)
