/*
 * Hosts the signed-in tabs and turns push intents into screens. Every bottom-bar selection,
 * whether tapped or set in code, goes through showTab, which swaps a fresh fragment into
 * mainContent unless that tab is already visible. Deep links arrive through onCreate or
 * onNewIntent. They select the matching tab and then start the conversation or stream activity on
 * top. The permission request and the update check run only on a fresh start, not when the
 * activity is recreated from saved state.
 */
package com.welbetra.app.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.welbetra.app.BuildConfig
import com.welbetra.app.R
import com.welbetra.app.account.AccountFragment
import com.welbetra.app.catalog.DiscoverFragment
import com.welbetra.app.chat.ConversationActivity
import com.welbetra.app.chat.InboxFragment
import com.welbetra.app.databinding.ActivityMainBinding
import com.welbetra.app.explore.PostsFragment
import com.welbetra.app.fcm.NotificationPermission
import com.welbetra.app.streams.LiveFragment
import com.welbetra.app.streams.StreamWatchActivity
import com.welbetra.app.update.UpdateChecker
import com.welbetra.app.update.UpdateDecision
import com.welbetra.app.update.UpdateGate
import com.welbetra.app.update.UpdatePrompt
import com.welbetra.app.update.decideUpdate
import kotlinx.coroutines.launch

/**
 * The signed-in home: a bottom bar of five tabs, each shown in [ActivityMainBinding.mainContent].
 * A push's deep link ([buildPushDeepLink], [buildLivePushDeepLink]) opens its screen on top. On
 * start it asks for the notification permission where Android requires it, and checks for an app
 * update once a day.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Registered as a field because a result launcher must be registered before the activity
     * starts; the outcome is not acted on.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.bottomNav.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            // Returning true marks the tapped item as selected.
            true
        }
        // On recreation the bar and fragment come back from saved state, and the permission and
        // update checks are not repeated.
        if (savedInstanceState == null) {
            // Setting the id fires the listener above, so this also shows the Discover tab.
            binding.bottomNav.selectedItemId = R.id.nav_discover
            askForNotifications()
            checkForUpdate()
        }
        // Runs on every creation; a launch without push extras does nothing.
        openDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes intent return this new one later; a push that reuses a running
        // MainActivity arrives here.
        setIntent(intent)
        openDeepLink(intent)
    }

    private fun askForNotifications() {
        // There is nothing to ask when this Android version has no such permission or it is
        // already granted.
        if (!NotificationPermission.required() || NotificationPermission.granted(this)) return
        // When Android asks for a reason first, the dialog gives it and the system prompt follows
        // only on OK; Cancel leaves the permission ungranted.
        if (shouldShowRequestPermissionRationale(NotificationPermission.PERMISSION)) {
            AlertDialog.Builder(this)
                .setMessage(R.string.push_permission_rationale)
                .setPositiveButton(android.R.string.ok) { _, _ -> notificationPermission.launch(NotificationPermission.PERMISSION) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            notificationPermission.launch(NotificationPermission.PERMISSION)
        }
    }

    /**
     * [UpdateGate] lets one check a day through; a failed fetch or a forced update is checked
     * again on the next start.
     */
    private fun checkForUpdate() {
        val gate = UpdateGate.forContext(this)
        if (!gate.shouldCheck()) return
        // lifecycleScope is tied to the activity, so the fetch is cancelled if the activity is
        // destroyed first.
        lifecycleScope.launch {
            // A failed fetch returns before markChecked, so the next start tries again.
            val manifest = UpdateChecker().fetch(BuildConfig.UPDATE_MANIFEST_URL) ?: return@launch
            val decision = decideUpdate(BuildConfig.VERSION_CODE, manifest)
            // A forced decision is never marked, so it is checked and prompted again on each
            // start.
            if (decision !is UpdateDecision.Forced) gate.markChecked()
            UpdatePrompt.show(this@MainActivity, decision)
        }
    }

    private fun showTab(itemId: Int) {
        // The item id as text tags the fragment, so a tab can be found again by its id.
        val tag = itemId.toString()
        // Reselecting the visible tab keeps its fragment and state instead of building a new one.
        if (supportFragmentManager.findFragmentByTag(tag)?.isVisible == true) return
        // replace drops the previous tab's fragment and nothing goes on the back stack, so Back
        // leaves the activity instead of stepping through tabs.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContent, fragmentFor(itemId), tag)
            .commit()
    }

    /**
     * Any id without its own case, nav_discover included, gets DiscoverFragment.
     */
    private fun fragmentFor(itemId: Int): Fragment = when (itemId) {
        R.id.nav_posts -> PostsFragment()
        R.id.nav_live -> LiveFragment()
        R.id.nav_messages -> InboxFragment()
        R.id.nav_profile -> AccountFragment()
        else -> DiscoverFragment()
    }

    /** Opens the conversation or stream a push named, once: the extras are dropped after use. */
    private fun openDeepLink(intent: Intent) {
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID)
        val streamId = intent.getStringExtra(EXTRA_STREAM_ID)
        // A conversation id wins when both ids are present.
        when {
            conversationId != null -> {
                // Selecting the tab first leaves the matching tab behind the opened screen when
                // the user comes back.
                binding.bottomNav.selectedItemId = R.id.nav_messages
                val modelId = intent.getStringExtra(EXTRA_MODEL_ID).orEmpty()
                startActivity(ConversationActivity.buildIntent(this, modelId, conversationId = conversationId))
            }
            streamId != null -> {
                binding.bottomNav.selectedItemId = R.id.nav_live
                val modelName = intent.getStringExtra(EXTRA_MODEL_DISPLAY_NAME).orEmpty()
                startActivity(StreamWatchActivity.buildIntent(this, streamId, modelSlug = "", modelDisplayName = modelName))
            }
            else -> return
        }
        // Reached only after a screen was opened; with no ids the early return skips this and the
        // intent keeps its extras.
        intent.removeExtra(EXTRA_CONVERSATION_ID)
        intent.removeExtra(EXTRA_STREAM_ID)
    }

    companion object {
        /**
         * These keys are shared by the builders below and openDeepLink. The builders set NEW_TASK,
         * which is needed to start an activity from outside one, and CLEAR_TOP with SINGLE_TOP, so
         * a running MainActivity receives the link in onNewIntent instead of a second copy
         * starting.
         */
        private const val EXTRA_CONVERSATION_ID = "push_conversation_id"
        private const val EXTRA_MODEL_ID = "push_model_id"
        private const val EXTRA_STREAM_ID = "push_stream_id"
        private const val EXTRA_MODEL_DISPLAY_NAME = "push_model_display_name"

        /** The intent a new-message notification opens: Main, then the conversation. */
        fun buildPushDeepLink(ctx: Context, conversationId: String, modelId: String): Intent =
            Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                .putExtra(EXTRA_MODEL_ID, modelId)

        /** The intent a went-live notification opens: Main, then the stream. */
        fun buildLivePushDeepLink(ctx: Context, streamId: String, modelDisplayName: String): Intent =
            Intent(ctx, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_STREAM_ID, streamId)
                .putExtra(EXTRA_MODEL_DISPLAY_NAME, modelDisplayName)
    }
}
