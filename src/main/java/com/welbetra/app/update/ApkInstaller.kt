/*
 * Downloads a self-update APK and hands it to the system package installer, falling back to
 * opening the URL in a browser whenever a step cannot go on. startUpdate checks the
 * install-sources permission, prepares the destination file and enqueues a DownloadManager
 * request. It then registers a one-shot receiver on the application context. When the matching
 * completion broadcast arrives, onDownloadFinished reads the download status, checks the SHA-256
 * through verifyApkHash, and passes the file to launchInstall. That method exposes the file
 * through a FileProvider URI.
 */
package com.welbetra.app.update

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.welbetra.app.R
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Drives the download + install handoff for self-update.
 *
 * Flow: [startUpdate] enqueues a [DownloadManager] request targeted at
 * `<Context.getExternalFilesDir(null)>/updates/welbetra-update-<versionCode>.apk`,
 * registers a [BroadcastReceiver] for `DOWNLOAD_COMPLETE`, and on
 * success hands the cached file off to the system package installer
 * via `ACTION_VIEW` + `FLAG_GRANT_READ_URI_PERMISSION`. If the
 * "Install unknown apps" pref for this package is off, the system
 * Settings screen is opened instead. If `DownloadManager` isn't
 * available on the device, the URL is opened in the browser as a
 * last-resort fallback.
 */
class ApkInstaller(private val context: Context) {

    /**
     * Kick off the download + install.
     *
     * @param apkUrl URL of the APK to download.
     * @param versionCode the new version's `versionCode`, used to
     *   build the destination filename.
     * @param expectedSha256 hex SHA-256 from the manifest.
     *   When non-blank we recompute the downloaded file's hash and
     *   delete it on mismatch. When blank the APK is accepted without
     *   a hash check.
     */
    fun startUpdate(apkUrl: String, versionCode: Int, expectedSha256: String) {
        // A blank URL returns without any Toast, log or browser fallback, because openInBrowser
        // would ignore it anyway.
        if (apkUrl.isBlank()) return

        // Surface the per-package install permission gate before kicking
        // off a network transfer the user can't even hand off to the
        // system installer.
        if (!ensureCanInstallPackages(apkUrl)) return

        // Downloads go under the app-specific external files directory, so the app needs no
        // storage permission to write there.
        val updatesDir = File(context.getExternalFilesDir(null), UPDATES_SUBDIR)
        // Directory creation is the first of several failure points that all give up on the
        // managed download and open the URL in a browser instead.
        if (!updatesDir.exists() && !updatesDir.mkdirs()) {
            Log.w(TAG, "Could not create updates dir; falling back to browser")
            openInBrowser(apkUrl)
            return
        }
        // The name is keyed only on versionCode, so versionCode 42 always maps to
        // welbetra-update-42.apk and a retry of the same version reuses that path.
        val destination = File(updatesDir, updateFileName(versionCode))
        // Deleting the old file keeps leftover bytes out of the hash check; whether the delete
        // succeeds is not checked.
        if (destination.exists()) {
            // A previous (possibly partial) download with the same
            // version — start clean so the receiver doesn't see stale
            // bytes from an earlier attempt.
            destination.delete()
        }

        // The safe cast turns a missing or unexpected service into null, which takes the browser
        // fallback.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        if (downloadManager == null) {
            Log.w(TAG, "DownloadManager unavailable; falling back to browser")
            openInBrowser(apkUrl)
            return
        }

        // The DownloadManager.Request constructor throws IllegalArgumentException for URIs whose
        // scheme is not http or https, so such URLs are sent to the browser.
        val request = try {
            DownloadManager.Request(Uri.parse(apkUrl))
                .setTitle(context.getString(R.string.update_dialog_title))
                .setDestinationUri(Uri.fromFile(destination))
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED,
                )
                .setMimeType(MIME_APK)
        } catch (t: Throwable) {
            Log.w(TAG, "DownloadManager.Request failed; falling back to browser", t)
            openInBrowser(apkUrl)
            return
        }

        // The enqueue call is wrapped separately, so a failure here still takes the browser
        // fallback.
        val downloadId = try {
            downloadManager.enqueue(request)
        } catch (t: Throwable) {
            Log.w(TAG, "DownloadManager.enqueue failed; falling back to browser", t)
            openInBrowser(apkUrl)
            return
        }

        Toast.makeText(context, R.string.update_downloading, Toast.LENGTH_SHORT).show()

        // The receiver is registered on, and later unregistered from, this same application
        // context, so it can outlive the Context passed to the constructor.
        val appContext = context.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // DownloadManager sends this broadcast for every download this app enqueues. The
                // id filter ignores the others, and a missing extra reads as -1.
                val completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // Broadcasts for other ids return before the finally block, so the receiver stays
                // registered until its own download completes.
                if (completedId != downloadId) return
                try {
                    // Because the unregister sits in a finally block, the receiver runs its work
                    // once even if verification or install throws.
                    onDownloadFinished(downloadManager, downloadId, destination, apkUrl, expectedSha256)
                } finally {
                    // Best-effort unregister so we don't leak the receiver
                    // for the lifetime of the app.
                    runCatching { appContext.unregisterReceiver(this) }
                }
            }
        }
        // RECEIVER_NOT_EXPORTED stops other apps from sending this receiver a fake completion
        // broadcast.
        ContextCompat.registerReceiver(
            appContext,
            receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    private fun onDownloadFinished(
        downloadManager: DownloadManager,
        downloadId: Long,
        target: File,
        apkUrl: String,
        expectedSha256: String,
    ) {
        // Kotlin's use closes the cursor after the status is read, and it also accepts a null
        // cursor, which readStatus maps to STATUS_FAILED.
        val status = downloadManager.query(
            DownloadManager.Query().setFilterById(downloadId),
        ).use { cursor -> cursor.readStatus() }
        // A download can report success yet leave no file at the target, so both conditions are
        // required before hashing.
        if (status != DownloadManager.STATUS_SUCCESSFUL || !target.exists()) {
            Log.w(TAG, "Download failed: status=$status path=${target.absolutePath}")
            Toast.makeText(context, R.string.update_download_failed, Toast.LENGTH_LONG).show()
            openInBrowser(apkUrl)
            return
        }

        // A read error while hashing yields null and then an empty string. That can only pass the
        // check when no hash was advertised.
        val actual = runCatching { sha256Hex(target) }.getOrNull()
        // A mismatch deletes the file and stops without a browser fallback, unlike the other
        // failure paths.
        if (!verifyApkHash(actualHexLower = actual.orEmpty(), expected = expectedSha256)) {
            Log.w(TAG, "SHA-256 mismatch; deleting downloaded apk")
            target.delete()
            Toast.makeText(context, R.string.update_hash_mismatch, Toast.LENGTH_LONG).show()
            return
        }

        launchInstall(target, apkUrl)
    }

    private fun launchInstall(file: File, fallbackUrl: String) {
        // For a package named com.welbetra.app, the authority becomes
        // com.welbetra.app.fileprovider. getUriForFile throws when no provider with that authority
        // covers the file, and that lands in the catch.
        val authority = context.packageName + FILE_PROVIDER_SUFFIX
        val uri = try {
            FileProvider.getUriForFile(context, authority, file)
        } catch (t: Throwable) {
            Log.w(TAG, "FileProvider.getUriForFile failed; falling back to browser", t)
            openInBrowser(fallbackUrl)
            return
        }
        // The installer reads a content URI rather than a file path, so the read grant is what
        // lets it open the APK. NEW_TASK is needed because the context need not be an Activity.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, MIME_APK)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No activity to install APK; falling back to browser", e)
            openInBrowser(fallbackUrl)
        }
    }

    /**
     * Returns true iff we can hand the cached APK to the system
     * installer immediately. When the per-package opt-in is missing we
     * open the system Settings screen and surface a Toast explaining
     * what to do; the caller is expected to abort the current attempt
     * and let the user retry after granting the permission.
     */
    private fun ensureCanInstallPackages(apkUrl: String): Boolean {
        // When this returns true, the update goes ahead with no dialog. Every other path returns
        // false, so startUpdate never downloads on the same call that opened Settings.
        if (context.packageManager.canRequestPackageInstalls()) return true
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
            .setData(Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            Toast.makeText(
                context,
                R.string.update_install_sources_message,
                Toast.LENGTH_LONG,
            ).show()
        } catch (e: ActivityNotFoundException) {
            // If the Settings screen cannot be opened, the browser becomes the only route to the
            // APK.
            Log.w(TAG, "Manage unknown sources unavailable; falling back to browser", e)
            openInBrowser(apkUrl)
        }
        return false
    }

    private fun openInBrowser(apkUrl: String) {
        if (apkUrl.isBlank()) return
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "Browser fallback failed for $apkUrl", e)
            Toast.makeText(context, R.string.update_open_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Read the `STATUS_*` code from a query cursor. Returns
     * [DownloadManager.STATUS_FAILED] when the cursor is null, empty or
     * has no status column.
     */
    private fun Cursor?.readStatus(): Int {
        // moveToFirst also returns false for an empty cursor, so a download that was removed
        // before the query reads as failed.
        if (this == null || !moveToFirst()) return DownloadManager.STATUS_FAILED
        val idx = getColumnIndex(DownloadManager.COLUMN_STATUS)
        if (idx < 0) return DownloadManager.STATUS_FAILED
        return getInt(idx)
    }

    /**
     * The file is read in 8 KB chunks, so the APK is never held fully in memory. read returns -1
     * at end of stream, which ends the loop.
     */
    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n <= 0) break
                digest.update(buf, 0, n)
            }
        }
        // SHA-256 yields 32 bytes, which produce a 64-character lowercase hex string.
        val hash = digest.digest()
        val sb = StringBuilder(hash.size * 2)
        for (b in hash) {
            // %02x formats a negative Byte as its unsigned value, so the byte -85 appends "ab",
            // and the byte 5 appends "05".
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    companion object {
        private const val TAG = "PriveApkInstaller"
        private const val UPDATES_SUBDIR = "updates"
        private const val FILE_PROVIDER_SUFFIX = ".fileprovider"
        private const val MIME_APK = "application/vnd.android.package-archive"
    }
}
