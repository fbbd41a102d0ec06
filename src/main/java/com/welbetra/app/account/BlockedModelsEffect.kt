package com.welbetra.app.account

/** Effet ponctuel de l'écran des blocages. */
sealed interface BlockedModelsEffect {
    /** Impossible de débloquer le compte (réseau, expiration, refus, service). */
    data class UnblockError(val tag: BlockedModelsErrorTag) : BlockedModelsEffect
}
