/*
 * Tests starting a direct call from a model's profile or from a conversation. It covers the camera
 * and microphone request, the initiate request and the call screen it opens, and each way initiate
 * can be refused. openProfile signs in and waits for the profile's call button to enable, so taps
 * always land on a loaded profile. initiateBodies parses every POST to /calls/initiate, so a test
 * can assert both what was sent and that nothing was sent.
 */
package com.welbetra.app.calls

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.welbetra.app.R
import com.welbetra.app.snackbar
import com.welbetra.app.snackbars
import com.welbetra.app.StubTest
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.chat.ConversationActivity
import com.welbetra.app.auth.AuthGraph
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DirectCallTest : StubTest() {



    /** Lena's profile, loaded. */
    private fun openProfile(): ProfileActivity {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java)
            .putExtra(ProfileActivity.EXTRA_SLUG, "lena")
        val profile = launch<ProfileActivity>(intent).get()
        waitUntil { profile.view<TextView>(R.id.callButton).isEnabled }
        return profile
    }

    private fun initiateBodies() = backend.recordedRequests()
        .filter { it.method == "POST" && it.path == "/calls/initiate" }
        .map { Json.parseToJsonElement(it.body.clone().readUtf8()).jsonObject }

    @Test
    fun profileCallButtonAsksForCameraAndMicThenStartsTheCall() {
        // Denied first so the click has to ask; the helper then grants and delivers the answer.
        denyCallPermissions()
        val profile = openProfile()
        profile.view<TextView>(R.id.callButton).performClick()
        profile.answerPermissions(granted = true)

        val started = nextStarted(profile)
        assertEquals(CallActivity::class.java.name, started.target())
        // The call id comes from the backend's record of the customer's latest call and must match
        // what the profile passed on.
        val callId = backend.lastCallId(CUSTOMER_EMAIL)!!
        assertEquals(callId, started.getStringExtra(CallActivity.EXTRA_CALL_ID))
        assertEquals("Lena", started.getStringExtra(CallActivity.EXTRA_MODEL_NAME))
        assertEquals(4.0, started.getDoubleExtra(CallActivity.EXTRA_RATE_PER_MIN, 0.0), 0.0)
        // The LiveKit URL is the backend's base URL with http turned into ws, followed by
        // /livekit.
        assertEquals(backend.baseUrl.replace("http", "ws") + "/livekit", started.getStringExtra(CallActivity.EXTRA_LIVEKIT_URL))
        assertEquals("mod_1", initiateBodies().single()["modelId"]!!.jsonPrimitive.content)
        // A call started from a profile carries no fromStreamId.
        assertNull(initiateBodies().single()["fromStreamId"])
    }

    @Test
    fun conversationCallButtonStartsTheCall() {
        // Granted up front, so the conversation's button starts the call with no permission
        // request.
        grantCallPermissions()
        signIn()
        val conversation =
            launch<ConversationActivity>(ConversationActivity.buildIntent(RuntimeEnvironment.getApplication(), "mod_2", "Sofia", "sofia")).get()
        conversation.view<android.view.View>(R.id.conversationCallButton).performClick()

        val started = nextStarted(conversation)
        assertEquals(CallActivity::class.java.name, started.target())
        assertEquals("Sofia", started.getStringExtra(CallActivity.EXTRA_MODEL_NAME))
        assertEquals("mod_2", initiateBodies().single()["modelId"]!!.jsonPrimitive.content)
    }

    @Test
    fun refusedPermissionsShowWhyAndStartNothing() {
        denyCallPermissions()
        val profile = openProfile()
        profile.view<TextView>(R.id.callButton).performClick()
        profile.answerPermissions(granted = false)

        waitUntil { profile.snackbar() != null }
        assertEquals(profile.getString(R.string.precall_permission_required), profile.snackbar())
        // A refusal stops before any initiate request and before any screen is started.
        assertEquals(emptyList<Any>(), initiateBodies())
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun tooFewCoinsShowsTheRequiredAndCurrentCoins() {
        grantCallPermissions()
        // 3 coins against a 4-coin rate, so the dialog states 4 required and 3 held.
        backend.setCoins(CUSTOMER_EMAIL, 3)
        val profile = openProfile()
        profile.view<TextView>(R.id.callButton).performClick()

        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(profile.getString(R.string.directcall_insufficient_title), dialog.text(androidx.appcompat.R.id.alertTitle))
        assertEquals(profile.getString(R.string.precall_error_insufficient_balance, 4, 3), dialog.text(android.R.id.message))
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun otherInitiateErrorsShowTheirMessages() {
        grantCallPermissions()
        val profile = openProfile()
        fun tapAndExpect(message: Int) {
            // One Snackbar shows at a time, app-wide: the last one leaves first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            profile.view<TextView>(R.id.callButton).performClick()
            waitUntil { profile.getString(message) in profile.snackbars() }
        }

        // Each case sets one backend condition and restores it afterwards, so only that condition
        // is in force for its tap.
        backend.setModelOnline("mod_1", false)
        tapAndExpect(R.string.directcall_error_unavailable)
        backend.setModelOnline("mod_1", true)

        // A call of hers still ringing elsewhere.
        val other = runBlocking { AuthGraph.callRepository.initiate("mod_2") }
        // A second initiate while the call to mod_2 still rings is refused as busy; ending that
        // call from the model's side clears the way.
        tapAndExpect(R.string.directcall_error_busy)
        backend.endCallFromModel(other.callId)

        // With LiveKit reported as not configured, initiate fails with its own message.
        backend.liveKitConfigured = false
        tapAndExpect(R.string.precall_error_livekit)
        backend.liveKitConfigured = true

        // Any other failure, here a one-off 500, falls back to the generic message; none of the
        // cases opened the call screen.
        backend.failNext("POST", "/calls/initiate", 500, "internal_error")
        tapAndExpect(R.string.precall_error_generic)
        assertNull(shadowOf(profile).nextStartedActivity)
    }
}
