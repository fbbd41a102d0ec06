/*
 * Shared helpers for the account tests: opening the main screen's account tab, reading and
 * pressing AlertDialogs, tapping views, and a pull to refresh driven by touch events. Helpers that
 * change state idle the main looper afterwards, so a test can assert right after calling them.
 * pull() sends real touch events and then finishes the spinner's settle animation by reflection,
 * whereas pullToRefresh calls the listener directly.
 */
package com.welbetra.app.account

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbetra.app.R
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts Main signed in and opens the account tab, as the bottom bar does. */
internal fun StubTest.openAccountTab(): MainActivity {
    val main = launch<MainActivity>().get()
    // Setting selectedItemId goes through the bar's item-selected handling, the same path a tap on
    // the account item takes.
    main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_profile
    // Runs what the tab switch posted, so the tab's views exist before the started intents are
    // drained.
    shadowOf(Looper.getMainLooper()).idle()
    // Drops what Main started on its own (the notification permission request).
    while (shadowOf(main).nextStartedActivity != null) Unit
    return main
}

/** The latest dialog, as the app's AlertDialog. */
internal fun latestAlert(): AlertDialog {
    // Idling first lets a dialog shown from posted work count; the cast throws if the latest
    // dialog isn't an AppCompat AlertDialog.
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowDialog.getLatestDialog() as AlertDialog
}

internal fun Dialog.press(which: Int) {
    (this as AlertDialog).getButton(which).performClick()
    // Idles so that work the button's listener posted has run before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The !! throws when the dialog has no message view.
 */
internal fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** The field a dialog holds in its custom view. */
internal fun AlertDialog.editText(): EditText = findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.let { frame ->
    fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // The search is depth first and returns the first EditText it meets; the !! throws when the
    // custom frame holds none.
    find(frame)!!
}

internal fun AlertDialog.title(): String = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

/** Picks the item at [position] of a list dialog. */
internal fun AlertDialog.pick(position: Int) {
    // The clicked view is passed as null, and the position is also passed as the item id.
    listView.performItemClick(null, position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses [view] as a finger does: pressed while it clicks. */
internal fun View.tap() {
    // The pressed state brackets the click, so a listener that checks isPressed sees the change as
    // a user's tap.
    isPressed = true
    performClick()
    isPressed = false
}

/** Drags [layout] down from its top, as a pull to refresh. */
internal fun SwipeRefreshLayout.pull() {
    // Every event is sent at the horizontal center and shares t as its down time.
    val x = width / 2f
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, y: Float) {
        val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0)
        dispatchTouchEvent(e)
        e.recycle()
    }
    // The finger goes down 10 px from the top; 30 moves of 30 px each bring it to 10 + 30 × 30 =
    // 910 px, where it is released.
    send(MotionEvent.ACTION_DOWN, 10f)
    for (step in 1..30) send(MotionEvent.ACTION_MOVE, 10f + step * 30f)
    send(MotionEvent.ACTION_UP, 910f)
    // 500 ms gives the release animation time to run before its end is triggered below.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    // Released past the threshold, the spinner settles with a view animation whose end (on a device,
    // from the draw pass) calls the refresh listener; Robolectric runs the animation but never calls
    // the view's onAnimationEnd, so it is called here.
    val spinner = (0 until childCount).map { getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
    View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    // Runs whatever the refresh listener posted before the caller checks.
    shadowOf(Looper.getMainLooper()).idle()
}


/**
 * Short names for the dialog button constants that press() takes.
 */
internal const val POSITIVE = DialogInterface.BUTTON_POSITIVE
internal const val NEGATIVE = DialogInterface.BUTTON_NEGATIVE
