/*
 * Paints a TextView's text with a diagonal three-stop colour gradient and exposes the stop colours
 * as plain ints.
 */
package com.welbetra.app.ui

import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

object PrivGradient {
    private const val Start = 0xFFE2AFA6.toInt()
    private const val Mid = 0xFFC9A8B0.toInt()
    private const val End = 0xFF9BB3C4.toInt()

    fun applyTextShader(view: TextView) {
        // Posting defers the work until layout has given the view a size, and the floor of 1 keeps
        // a zero-sized view from producing a degenerate gradient.
        view.post {
            val width = view.width.toFloat().coerceAtLeast(1f)
            val height = view.height.toFloat().coerceAtLeast(1f)
            view.paint.shader = LinearGradient(
                0f,
                0f,
                width,
                height,
                intArrayOf(Start, Mid, End),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP,
            )
            view.invalidate()
        }
    }

    fun getStart(): Int = Start
    fun getMid(): Int = Mid
    fun getEnd(): Int = End
}
