/*
 * Robolectric test of PhotoViewerActivity. It shows a progress view until the image from the stub
 * backend's /media route arrives, then shows the image, and it finishes on a click of either the
 * close button or the scrim.
 */
package com.welbetra.app.ui

import android.view.View
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.welbetra.app.R
import com.welbetra.app.StubTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest : StubTest() {

    private fun open(): PhotoViewerActivity = launch<PhotoViewerActivity>(
        PhotoViewerActivity.buildIntent(RuntimeEnvironment.getApplication(), backend.baseUrl + "/media/posts/post_01.png"),
    ).get()

    @Test
    fun showsTheImageAfterItsProgressAndClosesByTheButtonOrTheScrim() {
        // The server holds the image while the viewer shows its progress.
        val viewer = synchronized(backend.lock) {
            open().also {
                assertTrue(it.view<View>(R.id.photoViewerProgress).isShown)
                assertFalse(it.view<View>(R.id.photoViewerImage).isShown)
            }
        }
        waitUntil { viewer.view<View>(R.id.photoViewerImage).isShown }
        assertNotNull(viewer.view<ImageView>(R.id.photoViewerImage).drawable)
        assertFalse(viewer.view<View>(R.id.photoViewerProgress).isShown)

        viewer.view<View>(R.id.photoViewerClose).performClick()
        assertTrue(viewer.isFinishing)

        // A second viewer is opened because the first one is already finishing.
        val again = open()
        again.view<View>(R.id.photoViewerScrim).performClick()
        assertTrue(again.isFinishing)
    }
}
