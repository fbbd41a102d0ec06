/*
 * Wraps a single ReportDto under a "report" key for serialization.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class ReportEnvelope(
    val report: ReportDto
)
