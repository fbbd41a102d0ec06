/*
 * Provides view animations: a fade-and-rise entrance, a staggered form of it for list items, and
 * two endlessly repeating effects, an alpha pulse and a scale breathe. The repeating effects
 * return their animators so callers can stop them. The ViewHolder extension forwards to the
 * list-item form.
 */
@file:JvmName("PrivMotionKt")

package com.welbetra.app.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView

object PrivMotion {
    private const val FADE_UP_RISE_DP = 14f

    fun fadeUp(view: View, delayMs: Long = 0L, durationMs: Long = 420L) {
        val density = view.resources.displayMetrics.density
        // The rise is given in dp, so at density 2 the view starts 28 px below its resting place.
        view.translationY = FADE_UP_RISE_DP * density
        view.alpha = 0f
        view.animate()
            .translationY(0f)
            .alpha(1f)
            .setStartDelay(delayMs)
            .setDuration(durationMs)
            .start()
    }

    fun fadeUpItem(itemView: View, position: Int) {
        // Each position adds 40 ms, capped at 280 ms, so position 3 waits 120 ms and position 10
        // waits 280 ms, while negative positions start with no delay.
        fadeUp(itemView, delayMs = (position.coerceAtLeast(0) * 40L).coerceAtMost(280L))
    }

    fun startLiveDotPulse(view: View): ValueAnimator {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.35f, 1f).apply {
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun startBreathe(view: View): ValueAnimator {
        return ValueAnimator.ofFloat(1f, 1.06f, 1f).apply {
            duration = 2200L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                val scale = it.animatedValue as Float
                view.scaleX = scale
                view.scaleY = scale
            }
            start()
        }
    }
}

fun RecyclerView.ViewHolder.applyFadeUp(position: Int) {
    PrivMotion.fadeUpItem(itemView, position)
}
