package com.welbetra.app.chat

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pipeline that turns a content-resolver Uri into bytes ready to upload
 * as chat media.
 *
 * Pipeline:
 *  1. Read raw bytes off the content provider via `contentResolver.openInputStream`.
 *  2. Bound memory by downsampling with `BitmapFactory.Options.inSampleSize`
 *     so a large photo is not decoded at full size.
 *  3. Scale so the longer edge is at most `maxEdgePx`.
 *  4. Re-encode as JPEG. Output bytes + `image/jpeg` MIME.
 *
 * Failure modes:
 *  - Uri unreadable: returns null.
 *  - Decode failed: returns null.
 *
 * All work runs on [ioDispatcher].
 */
class ChatMediaPipeline(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val maxEdgePx: Int = MAX_EDGE_PX,
    private val jpegQuality: Int = JPEG_QUALITY,
) {

    companion object {
        /** Cap for the longer edge, in pixels. */
        const val MAX_EDGE_PX: Int = 1600

        /** JPEG quality. */
        const val JPEG_QUALITY: Int = 85

        /** MIME type of the encoded output. */
        const val OUTPUT_MIME: String = "image/jpeg"
    }

    /**
     * Read [uri] off [contentResolver], normalise it through the pipeline,
     * and return the resulting bytes plus their MIME string. Returns `null`
     * when the uri could not be read or the bitmap could not be decoded.
     */
    suspend fun process(
        contentResolver: ContentResolver,
        uri: Uri,
    ): Result? = withContext(ioDispatcher) {
        val raw = runCatching {
            // Both a null stream and a thrown exception map to null.
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }.getOrNull() ?: return@withContext null
        processBytes(raw)
    }

    /**
     * Decode [raw], scale it to the edge ceiling and re-encode it as JPEG.
     * Returns `null` for empty or undecodable input.
     */
    suspend fun processBytes(raw: ByteArray): Result? = withContext(ioDispatcher) {
        if (raw.isEmpty()) return@withContext null

        // Pass 1: probe bounds only.
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(raw, 0, raw.size, boundsOptions)
        // The bounds-only decode never returns a bitmap. Non-positive dimensions mean the header
        // could not be read.
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
            return@withContext null
        }

        // Pick a power-of-two inSampleSize so the in-memory bitmap stays
        // close to the target ceiling. inSampleSize = 1 is final-decode
        // size; 2 halves both edges, etc.
        val inSampleSize = computeInSampleSize(
            width = boundsOptions.outWidth,
            height = boundsOptions.outHeight,
            targetEdge = maxEdgePx,
        )
        val decodeOptions = BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
        }
        // Decoding can still fail after the bounds were read, and that also yields null.
        val decoded = BitmapFactory.decodeByteArray(raw, 0, raw.size, decodeOptions)
            ?: return@withContext null

        // Pass 2: the power-of-two downsample can leave the longer edge above
        // the ceiling, so scale down to it exactly.
        val scaled = scaleToMaxEdge(decoded, maxEdgePx)
        try {
            val out = ByteArrayOutputStream()
            scaled.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out)
            Result(bytes = out.toByteArray(), contentType = OUTPUT_MIME)
        } finally {
            // scaleToMaxEdge may return decoded itself, so scaled is recycled only when it is a
            // separate bitmap. The finally block frees both even if compress throws.
            if (scaled !== decoded) scaled.recycle()
            decoded.recycle()
        }
    }

    /**
     * Largest power-of-two inSampleSize that keeps both sampled edges at or
     * above [targetEdge].
     */
    internal fun computeInSampleSize(width: Int, height: Int, targetEdge: Int): Int {
        var sampleSize = 1
        // Halve while both edges stay at or above the target ceiling.
        // `inSampleSize` is stepped in powers of two.
        var w = width
        var h = height
        // Halve only while both halved edges stay at or above the target, so the shorter edge
        // decides. For example, 6000x4000 with a target of 1600 gives 3000x2000 and a sample size
        // of 2, because 1500 would drop below the target.
        while (w / 2 >= targetEdge && h / 2 >= targetEdge) {
            w /= 2
            h /= 2
            sampleSize *= 2
        }
        return sampleSize
    }

    /**
     * Scale [source] so its longer edge is at most [maxEdge]. Returns
     * [source] unchanged when it already fits. Caller owns the returned
     * bitmap and is responsible for `recycle()`-ing it when distinct
     * from `source`.
     */
    private fun scaleToMaxEdge(source: Bitmap, maxEdge: Int): Bitmap {
        val w = source.width
        val h = source.height
        val longer = maxOf(w, h)
        if (longer <= maxEdge) return source
        val ratio = maxEdge.toDouble() / longer.toDouble()
        // Very thin images would truncate to 0, which createScaledBitmap rejects. For example,
        // 10000x3 would give a height of 0.
        val newW = (w * ratio).toInt().coerceAtLeast(1)
        val newH = (h * ratio).toInt().coerceAtLeast(1)
        // For 3000x2000 the ratio is 1600/3000, giving 1600x1066 because the fraction is
        // truncated.
        return Bitmap.createScaledBitmap(source, newW, newH, true)
    }

    /**
     * Pair of normalised payload bytes and their MIME type. Equality compares
     * the byte contents and the content type.
     */
    data class Result(
        val bytes: ByteArray,
        val contentType: String,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Result) return false
            // ByteArray equality is by reference, so contents are compared explicitly.
            return contentType == other.contentType && bytes.contentEquals(other.bytes)
        }

        override fun hashCode(): Int {
            // Hashes the contents to stay consistent with equals.
            var r = bytes.contentHashCode()
            r = 31 * r + contentType.hashCode()
            return r
        }
    }
}
