/*
 * Picks an update decision from the manifest; order matters, so a blank URL outranks a forced
 * minimum, which outranks a newer version.
 */
package com.welbetra.app.update

fun decideUpdate(currentVersionCode: Int, manifest: UpdateManifest): UpdateDecision = when {
    manifest.apkUrl.isBlank() ->
        UpdateDecision.None  // never offer an unlaunchable URL, not even when forced
    // Installed 5 with minimum 7 gives Forced; minimum 0 skips this.
    manifest.minSupportedVersionCode > 0 &&
        currentVersionCode < manifest.minSupportedVersionCode ->
        UpdateDecision.Forced(
            manifest.versionName, manifest.notes,
            manifest.apkUrl, manifest.versionCode, manifest.sha256,
        )
    // Equal versions fall through to None.
    currentVersionCode < manifest.versionCode ->
        UpdateDecision.Optional(
            manifest.versionName, manifest.notes,
            manifest.apkUrl, manifest.versionCode, manifest.sha256,
        )
    else -> UpdateDecision.None
}
