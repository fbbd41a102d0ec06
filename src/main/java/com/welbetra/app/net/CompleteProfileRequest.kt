package com.welbetra.app.net

import kotlinx.serialization.Serializable

/** Body de requête : date de naissance + pays. */
@Serializable
data class CompleteProfileRequest(
	val dob: String,
	val country: String,
)
