package com.welbetra.app.update

sealed interface UpdateDecision {
    /** Nothing to offer: no newer version, or the manifest has no usable APK URL. */
    data object None : UpdateDecision

    data class Optional(
        val versionName: String,
        val notes: String,
        val apkUrl: String,
        val versionCode: Int,
        val sha256: String,
    ) : UpdateDecision

    /**
     * Same fields as Optional; decideUpdate returns it when the running versionCode is below
     * minSupportedVersionCode.
     */
    data class Forced(
        val versionName: String,
        val notes: String,
        val apkUrl: String,
        val versionCode: Int,
        val sha256: String,
    ) : UpdateDecision
}
