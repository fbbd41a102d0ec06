/*
 * Checks the account switches: email notifications are saved to the profile by PATCH and read back
 * on refresh, live notifications go to LiveNotificationsSettings and app lock goes to AppLock. A
 * refused PATCH flips the switch back, and app lock is disabled with an explanation when the
 * device can't authenticate. deviceCanAuthenticate must run before the screen opens, since it sets
 * what the biometric manager reports.
 */
package com.welbetra.app.account

import android.hardware.biometrics.BiometricManager
import android.widget.CompoundButton
import com.welbetra.app.R
import com.welbetra.app.snackbar
import com.welbetra.app.StubTest
import com.welbetra.app.applock.AppLock
import com.welbetra.app.fcm.LiveNotificationsSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

@RunWith(RobolectricTestRunner::class)
class SettingsTest : StubTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sets the answer Robolectric's BiometricManager gives for whether the device can
     * authenticate.
     */
    private fun deviceCanAuthenticate(can: Boolean) =
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(can)

    @Test
    fun eachSwitchSavesWhereItsReaderLooks() {
        deviceCanAuthenticate(true)
        signIn()
        val main = openAccountTab()
        val email = main.view<CompoundButton>(R.id.accountEmailToggle)
        waitUntil { main.text(R.id.accountEmailValue) == CUSTOMER_EMAIL }
        assertTrue(email.isChecked)

        // tap sets the pressed state, so the switch's listener treats the change as the user's.
        email.tap()
        waitUntil { backend.recordedRequests().any { it.method == "PATCH" } }
        val patch = backend.recordedRequests().single { it.method == "PATCH" && it.path == "/auth/me" }
        // Only the changed field is sent.
        assertEquals("""{"emailNotifications":false}""", patch.body.clone().readUtf8())
        // The pull fetches the profile again; the switch must show the saved value once the second
        // GET is recorded and the spinner has stopped.
        main.view<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.accountRefresh).pull()
        waitUntil { backend.recordedRequests().count { it.path == "/auth/me" && it.method == "GET" } == 2 }
        waitUntil { !main.view<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.accountRefresh).isRefreshing }
        assertFalse(email.isChecked)

        val live = main.view<CompoundButton>(R.id.accountLiveNotificationsToggle)
        assertTrue(live.isChecked)
        live.tap()
        // The live setting is read straight from local storage, with no request involved.
        assertFalse(LiveNotificationsSettings.isEnabled(app))

        val lock = main.view<CompoundButton>(R.id.appLockToggle)
        assertTrue(lock.isEnabled)
        assertFalse(lock.isChecked)
        lock.tap()
        assertTrue(AppLock.isEnabled(app))
        // requireUnlock reports true right after the lock is enabled.
        assertTrue(AppLock.requireUnlock(app))
    }

    @Test
    fun aRefusedEmailSwitchFlipsBackAndAppLockNeedsAScreenLock() {
        deviceCanAuthenticate(false)
        signIn()
        val main = openAccountTab()
        val email = main.view<CompoundButton>(R.id.accountEmailToggle)
        waitUntil { main.text(R.id.accountEmailValue) == CUSTOMER_EMAIL }

        // This PATCH fails, so the switch must return to checked and the generic Snackbar must
        // show.
        backend.failNext("PATCH", "/auth/me", 500, "internal_error")
        email.tap()
        waitUntil { main.snackbar() != null }
        assertEquals(main.getString(R.string.account_patch_error_generic), main.snackbar())
        assertTrue(email.isChecked)

        val lock = main.view<CompoundButton>(R.id.appLockToggle)
        // Without device authentication, the app-lock switch is disabled and unchecked and its
        // subtitle explains why.
        assertFalse(lock.isEnabled)
        assertFalse(lock.isChecked)
        assertEquals(main.getString(R.string.account_app_lock_unavailable), main.text(R.id.accountAppLockSubtitle))
    }
}
