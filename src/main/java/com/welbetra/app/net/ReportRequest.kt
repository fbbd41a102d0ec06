/*
 * Serializable report payload naming a target, a reason and an optional note.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val targetType: String,
    val targetId: String,
    val reason: String,
    val note: String? = null,
)
