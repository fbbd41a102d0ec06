/*
 * Holds the pure helpers ApkInstaller uses: a hash comparison and the destination file name.
 * Neither touches Android APIs.
 */
package com.welbetra.app.update

/**
 * Verify a downloaded APK against the SHA-256 advertised in the update
 * manifest.
 *
 * The caller computes [actualHexLower] from the on-disk file (see
 * [ApkInstaller]).
 *
 * Blank [expected] means the server didn't advertise a hash; the APK is
 * accepted and this returns `true`.
 *
 * Non-blank [expected] is trimmed and compared case-insensitively to
 * [actualHexLower]; any mismatch returns `false`, which the installer
 * treats as fatal: the downloaded APK is deleted and an explanatory
 * Toast is shown to the user.
 */
fun verifyApkHash(actualHexLower: String, expected: String): Boolean {
    // isBlank treats a whitespace-only hash the same as no hash at all.
    if (expected.isBlank()) return true
    // Only expected is trimmed. An expected value of "  AB12  " matches an actual value of "ab12",
    // but surrounding spaces on the actual value would not match.
    return actualHexLower.equals(expected.trim(), ignoreCase = true)
}

/**
 * Stable destination filename inside the app-specific updates cache,
 * keyed on versionCode so downloads of different versions don't collide.
 */
fun updateFileName(versionCode: Int): String = "welbetra-update-$versionCode.apk"
