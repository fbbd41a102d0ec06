/*
 * Robolectric tests of the in-app update flow that MainActivity starts. The app fetches
 * /app/update.json from the stub backend and prompts when a newer version is published. It then
 * downloads the APK through DownloadManager, checks it, and hands it to the installer, to the
 * unknown-sources setting or to a browser. startMain waits for a fresh manifest fetch. aDayPasses
 * moves back the last-check time that UpdateGate keeps in shared preferences, which lets the tests
 * get past the once-a-day limit on optional prompts. completeDownload performs the download itself
 * and sends the completion broadcast.
 */
package com.welbetra.app.update

import android.app.DownloadManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import java.io.File
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest : StubTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A start's update check is detected by counting the GET requests for the manifest.
     */
    private fun manifestFetches() = backend.recordedRequests().count { it.method == "GET" && it.path == "/app/update.json" }

    /** Starts Main; returns it once its update check has been answered. */
    private fun startMain(fetchesBefore: Int = manifestFetches()): MainActivity {
        val main = launch<MainActivity>().get()
        // fetchesBefore defaults to the count taken before launch, so the wait ends on this
        // start's own fetch.
        waitUntil { manifestFetches() > fetchesBefore }
        // Drains the activities Main has started, so a later nextStartedActivity returns only what
        // the update flow starts.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    /** Moves the last update check a day back, as the next day would find it. */
    private fun aDayPasses() {
        val prefs = app.getSharedPreferences(UpdateGate.PREFS_FILE, android.content.Context.MODE_PRIVATE)
        val last = prefs.getLong(UpdateGate.KEY_LAST_CHECK, 0L)
        // Subtracting 25 hours puts the last check more than a day in the past.
        prefs.edit().putLong(UpdateGate.KEY_LAST_CHECK, last - Duration.ofHours(25).toMillis()).commit()
    }

    /**
     * Only the latest dialog counts, and only while it is showing, so a dismissed prompt reads as
     * null.
     */
    private fun prompt(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun awaitPrompt(): AlertDialog {
        waitUntil { prompt() != null }
        return prompt()!!
    }

    /** Plays the device's DownloadManager: fetches what was enqueued into its destination, then reports it done. */
    private fun completeDownload(main: MainActivity, corrupt: Boolean = false): File {
        val dm = app.getSystemService(DownloadManager::class.java)
        // Takes the first row of the query, so the update's request is expected to be the first
        // download listed.
        val id = dm.query(DownloadManager.Query()).use { c ->
            assertTrue(c.moveToFirst())
            c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))
        }
        val request = shadowOf(dm).getRequest(id)
        val shadowRequest = Shadow.extract<ShadowDownloadManager.ShadowRequest>(request)
        // Fetches the enqueued URL from the stub backend with a plain OkHttp call.
        val bytes = OkHttpClient().newCall(Request.Builder().url(shadowRequest.uri.toString()).build()).execute()
            .use { it.body!!.bytes() }
        val file = File(shadowRequest.destination.path!!)
        file.parentFile!!.mkdirs()
        // With corrupt set, only the first half of the bytes is written, so the file's SHA-256 no
        // longer matches the one in the manifest.
        file.writeBytes(if (corrupt) bytes.copyOf(bytes.size / 2) else bytes)
        // The row reads as successful by the time the completion broadcast arrives.
        shadowRequest.status = DownloadManager.STATUS_SUCCESSFUL
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Idling runs the broadcast's handling on the main looper before the file is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return file
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        backend.publishedVersionCode = 2
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        signIn()
        val main = startMain()
        val dialog = awaitPrompt()
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        // With publishedVersionCode 2, the backend names the version 1.2.0 and its notes read
        // "What's new in 1.2.0"; the notes come after a blank line.
        assertEquals(main.getString(R.string.update_dialog_message, "1.2.0") + "\n\nWhat's new in 1.2.0", message)
        // An optional update shows its negative button.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.update_downloading), ShadowToast.getTextOfLatestToast())

        val apk = completeDownload(main)
        // The saved APK is named after the version code, 2.
        assertEquals("welbetra-update-2.apk", apk.name)
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a FileProvider content URI with read permission, and reading that URI
        // yields exactly the downloaded bytes.
        assertEquals("content://com.welbetra.app.fileprovider/updates/welbetra-update-2.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val handed = app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }
        assertArrayEquals(apk.readBytes(), handed)
    }

    @Test
    fun belowTheMinimumTheUpdateIsForcedOnEveryStartAndAnOptionalOneOnceADay() {
        signIn()
        // A 503 on the manifest produces no prompt; the sleep and the idle give the failed fetch
        // time to be handled.
        backend.failNext("GET", "/app/update.json", 503)
        startMain()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(prompt())

        backend.publishedVersionCode = 3
        // A minSupportedVersionCode of 2 makes the prompt forced: it cannot be cancelled and it
        // has no negative button.
        backend.minSupportedVersionCode = 2
        val main = startMain()
        val forced = awaitPrompt()
        assertFalse(shadowOf(forced).isCancelable)
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // Here Update opens the unknown-sources setting, and the forced prompt stays showing.
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(main).nextStartedActivity.action)
        assertTrue(forced.isShowing)
        forced.dismiss()

        // The next start the same day asks again and is forced again.
        startMain()
        val again = awaitPrompt()
        assertEquals(View.GONE, again.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        again.dismiss()

        // With the minimum back at 0 the update is optional. This start still prompts, but the
        // next launch on the same day fetches nothing and shows nothing.
        backend.minSupportedVersionCode = 0
        startMain()
        awaitPrompt().dismiss()
        val fetches = manifestFetches()
        // This is a plain launch rather than startMain, because startMain would wait for a fetch
        // that never comes.
        launch<MainActivity>().get()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fetches, manifestFetches())
        assertNull(prompt())
    }

    @Test
    fun aCorruptDownloadIsDroppedAndWithoutInstallRightsTheSettingsOrTheBrowserOpen() {
        backend.publishedVersionCode = 2
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        signIn()
        val main = startMain()
        awaitPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val apk = completeDownload(main, corrupt = true)
        // The corrupt file is deleted, the hash-mismatch toast shows, and no installer is started.
        assertFalse(apk.exists())
        assertEquals(main.getString(R.string.update_hash_mismatch), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // The next day, without the right to install: Update opens the setting that grants it.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        aDayPasses()
        val nextDay = startMain()
        awaitPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(nextDay).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.welbetra.app", settings.dataString)
        assertEquals(nextDay.getString(R.string.update_install_sources_message), ShadowToast.getTextOfLatestToast())
        // The count of enqueued downloads stays at one after this Update.
        assertEquals(1, app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use { it.count })

        // A day later on a device without that setting, the APK opens in the browser instead.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // With checkActivities on, starting an intent that no activity resolves throws, which
        // imitates a device without the unknown-sources setting. The browser added below answers
        // http VIEW intents.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browse")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            browser,
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
            },
        )
        aDayPasses()
        val thirdDay = startMain()
        awaitPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(thirdDay).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The browser receives the manifest's apkUrl.
        assertEquals("${backend.baseUrl}/app/welbetra-2.apk", opened.dataString)
    }
}
