/*
 * Test helpers that read and drive a screen under Robolectric: the rows a RecyclerView has laid
 * out, a TextView's text by id, the Snackbar texts found by walking the window's view tree, and a
 * direct call to a SwipeRefreshLayout's refresh listener. Each helper works synchronously on the
 * main thread, so a test can assert or poll right after calling one.
 */
package com.welbetra.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The rows a RecyclerView shows, in adapter order, after a layout pass. */
internal fun RecyclerView.rows(): List<View> {
    // Idles the main looper for 50 ms so that posted adapter updates reach the view before it is
    // measured.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    // A fixed box of 1080 by 20000 pixels lets every row of a short list be laid out; a row below
    // that height gets no view and mapNotNull drops it.
    measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY),
    )
    layout(0, 0, 1080, 20_000)
    // With no adapter the count is zero and the result is an empty list.
    val count = adapter?.itemCount ?: 0
    return (0 until count).mapNotNull { layoutManager?.findViewByPosition(it) }
}

internal fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The texts of every Snackbar in the activity's window. */
internal fun Activity.snackbars(): List<String> {
    val found = mutableListOf<String>()
    fun walk(v: View) {
        // Matches on the Material library's snackbar_text id, so a Snackbar that isn't attached to
        // this window isn't found.
        if (v.id == com.google.android.material.R.id.snackbar_text && v is TextView) found += v.text.toString()
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    // The walk is depth first from the decor view, so the texts come in the view tree's child
    // order.
    walk(window.decorView)
    return found
}

/** The text of the latest Snackbar the activity shows, or null. */
internal fun Activity.snackbar(): String? = snackbars().lastOrNull()

/**
 * What a finished pull does: the spinner shows and the screen's refresh listener runs. (Robolectric
 * doesn't run the spinner's settle animation, at whose end the widget itself would call it.)
 */
internal fun SwipeRefreshLayout.pullToRefresh() {
    isRefreshing = true
    // Reads the private mListener field by reflection; the cast throws when no listener has been
    // set.
    val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
