/*
 * Carries one report record for kotlinx serialization, with most values as plain strings.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Keys with defaults may be omitted when decoding; all other keys are required.
 */
@Serializable
data class ReportDto(
    val id: String,
    val reporterUserId: String? = null,
    val targetType: String,
    val targetId: String,
    val modelId: String? = null,
    val reason: String,
    val note: String? = null,
    val status: String,
    val createdAt: String,
    val resolvedAt: String? = null
)
