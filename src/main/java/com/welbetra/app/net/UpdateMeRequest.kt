/*
 * Profile update fields: each defaults to null, except clearAvatar, which defaults to false.
 */
package com.welbetra.app.net

data class UpdateMeRequest(
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val clearAvatar: Boolean = false,
    val emailNotifications: Boolean? = null,
)
