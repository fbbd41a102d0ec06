/*
 * Shared fixture for Robolectric tests. It starts one stub backend per JVM on first use and resets
 * that backend and the stored session before each test. Its helpers pump the main looper while the
 * app works. It also records launched activities so each one is closed after its test.
 */
package com.welbetra.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.welbetra.app.auth.AuthGraph
import com.welbetra.stubs.backend.StubBackend
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Base of the app's tests: one stub backend for the whole run, reset to its seed and with no stored
 * session before each test.
 */
abstract class StubTest {

    val backend: StubBackend get() = shared

    @Before
    fun resetAppState() {
        // Reset before each test so data one test changed never reaches the next.
        shared.reset()
        AuthGraph.sessionStore.clear()
    }

    /** Runs the main looper until [done] holds, while the app's IO work goes on in other threads. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idling first lets results that other threads posted to the main looper run before
            // done is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done, so a condition met at the deadline still passes; fail throws and
            // ends the test.
            if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** Waits for [activity] to start another activity, and returns that intent. */
    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the intent off the shadow's queue, so each start is returned
        // once.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Signs in the seeded customer through the app's own repository. */
    fun signIn(email: String = CUSTOMER_EMAIL, password: String = CUSTOMER_PASSWORD) {
        // runBlocking holds the test thread until the login finishes.
        kotlinx.coroutines.runBlocking { AuthGraph.authRepository.login(email, password) }
    }

    fun <V : android.view.View> Activity.view(id: Int): V = findViewById<V>(id)!!

    fun Activity.text(id: Int): String = view<android.widget.TextView>(id).text.toString()

    /** Picks [date] in the DatePickerDialog that clicking [id] opens. */
    fun Activity.pickDate(id: Int, date: java.time.LocalDate) {
        view<android.view.View>(id).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // DatePickerDialog months count from 0, so March is passed as 2.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Selects [position] in the Spinner [id] and lets its listener run. */
    fun Activity.select(id: Int, position: Int) {
        view<android.widget.Spinner>(id).setSelection(position)
        // The selection listener runs through the main looper, so idling lets it fire before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Screens this test opened; closed after it, so none goes on working into the next test. */
    val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeOpenedScreens() {
        // Closed newest first; runCatching lets the rest close when one fails.
        opened.reversed().forEach { runCatching { it.close() } }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * reified gives A::class.java, and setup runs create, start and resume before the controller
     * is recorded for closing.
     */
    inline fun <reified A : Activity> launch(intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(A::class.java, intent).setup().also { opened += it }

    /**
     * The backend starts on first use of shared and is kept for the whole JVM; the
     * welbetra.stub_port property must hold the port as a number.
     */
    companion object {
        const val CUSTOMER_EMAIL = "alice@welbetra.test"
        const val CUSTOMER_PASSWORD = "alice-pass-1"

        /** On the loopback port the build reserved and pointed the app's settings at (pom.xml). */
        val shared: StubBackend by lazy { StubBackend().start(System.getProperty("welbetra.stub_port").toInt()) }
    }
}
