/*
 * Plays the bundled goal sound by building a new MediaPlayer on each play call, after releasing
 * any player still held from an earlier call. The single player field is shared by play, release
 * and the completion and error listeners. Each listener clears that field only when it still
 * points at its own player, so a late callback from an older player cannot drop a newer one.
 * Failures in play are caught and logged rather than thrown.
 */
package com.welbetra.app.streams

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log

import com.welbetra.app.R

/**
 * Plays the bundled goal celebration sound (res/raw/goal_celebration).
 *
 * Call [release] to free the underlying player.
 */
class GoalSound private constructor(private val appContext: Context) {
    private var player: MediaPlayer? = null

    fun play() {
        runCatching {
            releasePlayer()
            // MediaPlayer.create returns null when it cannot prepare the resource; the return
            // exits play with no player stored.
            val mp = MediaPlayer.create(appContext, R.raw.goal_celebration) ?: run {
                Log.w(TAG, "MediaPlayer.create returned null for goal_celebration")
                return
            }
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            mp.setVolume(0.9f, 0.9f)
            mp.setOnCompletionListener {
                runCatching { it.release() }
                // The identity check keeps a completion from a player that play or release has
                // already replaced from clearing the newer reference.
                if (player === it) player = null
            }
            mp.setOnErrorListener { failed, what, extra ->
                Log.w(TAG, "MediaPlayer error what=$what extra=$extra")
                runCatching { failed.release() }
                if (player === failed) player = null
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener for this player.
                true
            }
            player = mp
            mp.start()
        }.onFailure { Log.w(TAG, "Failed to play goal celebration sound", it) }
    }

    fun release() = releasePlayer()

    private fun releasePlayer() {
        player?.let { mp ->
            runCatching {
                // Stop and release are in separate runCatching blocks so that release still runs
                // when stop throws.
                if (mp.isPlaying) mp.stop()
            }
            runCatching { mp.release() }
        }
        // The field is cleared even when it was already null, leaving release safe to call
        // repeatedly.
        player = null
    }

    companion object {
        private const val TAG = "GoalSound"

        /**
         * Only the application context is kept, so the player never holds a reference to the
         * caller's Activity.
         */
        fun create(context: Context): GoalSound = GoalSound(context.applicationContext)
    }
}
