/*
 * Profile completion reply; an absent ok field decodes as false.
 */
package com.welbetra.app.net

import kotlinx.serialization.Serializable

@Serializable
data class CompleteProfileResponse(val ok: Boolean = false)
