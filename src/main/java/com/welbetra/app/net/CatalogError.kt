/*
 * Defines two catalog failures, each a singleton exception with a fixed message.
 */
package com.welbetra.app.net

sealed class CatalogError(message: String) : Exception(message) {
    data object InvalidQuery : CatalogError("invalid_query")
    data object ModelNotFound : CatalogError("not_found")
}
