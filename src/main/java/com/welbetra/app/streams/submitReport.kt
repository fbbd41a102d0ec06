package com.welbetra.app.streams

import com.welbetra.app.catalog.CatalogRepository
import com.welbetra.app.net.ReportDto

/**
 * Signaler le stream en cours. Une note vide ou blanche n’est pas envoyée.
 */
suspend fun submitReport(
    repo: CatalogRepository,
    streamId: String,
    reason: String,
    note: String?,
): ReportDto {
    // An empty or blank note becomes null. Other notes keep their spaces: " hi " stays " hi ".
    val nonBlankNote = note?.takeIf { it.isNotBlank() }
    // Target type is always "stream".
    return repo.report(
        targetType = "stream",
        targetId = streamId,
        reason = reason,
        note = nonBlankNote,
    )
}
