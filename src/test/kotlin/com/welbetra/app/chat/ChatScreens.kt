/*
 * Helpers shared by the chat tests: finishAnimations runs view animations to their end so end
 * listeners fire and the visibility they set takes effect, bubbles reads a conversation's message
 * rows, and conversationIntent builds the conversation screen's intent from the test application.
 */
package com.welbetra.app.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.rows
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the view animations under this view to their end, as frames would (Robolectric draws none),
 * so their end listeners fire.
 */
internal fun View.finishAnimations() {
    // Collects this view and every descendant that has an animation, parents before children.
    fun animated(v: View): List<View> =
        listOfNotNull(v.takeIf { it.animation != null }) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { animated(v.getChildAt(it)) } else emptyList()
    for (v in animated(this)) {
        val a = v.animation ?: continue
        val now = AnimationUtils.currentAnimationTimeMillis()
        // The first call starts the animation at now; the second lands 1 ms past start offset plus
        // duration, so it ends: with no offset and a 300 ms duration, that is now + 301.
        a.getTransformation(now, Transformation())
        a.getTransformation(now + a.startOffset + a.duration + 1, Transformation())
        // What the parent does when a drawn animation ends (ViewGroup.finishAnimatingView).
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(v)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The conversation's bubbles, oldest first. */
internal fun ConversationActivity.bubbles(): List<View> =
    findViewById<RecyclerView>(com.welbetra.app.R.id.conversationMessages).rows()

internal fun conversationIntent(modelId: String, name: String, slug: String, conversationId: String? = null) =
    ConversationActivity.buildIntent(RuntimeEnvironment.getApplication(), modelId, name, slug, conversationId)
