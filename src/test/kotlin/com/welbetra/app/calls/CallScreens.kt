package com.welbetra.app.calls

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

internal val CALL_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

internal fun grantCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*CALL_PERMISSIONS)

internal fun denyCallPermissions() = shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*CALL_PERMISSIONS)

/** The rows a RecyclerView shows, in adapter order, after a layout pass. */
internal fun RecyclerView.rows(): List<View> {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY),
    )
    layout(0, 0, 1080, 20_000)
    val count = adapter?.itemCount ?: 0
    return (0 until count).mapNotNull { layoutManager?.findViewByPosition(it) }
}

internal fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

internal fun android.app.Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The text of the Snackbar the activity shows, or null. */
internal fun Activity.snackbar(): String? =
    window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** The texts of every Snackbar in the activity's window. */
internal fun Activity.snackbars(): List<String> {
    val found = mutableListOf<String>()
    fun walk(v: View) {
        if (v.id == com.google.android.material.R.id.snackbar_text && v is TextView) found += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return found
}

/** The screens a test opened, destroyed after it so that none answers the next test. */
internal class Screens {
    private val open = mutableListOf<ActivityController<out Activity>>()

    fun <A : Activity> add(controller: ActivityController<A>): A {
        open += controller
        return controller.get()
    }

    fun closeAll() {
        open.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        open.clear()
    }
}

/** The activity an intent starts. */
internal fun Intent.target(): String? = component?.className
