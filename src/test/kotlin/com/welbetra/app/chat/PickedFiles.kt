/*
 * Stands in for a document picker's content provider in Robolectric tests. add registers the
 * provider on first use and maps a name to a file, a MIME type and an optional duration. The last
 * path segment of the content URI it returns is the key that getType and openFile look up.
 * openFile opens the file read-only and, when a duration is set, records it with
 * ShadowMediaMetadataRetriever against that descriptor, so a retriever reading it reports the
 * length. holdNextRead arms a one-shot pause that the next qualifying read takes, and clear
 * empties the map and drops any armed pause between tests.
 */
package com.welbetra.app.chat

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The device's documents, as a picker hands them over: `content://` URIs with a MIME type, read
 * through the ContentResolver. A video can carry a duration, which MediaMetadataRetriever reports.
 */
class PickedFiles : ContentProvider() {

    /**
     * A picked document's backing file, its MIME type and, for videos, the duration in
     * milliseconds that the metadata shadow should report; null registers no duration.
     */
    private class Entry(val file: File, val mimeType: String, val durationMillis: Long?)

    override fun onCreate() = true

    /**
     * A name never added, or one cleared since, gives null, so the resolver sees no type for that
     * URI.
     */
    override fun getType(uri: Uri): String? = files[uri.lastPathSegment]?.mimeType

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // The key is the URI's last path segment, the same name that add builds into the URI; an
        // unknown name fails as a missing file.
        val entry = files[uri.lastPathSegment] ?: throw FileNotFoundException(uri.toString())
        // The app's read of the bytes, off the main thread (not a size or duration check), waits while held.
        if (Looper.myLooper() != Looper.getMainLooper() && Throwable().stackTrace.any { it.methodName == "openInputStream" }) {
            // Taking the armed hold and nulling it under the lock makes it one-shot: only the
            // first qualifying read pauses, and later reads, such as a second pick of the same
            // file, pass straight through.
            synchronized(files) { heldRead.also { heldRead = null } }?.run {
                // Tells the test that the read has reached the provider before this thread blocks.
                begun.countDown()
                // Blocks the reading thread until the test counts down release; after ten seconds
                // await gives up and the read goes on regardless.
                release.await(10, TimeUnit.SECONDS)
            }
        }
        // The file is opened after any hold, so a held read gets its descriptor only once it is
        // released.
        val pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY)
        // The duration is keyed to this descriptor's data source, so it is registered again each
        // time the file is opened; a null duration registers nothing.
        entry.durationMillis?.let {
            ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(pfd.fileDescriptor), MediaMetadataRetriever.METADATA_KEY_DURATION, it.toString(),
            )
        }
        return pfd
    }

    /**
     * Like some galleries, images are served as streams only: a descriptor typed as an image is refused,
     * so ImageView and ImageDecoder read them through openInputStream.
     */
    override fun openTypedAssetFile(uri: Uri, mimeTypeFilter: String, opts: Bundle?): AssetFileDescriptor? {
        if (mimeTypeFilter.startsWith("image/")) throw FileNotFoundException("$uri: stream only")
        // Non-image types go to ContentProvider's default handling, which can serve the file
        // through openFile.
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts)
    }

    /**
     * The provider answers no queries and accepts no writes; only type lookups and file reads are
     * served.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0

    /** A read held until [release] counts down; [begun] counts down once the read has reached the file. */
    class HeldRead {
        val begun = CountDownLatch(1)
        val release = CountDownLatch(1)
    }

    companion object {
        private const val AUTHORITY = "com.welbetra.test.picked"
        private val files = mutableMapOf<String, Entry>()
        /**
         * Set by holdNextRead on the test thread and taken by openFile on a worker thread, so both
         * sides touch it under the files monitor.
         */
        private var heldRead: HeldRead? = null

        /** Holds the next read of a picked file's bytes, as a slow file or a busy phone would. */
        fun holdNextRead(): HeldRead = HeldRead().also { synchronized(files) { heldRead = it } }

        /** Offers [file] as a picked document of [mimeType]; returns its URI. */
        fun add(name: String, file: File, mimeType: String, durationMillis: Long? = null): Uri {
            // Registers the provider only while the map is empty, which is the first add of a
            // test; later adds reuse that registration.
            if (files.isEmpty()) Robolectric.setupContentProvider(PickedFiles::class.java, AUTHORITY)
            // Adding a name that already exists replaces its entry, so the same URI then serves
            // the new file.
            files[name] = Entry(file, mimeType, durationMillis)
            return Uri.parse("content://$AUTHORITY/$name")
        }

        /**
         * Empties the map, so the next add registers the provider afresh, and drops any hold that
         * no read has taken.
         */
        fun clear() = synchronized(files) {
            files.clear()
            heldRead = null
        }
    }
}
