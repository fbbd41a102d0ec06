package com.welbetra.app.account

/**
 * Échec d'une opération de l'écran des blocages, en **tag sémantique** plutôt qu'en
 * message brut.
 */
enum class BlockedModelsErrorTag { Network, SessionExpired, UnblockForbidden, Generic }
