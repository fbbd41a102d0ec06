/*
 * Plays a bundled gift sound through a SoundPool limited to two streams. The clip is loaded once
 * when the instance is built. play does nothing while the sound id is zero, and release frees the
 * pool.
 */
package com.welbetra.app.calls

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.welbetra.app.R

/**
 * Short bundled gift cue played through a [SoundPool].
 */
internal class GiftSound private constructor(context: Context) {

    private val soundPool: SoundPool
    /**
     * Zero means no sound is loaded. It stays zero if load throws, and play checks it.
     */
    private var soundId: Int = 0

    init {
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(MAX_STREAMS)
            .setAudioAttributes(attrs)
            .build()
        // SoundPool loads clips asynchronously, so a play call made right after create may be
        // silent.
        runCatching {
            soundId = soundPool.load(context.applicationContext, R.raw.gift, 1)
        }.onFailure { e ->
            Log.w(TAG, "Failed to load gift sound", e)
        }
    }

    fun play() {
        if (soundId == 0) return
        runCatching {
            // leftVolume, rightVolume, priority, loop (0), rate
            soundPool.play(soundId, VOLUME, VOLUME, 1, 0, 1f)
        }.onFailure { e ->
            Log.w(TAG, "Failed to play gift sound", e)
        }
    }

    fun release() {
        runCatching { soundPool.release() }
    }

    companion object {
        private const val TAG = "GiftSound"
        private const val MAX_STREAMS = 2
        private const val VOLUME = 0.85f

        fun create(context: Context): GiftSound = GiftSound(context)
    }
}
