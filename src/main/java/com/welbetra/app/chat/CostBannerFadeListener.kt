/*
 * Acts only when the animation ends, switching the held banner to GONE; start and repeat events
 * are ignored.
 */
package com.welbetra.app.chat

import android.view.View
import android.widget.TextView

/**
 * Hides the cost banner once its fade-out animation completes.
 */
internal class CostBannerFadeListener(private val banner: TextView) : android.view.animation.Animation.AnimationListener {
    override fun onAnimationStart(animation: android.view.animation.Animation?) = Unit
    override fun onAnimationRepeat(animation: android.view.animation.Animation?) = Unit
    override fun onAnimationEnd(animation: android.view.animation.Animation?) {
        // GONE, unlike INVISIBLE, also frees the banner's layout space.
        banner.visibility = View.GONE
    }
}
