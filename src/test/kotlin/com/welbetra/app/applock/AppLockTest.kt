/*
 * Checks app lock at start. With the device able to authenticate, the lock enabled and a session
 * signed in, the splash starts the unlock screen, and a successful biometric prompt there starts
 * main. All three conditions are set before the splash launches.
 */
package com.welbetra.app.applock

import android.hardware.biometrics.BiometricManager
import android.os.Looper
import com.welbetra.app.StubTest
import com.welbetra.app.main.MainActivity
import com.welbetra.app.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class AppLockTest : StubTest() {

    @Test
    fun withTheLockOnTheSplashAsksToUnlockThenOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        AppLock.setEnabled(app, true)
        signIn()

        val splash = launch<SplashActivity>().get()
        // 1700 ms lets the splash run its posted work and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700))
        val next = nextStarted(splash)
        assertEquals(UnlockActivity::class.java.name, next.component?.className)

        val unlock = launch<UnlockActivity>(next).get()
        // Ends the prompt's current session as a successful authentication.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(MainActivity::class.java.name, nextStarted(unlock).component?.className)
    }
}
