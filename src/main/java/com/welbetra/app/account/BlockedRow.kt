package com.welbetra.app.account

// ── State shapes ──────────────────────────────────────────────────────────────

/** One merged row (block join model) ready to render. */
data class BlockedRow(
    val modelId: String,
    val displayName: String,
    val slug: String?,
    val photoUrl: String?,
    val createdBy: String,
    val isModelInitiated: Boolean,
)
