package com.welbetra.app.account

/**
 * État de l'écran d'affichage des comptes bloqués.
 *
 * [pendingUnblockModelId] : modelId en cours de déblocage. [loadErrorTag] : tag
 * sémantique de l'échec de chargement.
 */
data class BlockedModelsState(
    val isLoading: Boolean = false,
    val rows: List<BlockedRow> = emptyList(),
    val pendingUnblockModelId: String? = null,
    val loadErrorTag: BlockedModelsErrorTag? = null
)
