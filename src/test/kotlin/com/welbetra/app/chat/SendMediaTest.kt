/*
 * Drives the conversation screen's attach-and-send flow for photos and videos against the stub
 * backend, with PickedFiles standing in for the document picker. Each test signs in, opens a
 * conversation and waits for its three bubbles. It then attaches a content URI through the picker
 * result and idles the main looper so the staging runs. Private fields of ConversationActivity are
 * read by reflection, to know when the staged bytes are ready and which job is processing them.
 * The single POST to /messages and the PUT of the upload are read back from the backend's recorded
 * requests to check what was sent and stored.
 */
package com.welbetra.app.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.media.MediaCompressor
import com.welbetra.app.text
import com.welbetra.app.ui.PhotoViewerActivity
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendMediaTest : StubTest() {

    /**
     * Holds the generated photos and videos; JUnit deletes the folder after each test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Empties the picked-file map and drops any armed hold, so each test registers the provider
     * again on its first add.
     */
    @After
    fun forgetPickedFiles() = PickedFiles.clear()

    /**
     * Waiting for three bubbles means a newly sent message shows up as the fourth, at index 3.
     */
    private fun openLena(): ConversationActivity =
        launch<ConversationActivity>(conversationIntent("mod_1", "Lena", "lena", "conv_1")).get()
            .also { chat -> waitUntil { chat.bubbles().size == 3 } }

    /** Taps attach and picks [uri] in the picker that opens. */
    private fun ConversationActivity.attach(uri: Uri) {
        view<View>(R.id.conversationAttach).performClick()
        // The attach click must start an activity for result; its intent is checked to be a
        // GET_CONTENT picker and is then reused to deliver the result.
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Hands back the URI as the picker's data. Idling the main looper then runs what the
        // activity posts in response, so the staged strip can be checked straight after.
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The staged media's bytes are ready (compressed or read) once this holds. */
    private fun ConversationActivity.stagedBytesReady(): Boolean {
        // Reads the private stagedMedia field by reflection; null means nothing is staged, which
        // counts as not ready.
        val staged = ConversationActivity::class.java.getDeclaredField("stagedMedia").apply { isAccessible = true }.get(this)
            ?: return false
        // The staged object's processedBytes field, looked up on its runtime class, turns non-null
        // once its bytes have been compressed or read.
        return staged.javaClass.getDeclaredField("processedBytes").apply { isAccessible = true }.get(staged) != null
    }

    /** The job now reading or compressing the staged media's bytes. */
    private fun ConversationActivity.mediaProcessingJob(): Job =
        ConversationActivity::class.java.getDeclaredField("mediaProcessingJob").apply { isAccessible = true }.get(this) as Job

    /**
     * Writes a solid-colour PNG of the given size into the temporary folder; the fixed file name
     * allows one photo per test.
     */
    private fun photo(width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 40)) }
        return folder.newFile("photo.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /**
     * Parses each recorded POST to /messages as JSON, reading a clone of the body buffer so the
     * recorded request keeps its bytes, and returns its media object; single fails unless exactly
     * one message was posted.
     */
    private fun sentMedia() = backend.recordedRequests()
        .filter { it.method == "POST" && it.path == "/messages" }
        .map { Json.parseToJsonElement(it.body.clone().readUtf8()).jsonObject }
        .single()["media"]!!.jsonObject

    @Test
    fun aPhotoIsCompressedUploadedSentShownAndOpensInTheViewer() {
        signIn()
        val chat = openLena()
        // A 4000 by 1000 photo at a 4:1 ratio. Scaled to a longer edge of 2048, it gives a height
        // of 512, which the bounds checks below expect.
        chat.attach(PickedFiles.add("trip.png", photo(4000, 1000), "image/png"))
        assertEquals(View.VISIBLE, chat.view<View>(R.id.conversationStagedMedia).visibility)
        assertEquals(chat.getString(R.string.conversation_media_staged_photo), chat.text(R.id.conversationStagedMediaLabel))
        waitUntil { chat.stagedBytesReady() }

        chat.view<EditText>(R.id.conversationInput).setText("From my trip")
        chat.view<View>(R.id.conversationSend).performClick()
        // The staged strip hides as soon as send is tapped, before the upload finishes.
        assertEquals(View.GONE, chat.view<View>(R.id.conversationStagedMedia).visibility)
        // Bubble index 3 is the new message; its status view hides once the send has gone through.
        waitUntil { chat.bubbles().size == 4 && chat.bubbles()[3].findViewById<View>(R.id.messageStatus).visibility == View.GONE }
        val bubble = chat.bubbles()[3]
        assertEquals("From my trip", bubble.text(R.id.messageBody))
        // The image loads apart from the text, so it is waited for on its own.
        waitUntil { chat.bubbles()[3].findViewById<ImageView>(R.id.messageMediaImage).drawable is BitmapDrawable }

        val media = sentMedia()
        assertEquals("image", media["mediaType"]!!.jsonPrimitive.content)
        val path = media["storagePath"]!!.jsonPrimitive.content
        val put = backend.recordedRequests().single { it.method == "PUT" }
        // The PNG is stored as JPEG. The upload's Content-Type, with anything after a semicolon
        // dropped, must be image/jpeg.
        assertEquals("image/jpeg", put.getHeader("Content-Type")?.substringBefore(';'))
        val stored = backend.uploadedBytes(path)!!
        // inJustDecodeBounds reads only the stored image's size, without decoding its pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(stored, 0, stored.size, bounds)
        // Accepts a width of 2047 or 2048 and a height of 512 give or take one, to allow for
        // rounding when 4000 by 1000 is scaled down.
        assertTrue("longer edge ${bounds.outWidth}", bounds.outWidth in 2047..2048)
        assertEquals(512.0, bounds.outHeight.toDouble(), 1.0)
        assertEquals(498, backend.coins(CUSTOMER_EMAIL))

        chat.bubbles()[3].findViewById<View>(R.id.messageMediaImage).performClick()
        val viewerIntent = nextStarted(chat)
        // The viewer gets the storage URL built from the backend's base URL and the same
        // storagePath the message carried.
        assertEquals("${backend.baseUrl}/storage/object/$path", viewerIntent.getStringExtra(PhotoViewerActivity.EXTRA_URL))
        val viewer = launch<PhotoViewerActivity>(viewerIntent).get()
        waitUntil { viewer.view<View>(R.id.photoViewerImage).visibility == View.VISIBLE }
        assertTrue(viewer.view<ImageView>(R.id.photoViewerImage).drawable is BitmapDrawable)
    }

    @Test
    fun videosAreCheckedStagedClearedAndSentAsTheyAre() {
        signIn()
        val chat = openLena()
        // Makes a picked mp4 whose bytes count up from 0 and wrap at 256, with the given duration
        // registered for the metadata retriever.
        fun video(name: String, bytes: Int, durationMillis: Long): Uri {
            val f = folder.newFile(name).apply { writeBytes(ByteArray(bytes) { it.toByte() }) }
            return PickedFiles.add(name, f, "video/mp4", durationMillis)
        }

        // A 90-second clip is refused with the too-long toast, and nothing is staged.
        chat.attach(video("long.mp4", 4096, 90_000))
        waitUntil { ShadowToast.getTextOfLatestToast() == chat.getString(R.string.conversation_media_video_too_long) }
        assertEquals(View.GONE, chat.view<View>(R.id.conversationStagedMedia).visibility)

        // setLength makes a file one byte over MediaCompressor.MAX_VIDEO_BYTES without writing its
        // contents. The size check refuses it, while its 10-second duration is one the clip below
        // shows to be accepted.
        val huge = folder.newFile("huge.mp4").also { RandomAccessFile(it, "rw").use { f -> f.setLength(MediaCompressor.MAX_VIDEO_BYTES + 1) } }
        val hugeUri = PickedFiles.add("huge.mp4", huge, "video/mp4", 10_000)
        chat.attach(hugeUri)
        assertEquals(chat.getString(R.string.conversation_media_too_large), ShadowToast.getTextOfLatestToast())
        // Calls checkVideo directly to confirm that the size check itself returns TooBig for this
        // URI.
        assertTrue(runBlocking { MediaCompressor.checkVideo(chat.contentResolver, hugeUri) } is MediaCompressor.VideoCheck.TooBig)

        // An empty GIF is refused as an unsupported type before anything is staged.
        chat.attach(PickedFiles.add("anim.gif", folder.newFile("anim.gif"), "image/gif"))
        assertEquals(chat.getString(R.string.conversation_media_unsupported_type), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, chat.view<View>(R.id.conversationStagedMedia).visibility)

        val clip = video("clip.mp4", 4096, 10_000)
        // The first read of the clip is slow: it is still going when the clip is removed and picked again.
        val slowRead = PickedFiles.holdNextRead()
        chat.attach(clip)
        // The staged strip shows, and send is enabled, while the bytes are still being read.
        waitUntil { chat.view<View>(R.id.conversationStagedMedia).visibility == View.VISIBLE }
        assertEquals(chat.getString(R.string.conversation_media_staged_video), chat.text(R.id.conversationStagedMediaLabel))
        assertTrue(chat.view<View>(R.id.conversationSend).isEnabled)
        // Waits until the read has reached the provider and is blocked there, so the clear below
        // happens mid-read.
        waitUntil { slowRead.begun.count == 0L }
        // Captured before the clear, so this held job can still be followed after the clip is
        // staged again.
        val firstRead = chat.mediaProcessingJob()
        chat.view<View>(R.id.conversationStagedMediaClear).performClick()
        assertEquals(View.GONE, chat.view<View>(R.id.conversationStagedMedia).visibility)
        // With nothing staged and no text typed, send is disabled.
        assertFalse(chat.view<View>(R.id.conversationSend).isEnabled)

        // The second pick is not held, because the hold was taken once; it finishes while the
        // first read is still blocked.
        chat.attach(clip)
        waitUntil { chat.stagedBytesReady() }
        // The first read is released only after the second staging is ready, so its late result
        // arrives last. The checks below require the staged media to stay ready after that.
        slowRead.release.countDown()
        waitUntil { firstRead.isCompleted }
        assertTrue(chat.stagedBytesReady())
        chat.view<View>(R.id.conversationSend).performClick()
        waitUntil { backend.recordedRequests().any { it.method == "POST" && it.path == "/messages" } }
        val media = sentMedia()
        assertEquals("video", media["mediaType"]!!.jsonPrimitive.content)
        // The video is uploaded unchanged: the stored bytes equal the 4096 counting bytes written.
        assertArrayEquals(ByteArray(4096) { it.toByte() }, backend.uploadedBytes(media["storagePath"]!!.jsonPrimitive.content))
        assertEquals("video/mp4", backend.recordedRequests().single { it.method == "PUT" }.getHeader("Content-Type")?.substringBefore(';'))
    }
}
