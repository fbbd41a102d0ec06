package com.welbetra.app.update

import kotlinx.serialization.Serializable

/**
 * versionCode and apkUrl have no default, so a manifest must carry both.
 */
@Serializable
data class UpdateManifest(
    val versionCode: Int,
    val apkUrl: String,
    val notes: String = "",
    val versionName: String = "",
    // Absent minSupportedVersionCode => 0 => never forced, even if versionCode
    // jumped.
    val minSupportedVersionCode: Int = 0,
    val sha256: String = "",
)
