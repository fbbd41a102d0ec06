/*
 * Holds an error string and a list of categories; when input omits the categories field, it
 * decodes as an empty list.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class BlockedContentBody(
    val error: String,
    val categories: List<String> = emptyList(),
)
