package com.welbetra.app.chat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rows a RecyclerView shows, in adapter order, after a layout pass. */
internal fun RecyclerView.rows(): List<View> {
    shadowOf(Looper.getMainLooper()).idle()
    measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY),
    )
    layout(0, 0, 1080, 20_000)
    val count = adapter?.itemCount ?: 0
    return (0 until count).mapNotNull { layoutManager?.findViewByPosition(it) }
}

internal fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * Runs the view animations under this view to their end, as frames would (Robolectric draws none),
 * so their end listeners fire.
 */
internal fun View.finishAnimations() {
    fun animated(v: View): List<View> =
        listOfNotNull(v.takeIf { it.animation != null }) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { animated(v.getChildAt(it)) } else emptyList()
    for (v in animated(this)) {
        val a = v.animation ?: continue
        val now = AnimationUtils.currentAnimationTimeMillis()
        a.getTransformation(now, Transformation())
        a.getTransformation(now + a.startOffset + a.duration + 1, Transformation())
        // What the parent does when a drawn animation ends (ViewGroup.finishAnimatingView).
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(v)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The text of the Snackbar the activity shows, or null. */
internal fun Activity.snackbar(): String? =
    window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** The conversation's bubbles, oldest first. */
internal fun ConversationActivity.bubbles(): List<View> =
    findViewById<RecyclerView>(com.welbetra.app.R.id.conversationMessages).rows()

internal fun conversationIntent(modelId: String, name: String, slug: String, conversationId: String? = null) =
    ConversationActivity.buildIntent(RuntimeEnvironment.getApplication(), modelId, name, slug, conversationId)
