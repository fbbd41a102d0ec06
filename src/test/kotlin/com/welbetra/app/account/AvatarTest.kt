/*
 * Checks avatar changes from the account tab: picking a photo through the content picker, the
 * upload sequence against the stub backend, removal, and the Snackbars for an unreadable file and
 * a failed upload. A picked photo is expected to go through three calls: a POST asking for an
 * upload URL, a PUT of the bytes to storage and a PATCH of /auth/me with the public URL. The tests
 * answer the picker themselves through the activity's shadow.
 */
package com.welbetra.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.welbetra.app.R
import com.welbetra.app.snackbar
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvatarTest : StubTest() {

    /**
     * newFile throws if the name already exists, so photo() can run only once in each test.
     */
    @get:Rule val files = TemporaryFolder()

    private fun photo(): Uri {
        val file = files.newFile("photo.png")
        // One pixel every 10 columns, at y = x × 3 / 4 (x from 0 to 1990, so y reaches 1492 and
        // stays inside 1500), makes the image non-uniform.
        val image = BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 2000 step 10) image.setRGB(x, x * 3 / 4, 0xE05080)
        ImageIO.write(image, "png", file)
        return Uri.fromFile(file)
    }

    /** Opens the avatar sheet and picks [item]; for "change", answers the picker with [picked]. */
    private fun avatarSheet(main: MainActivity, item: Int, picked: Uri? = null) {
        // Opens the avatar sheet; the tests use position 0 for change and position 1 for remove.
        main.view<View>(R.id.accountAvatarFrame).performClick()
        latestAlert().pick(item)
        if (picked != null) {
            // The picker request must be the next activity started for a result, and its action
            // and type are checked before it is answered.
            val request = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            assertEquals("image/*", request.intent.type)
            // Answers with RESULT_OK and the picked URI as the result's data.
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
            // Runs the result handling that was posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Matches on a path prefix, so storage paths that end in an object name still count.
     */
    private fun requests(method: String, path: String) =
        backend.recordedRequests().filter { it.method == method && it.path!!.startsWith(path) }

    @Test
    fun aPickedPhotoIsUploadedAndShownAndRemoveClearsIt() {
        signIn()
        val main = openAccountTab()
        waitUntil { main.text(R.id.accountEmailValue) == CUSTOMER_EMAIL }
        main.view<View>(R.id.accountAvatarFrame).performClick()
        // Before any photo is set the sheet holds a single item, so remove is offered only once an
        // avatar exists.
        assertEquals(1, latestAlert().listView.adapter.count)
        latestAlert().dismiss()

        avatarSheet(main, 0, photo())
        waitUntil { main.view<View>(R.id.accountAvatarImage).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.view<View>(R.id.accountAvatarInitial).visibility)

        val ask = requests("POST", "/auth/me/avatar/upload-url").single()
        // The upload URL is asked for JPEG even though the picked file is a PNG.
        assertEquals("""{"contentType":"image/jpeg"}""", ask.body.clone().readUtf8())
        val put = requests("PUT", "/storage/upload/").single()
        // The PUT to storage must carry no Authorization header.
        assertEquals(null, put.getHeader("Authorization"))
        val sent = put.body.clone().readByteArray()
        val patch = Json.parseToJsonElement(requests("PATCH", "/auth/me").single().body.clone().readUtf8()).jsonObject
        val publicUrl = patch["avatarUrl"]!!.jsonPrimitive.content
        // The bytes the PUT sent must equal what the backend stored under the URL the PATCH saved,
        // which ties the three calls together.
        assertArrayEquals(sent, backend.uploadedBytes(publicUrl))
        // A GET of the stored object must follow, made when the image is shown.
        assertTrue(requests("GET", "/storage/object/").isNotEmpty())

        // With an avatar set, position 1 is remove.
        avatarSheet(main, 1)
        waitUntil { main.view<View>(R.id.accountAvatarInitial).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.view<View>(R.id.accountAvatarImage).visibility)
        // Removal is a PATCH whose body sets the URL to an explicit JSON null.
        assertEquals("""{"avatarUrl":null}""", requests("PATCH", "/auth/me").last().body.clone().readUtf8())
    }

    @Test
    fun anUnreadablePhotoOrAFailedUploadShowsItsSnackbar() {
        signIn()
        val main = openAccountTab()
        waitUntil { main.text(R.id.accountEmailValue) == CUSTOMER_EMAIL }

        // The file gone.png is never created, so reading the picked URI fails.
        avatarSheet(main, 0, Uri.fromFile(java.io.File(files.root, "gone.png")))
        waitUntil { main.snackbar() != null }
        assertEquals(main.getString(R.string.account_avatar_error_invalid), main.snackbar())
        // The /auth/me/avatar prefix also covers the upload-URL request, so an empty result means
        // no avatar call started at all.
        assertTrue(requests("POST", "/auth/me/avatar").isEmpty())

        // The upload-URL request fails, so neither a PUT nor a PATCH may follow it.
        backend.failNext("POST", "/auth/me/avatar/upload-url", 500, "signed_url_failed")
        avatarSheet(main, 0, photo())
        waitUntil { main.snackbar() == main.getString(R.string.account_avatar_error_upload) }
        assertTrue(requests("PATCH", "/auth/me").isEmpty())
        // After the failure the progress view is hidden again and no image is shown.
        assertEquals(View.GONE, main.view<View>(R.id.accountAvatarProgress).visibility)
        assertFalse(main.view<View>(R.id.accountAvatarImage).visibility == View.VISIBLE)
    }
}
