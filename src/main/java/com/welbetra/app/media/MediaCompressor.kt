/*
 * Checks or shrinks media a user picked before it is uploaded. compressImage hands decoding and
 * scaling to ChatMediaPipeline and only settles the MIME label. checkVideo opens the content
 * twice, once for its byte length and once for its duration metadata, and reports the first limit
 * broken.
 */
package com.welbetra.app.media

import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.welbetra.app.chat.ChatMediaPipeline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares picked media for upload.
 *
 *  - [compressImage]: decode, scale the longer edge down to `maxDimension` and re-encode as JPEG,
 *    through [ChatMediaPipeline]. Used for chat photos (2048) and the account avatar (1024).
 *  - [checkVideo]: videos are sent as they are; this only rejects one that is longer than
 *    [MAX_VIDEO_DURATION_MS] or larger than [MAX_VIDEO_BYTES].
 */
object MediaCompressor {

    /** Longest video accepted, in milliseconds. */
    const val MAX_VIDEO_DURATION_MS: Long = 60_000L

    /** Largest video accepted: the chat's 50 MiB upload cap. */
    const val MAX_VIDEO_BYTES: Long = 50L * 1024L * 1024L

    /** Upload-ready bytes and their MIME type. */
    class Compressed(val bytes: ByteArray, val contentType: String)

    /** Answer of [checkVideo]. */
    sealed interface VideoCheck {
        /**
         * Each failing answer carries the value that was measured.
         */
        data class TooLong(val durationMillis: Long) : VideoCheck
        data class TooBig(val sizeBytes: Long) : VideoCheck
        data object Ok : VideoCheck
    }

    /**
     * Null when [uri] cannot be read or does not decode as an image. [fallbackMediaType] (the
     * source's MIME type) labels the bytes only when the pipeline reports no type of its own.
     */
    suspend fun compressImage(
        resolver: ContentResolver,
        uri: Uri,
        maxDimension: Int,
        fallbackMediaType: String,
    ): Compressed? {
        // A null result from the pipeline is passed on as null, with no fallback.
        val result = ChatMediaPipeline(maxEdgePx = maxDimension).process(resolver, uri) ?: return null
        // Example: a blank type from the pipeline with fallback image/png labels the bytes
        // image/png; any non-blank pipeline type is kept.
        return Compressed(result.bytes, result.contentType.ifBlank { fallbackMediaType })
    }

    /**
     * A size or duration that cannot be read is not held against the video, so it passes as
     * [VideoCheck.Ok].
     */
    suspend fun checkVideo(resolver: ContentResolver, uri: Uri): VideoCheck = withContext(Dispatchers.IO) {
        // runCatching turns an unreadable uri into null, which the check below lets through.
        val size = runCatching {
            resolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
        }.getOrNull()
        // AssetFileDescriptor.UNKNOWN_LENGTH is negative, so it never counts as too big.
        if (size != null && size > MAX_VIDEO_BYTES) return@withContext VideoCheck.TooBig(size)

        // Size is checked first, so a video that is both too big and too long comes back as
        // TooBig. The cap of 50 MiB is 52,428,800 bytes, and one byte more fails.
        val durationMillis = runCatching {
            resolver.openFileDescriptor(uri, "r")?.use { pfd ->
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(pfd.fileDescriptor)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                } finally {
                    // Released in finally so the retriever's native resources are freed even when
                    // setDataSource throws.
                    retriever.release()
                }
            }
        }.getOrNull()
        // The limit is strict: 60,000 ms passes and 60,001 ms is TooLong; a missing or non-numeric
        // duration gives null and passes.
        if (durationMillis != null && durationMillis > MAX_VIDEO_DURATION_MS) {
            return@withContext VideoCheck.TooLong(durationMillis)
        }
        VideoCheck.Ok
    }
}
