/*
 * Checks that presence pings reach the backend only while the app is in the foreground. The pings
 * follow the process lifecycle that androidx.startup initializes. The test starts the
 * initialization provider by hand, waits for a first ping, sends the activity to the background
 * and lets the grace period pass. It then records a settled count and expects that count to grow
 * once the activity is back in front.
 */
package com.welbetra.app.presence

import android.os.Looper
import androidx.startup.InitializationProvider
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresenceTest : StubTest() {

    /**
     * The pings sent once they stop coming in. The process lifecycle outlives each test's Application,
     * so earlier tests' pingers start with this one and may still be answering.
     */
    private fun settledPings(): Int {
        // -1 never equals a count, so at least two reads are always taken, half a second apart,
        // before a value is returned.
        var last = -1
        while (true) {
            val now = backend.presencePings(CUSTOMER_EMAIL)
            if (now == last) return now
            last = now
            Thread.sleep(500)
        }
    }

    @Test
    fun pingsWhileTheAppIsInFrontAndStopsBehindIt() {
        // The host's part: Android creates the manifest's providers at process start; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.welbetra.app.androidx-startup")
        signIn()
        val main = launch<MainActivity>()
        // The first ping shows the loop started with the foreground activity.
        waitUntil { backend.presencePings(CUSTOMER_EMAIL) > 0 }

        // Behind: the process lifecycle stops (after its 700 ms grace) and the ping loop with it; in
        // front again, a new loop pings at once.
        main.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val behind = settledPings()
        main.restart().resume()
        waitUntil { backend.presencePings(CUSTOMER_EMAIL) > behind }

        main.pause().stop()
        // Ends in the background and past the grace period, so this test's ping loop is left
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
