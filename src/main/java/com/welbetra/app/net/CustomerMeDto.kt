package com.welbetra.app.net

import kotlinx.serialization.Serializable

/**
 * Only id and email are required; a missing coinBalance decodes as zero.
 */
@Serializable
data class CustomerMeDto(
    val id: String,
    val email: String,
    val dob: String? = null,
    val country: String? = null,
    val createdAt: String? = null,
    val coinBalance: Int = 0,
    // Each of these fields is optional: an absent key deserialises to its default (null / true).
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val emailNotifications: Boolean = true
)
