package com.welbetra.app.streams

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.calls.GiftAssetUrl
import com.welbetra.app.calls.GiftPickerSheet
import com.welbetra.app.calls.GiftSound
import com.welbetra.app.calls.PreCallSheet
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.databinding.ActivityStreamWatchBinding
import com.welbetra.app.databinding.DialogReportBinding
import com.welbetra.app.fcm.ActiveStreamTracker
import com.welbetra.app.net.LiveStreamModel
import com.welbetra.app.net.PublicModel
import com.welbetra.app.net.StreamJoinResponse
import io.livekit.android.LiveKit
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Full-screen watch flow for one live stream.
 */
class StreamWatchActivity : AppCompatActivity() {

    internal lateinit var viewModel: StreamWatchViewModel
    internal lateinit var binding: ActivityStreamWatchBinding

    internal var room: Room? = null

    /** LiveKit's [SurfaceViewRenderer] must be explicitly initialised
     *  before use and released on teardown — tracked here so it is only
     *  released when it was initialised. */
    private var renderersInitialized = false

    /** Plays the short chime when a tip lands. */
    private var giftSound: GiftSound? = null

    /** Plays the celebratory sound when a stream goal is reached. */
    private var goalSound: GoalSound? = null

    /** Model photo URL, seeded from the [Intent] and otherwise taken
     *  from the join response. */
    private var modelPhotoUrl: String? = null

    /** Set once [leave] has run, so repeated taps don't finish twice. */
    private var leaveRequested = false

    /** Stream being watched, seeded from the [Intent] extras. */
    private var streamId: String = ""

    /**
     * Model id. Seeded from the [Intent], falls back to the join
     * response's [LiveStreamModel.id] when blank.
     */
    private var modelId: String = ""

    /**
     * Model slug. Used by the profile tap + pre-call hand-off. Falls
     * back to the join response like [modelId].
     */
    private var modelSlug: String = ""

    /** Model display name shown in the header, seeded from the [Intent]. */
    internal var modelDisplayName: String = ""

    /** Gift id → catalog slug, used to resolve the overlay asset via [GiftAssetUrl]. */
    internal var giftIdToSlug: Map<String, String> = emptyMap()

    /** Gift id → gift name, used for the overlay label and chat rows. */
    internal var giftIdToName: Map<String, String> = emptyMap()

    private val chatAdapter = StreamChatAdapter()

    internal val goalLatch = StreamGoalLatch()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before the streamId check, so onDestroy can use binding even when onCreate
        // finishes early. viewModel stays uninitialised on that path, and onDestroy doesn't touch
        // it.
        binding = ActivityStreamWatchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keep the screen on while watching so the user doesn't miss
        // events when the idle clock rolls over.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Resize so the chat composer stays above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Allow the Activity to show over the lock screen and wake the
        // display. The Activity-level setters belong on API 27+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        streamId = intent.getStringExtra(EXTRA_STREAM_ID).orEmpty()
        modelId = intent.getStringExtra(EXTRA_MODEL_ID).orEmpty()
        modelSlug = intent.getStringExtra(EXTRA_MODEL_SLUG).orEmpty()
        modelDisplayName = intent.getStringExtra(EXTRA_MODEL_DISPLAY_NAME).orEmpty()
        modelPhotoUrl = intent.getStringExtra(EXTRA_MODEL_PHOTO_URL)
        // Without a stream id there is nothing to join. Finish before creating sounds or the
        // ViewModel.
        if (streamId.isBlank()) {
            Toast.makeText(this, R.string.stream_join_failed_generic, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        giftSound = GiftSound.create(applicationContext)
        goalSound = GoalSound.create(applicationContext)

        viewModel = ViewModelProvider(
            this,
            StreamWatchViewModel.factory(
                AuthGraph.streamRepository,
                AuthGraph.favoritesRepository,
                { fetchStreamCoinBalance() },
                AuthGraph.catalogRepository,
            ),
        )[StreamWatchViewModel::class.java]

        // Header shows the model's name the instant the Activity paints.
        binding.streamHeaderName.text = modelDisplayName
        // Name + avatar are a single tap target that opens
        // ProfileActivity resolved by the model's slug. Safe to wire
        // unconditionally — [openProfile] short-circuits when no slug
        // is known yet.
        binding.streamHeaderTapZone.setOnClickListener { openProfile() }
        renderHeaderAvatar()

        binding.streamLeaveButton.setOnClickListener { leave() }
        binding.streamJoinBackButton.setOnClickListener { leave() }
        binding.streamEndedBackButton.setOnClickListener { leave() }
        binding.streamReportButton.setOnClickListener { showReportDialog() }
        binding.streamChatSend.setOnClickListener { sendChat() }
        binding.streamChatInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEND) {
                sendChat()
                true
            } else false
        }
        // Tapping the input should open the keyboard; the input is a
        // thin strip on small screens and easy to miss.
        binding.streamChatInput.setOnClickListener { focusChatInput() }
        binding.streamChatInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) showSoftKeyboardOnInput()
        }
        binding.streamTipButton.setOnClickListener { openTipPicker() }
        binding.streamPrivateCallButton.setOnClickListener { openPrivateCallSheet() }
        binding.streamFollowButton.setOnClickListener {
            viewModel.toggleFollow()
        }
        binding.streamChatList.apply {
            layoutManager = LinearLayoutManager(this@StreamWatchActivity).apply {
                // Stack from the end so the newest row sits just above
                // the composer.
                stackFromEnd = true
            }
            adapter = chatAdapter
        }
        // Keep the chat column above the video renderer.
        binding.streamChatContainer.bringToFront()

        // bind takes the stream id before join and the catalog and balance loads run.
        viewModel.bind(streamId)
        viewModel.join()
        viewModel.loadGiftCatalog()
        viewModel.loadBalance()

        // The state and effects collectors run only while STARTED and restart on each return to
        // the foreground.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectWatchState()
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect { handleEffect(it) }
            }
        }

    }

    private fun focusChatInput() {
        binding.streamChatInput.requestFocus()
        showSoftKeyboardOnInput()
    }

    @Suppress("DEPRECATION")
    private fun showSoftKeyboardOnInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
            // Returns silently when the input service is unavailable. The keyboard just doesn't
            // open.
            as? InputMethodManager ?: return
        imm.showSoftInput(binding.streamChatInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun renderHeaderAvatar() {
        val url = modelPhotoUrl ?: return
        if (url.isBlank()) return
        // Tag the view with the URL being loaded.
        binding.streamHeaderAvatar.tag = url
        lifecycleScope.launch { renderHeaderAvatar(url) }
    }

    internal fun render(state: StreamWatchState) {
        val join = state.join
        // ended takes precedence over join, so once the stream has ended neither the header nor
        // the room is touched again.
        if (state.ended) {
            binding.streamJoiningOverlay.visibility = View.GONE
            binding.streamEndedOverlay.visibility = View.VISIBLE
        } else if (join == null) {
            binding.streamJoiningOverlay.visibility = View.VISIBLE
            binding.streamEndedOverlay.visibility = View.GONE
            // join is null both while joining and after a failed join. The error tag decides which
            // of the two the overlay shows.
            renderJoinErrorOverlay(state.joinErrorTag)
        } else {
            binding.streamJoiningOverlay.visibility = View.GONE
            binding.streamEndedOverlay.visibility = View.GONE
            renderModelHeader(join.model)
            ensureRoom(join)
        }

        renderCoinBalance(state.coinBalance)
        renderFollowPill(state)

        // Tipping needs a non-empty catalog and no tip already in flight, matching openTipPicker's
        // own catalog check.
        binding.streamTipButton.isEnabled = state.tipInFlightId == null &&
            state.giftCatalog.isNotEmpty()
        binding.streamChatSend.isEnabled = !state.chatInFlight

        // Consumed right after the toast so the next state emission doesn't show it again.
        state.followErrorTag?.let { tag ->
            val resId = when (tag) {
                "rate_limited" -> R.string.stream_follow_error_rate_limited
                "not_found" -> R.string.stream_follow_error_not_found
                "network" -> R.string.stream_follow_error_network
                else -> R.string.stream_follow_error_generic
            }
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
            viewModel.consumeFollowError()
        }
    }

    /**
     * Map the backend error tag of a failed watch-join to a
     * human-facing string. A `null` tag hides the error text and the
     * back button.
     */
    private fun renderJoinErrorOverlay(tag: String?) {
        if (tag == null) {
            binding.streamJoinError.visibility = View.GONE
            binding.streamJoinBackButton.visibility = View.GONE
            return
        }
        binding.streamJoinError.visibility = View.VISIBLE
        binding.streamJoinBackButton.visibility = View.VISIBLE
        binding.streamJoinError.setText(
            when (tag) {
                "stream_not_found" -> R.string.stream_join_error_not_found
                "livekit_not_configured" -> R.string.stream_join_error_livekit
                else -> R.string.stream_join_failed_generic
            },
        )
    }

    /**
     * Populate header + model meta from the server-resolved
     * [LiveStreamModel]. Intent-seeded values are only overridden
     * when they are blank (or, for the photo, missing).
     */
    private fun renderModelHeader(model: LiveStreamModel) {
        // The header text was set from the Intent in onCreate. It is replaced only when that value
        // was blank.
        if (modelDisplayName.isBlank()) {
            binding.streamHeaderName.text = model.displayName
        }
        // Only a missing photo extra falls back to the server photo. A blank Intent value is kept,
        // and renderHeaderAvatar then skips it.
        if (modelPhotoUrl == null && !model.photoUrl.isNullOrBlank()) {
            modelPhotoUrl = model.photoUrl
            renderHeaderAvatar()
        }
        if (modelId.isBlank()) modelId = model.id
        if (modelSlug.isBlank()) modelSlug = model.slug
    }

    /**
     * Paint the coin chip. A negative value hides the chip entirely;
     * any non-negative value paints the grouped balance.
     */
    private fun renderCoinBalance(value: Int) {
        if (value < 0) {
            binding.streamCoinChip.visibility = View.GONE
            return
        }
        binding.streamCoinChip.visibility = View.VISIBLE
        // Grouped per the default locale, for example 12345 shows as "12,345" under en-US. Zero
        // shows as "0", and negative values never reach here.
        binding.streamCoinBalance.text = THOUSANDS.format(value)
    }

    /**
     * Paint the follow pill. Two painter branches
     * (`bg_stream_follow_pill` vs. `bg_stream_following_pill`):
     *
     *  1. `following == false` — "Follow". Tap → follow.
     *  2. `following == true` — "Following". Tap → unfollow.
     *
     * The pill is disabled while a follow request is in flight so a
     * second tap doesn't race the pending one, and while `join == null`
     * because there's no model to follow yet.
     */
    private fun renderFollowPill(state: StreamWatchState) {
        val joined = state.join != null
        // Disabled until joined and while a follow request is pending.
        binding.streamFollowButton.isEnabled = joined && !state.followInFlight
        if (state.following) {
            binding.streamFollowButton.setBackgroundResource(R.drawable.bg_stream_following_pill)
            binding.streamFollowButton.setText(R.string.stream_following_pill)
            binding.streamFollowButton.setTextColor(ContextCompat.getColor(this, R.color.priv_accent))
        } else {
            binding.streamFollowButton.setBackgroundResource(R.drawable.bg_stream_follow_pill)
            binding.streamFollowButton.setText(R.string.stream_follow_pill)
            binding.streamFollowButton.setTextColor(ContextCompat.getColor(this, R.color.priv_text_on_gradient))
        }
    }

    private fun ensureRoom(join: StreamJoinResponse) {
        // render runs on every state emission, so this guard keeps one room per join.
        // openPrivateCallSheet and onDestroy clear room, so a later render with a join present,
        // once the pre-call sheet is gone, builds and connects a new one.
        if (room != null || supportFragmentManager.findFragmentByTag("PreCallSheet") != null) return
        val r = LiveKit.create(applicationContext)
        room = r
        binding.streamRemoteRenderer.let {
            // A renderer that an earlier room set up is released before this room sets it up.
            if (renderersInitialized) releaseRenderer(it)
            r.initVideoRenderer(it)
            // Set right after initVideoRenderer so onDestroy releases the renderer only if it was
            // initialised.
            renderersInitialized = true
        }
        lifecycleScope.launch {
            // Launched in lifecycleScope, so the connect and the room's event collector are
            // cancelled if the Activity is destroyed.
            connectStreamRoom(lifecycleScope, r, join)
        }
    }

    internal fun renderConnectionLabel(stringRes: Int) {
        binding.streamStateLabel.setText(stringRes)
        binding.streamStateLabel.visibility = View.VISIBLE
    }

    private fun sendChat() {
        // Whitespace-only input is dropped, and the draft stays while an earlier line is in flight.
        // The input is cleared before sending, and ChatBlocked or ChatSendFailed put the draft back.
        val body = binding.streamChatInput.text?.toString().orEmpty().trim()
        if (body.isEmpty() || viewModel.state.value.chatInFlight) return
        // Clear any stale warning from a previously blocked message.
        binding.streamChatBlockedWarning.visibility = View.GONE
        binding.streamChatInput.setText("")
        viewModel.sendChat(body)
    }

    /**
     * Open the gift-picker bottom sheet over the current catalog.
     * Silent no-op when the catalog is empty (matches [render]'s
     * disabled tip button).
     */
    private fun openTipPicker() {
        val value = viewModel.state.value
        if (value.giftCatalog.isEmpty()) return
        GiftPickerSheet.newInstance(value.giftCatalog, value.tipInFlightId) { giftId ->
            viewModel.sendTip(giftId)
        }.show(supportFragmentManager, "GiftPickerSheet")
    }

    /**
     * Entry point for the "Private call" CTA. Resolves the call target
     * from the intent-seeded fields, falling back to the
     * [StreamJoinResponse], presents the [PreCallSheet] and disconnects
     * from the LiveKit room.
     *
     * If no model id is known we show a Snackbar instead.
     */
    private fun openPrivateCallSheet() {
        val currentState = viewModel.state.value
        val join = currentState.join
        // Intent-seeded values win, and the join response fills only blanks. The photo falls back
        // only when the Intent photo is null.
        val resolvedModelId = modelId.ifBlank { join?.model?.id.orEmpty() }
        // With no model id from either source there is no call target, so the sheet is not opened.
        if (resolvedModelId.isBlank()) {
            Snackbar.make(binding.root, R.string.stream_join_failed_generic, Snackbar.LENGTH_SHORT).show()
            return
        }
        val resolvedSlug = modelSlug.ifBlank { join?.model?.slug.orEmpty() }
        val resolvedDisplayName = modelDisplayName.ifBlank { join?.model?.displayName.orEmpty() }
        val resolvedPhotoUrl = modelPhotoUrl ?: join?.model?.photoUrl
        val resolvedCountry = join?.model?.country
        val resolvedFlag = join?.model?.flag

        val publicModel = PublicModel(
            id = resolvedModelId,
            slug = resolvedSlug,
            displayName = resolvedDisplayName,
            country = resolvedCountry,
            flag = resolvedFlag,
            photoUrl = resolvedPhotoUrl,
        )

        PreCallSheet.newInstance(
            publicModel,
            streamId,
        ).showNow(supportFragmentManager, "PreCallSheet")

        // Drop the stream subscription while the pre-call sheet is open.
        room?.let { it.disconnect(); it.release() }
        room = null
    }

    private fun openProfile() {
        val slug = modelSlug.ifBlank {
            viewModel.state.value.join?.model?.slug.orEmpty()
        }
        if (slug.isBlank()) return
        // ProfileActivity reads the slug under the plain "slug" key, not one of the EXTRA_
        // constants.
        val intent = Intent(this, ProfileActivity::class.java)
            .putExtra("slug", slug)
        startActivity(intent)
    }

    internal fun handleEffect(effect: StreamWatchEffect) {
        when (effect) {
            is StreamWatchEffect.TipSent -> {
                // The overlay and the chat row both use the server's coinCost. The Snackbar adds
                // the new balance.
                triggerGiftOverlay(effect.giftId, effect.resp.coinCost)
                // Echo the local tip into the chat feed so the user
                // sees their own gift immediately.
                appendGiftEvent(
                    senderName = getString(R.string.call_chat_self_label),
                    giftId = effect.giftId,
                    coinCost = effect.resp.coinCost,
                )
                Snackbar.make(
                    binding.root,
                    getString(
                        R.string.stream_tip_success,
                        effect.resp.coinCost,
                        effect.resp.newBalance,
                    ),
                    Snackbar.LENGTH_SHORT,
                ).show()
            }
            is StreamWatchEffect.TipReplay -> {
                // Silent collapse — no second receipt for a replayed tip.
                Log.d(TAG, "tip replay collapsed for ${effect.giftId}")
            }
            is StreamWatchEffect.TipInsufficientBalance -> {
                Snackbar.make(
                    binding.root,
                    getString(R.string.stream_tip_insufficient, effect.balance),
                    Snackbar.LENGTH_LONG,
                ).show()
            }
            StreamWatchEffect.TipGiftNotFound -> Snackbar.make(
                binding.root, R.string.stream_tip_unavailable, Snackbar.LENGTH_SHORT,
            ).show()
            StreamWatchEffect.TipSendFailed -> Snackbar.make(
                binding.root, R.string.stream_tip_failed, Snackbar.LENGTH_SHORT,
            ).show()
            is StreamWatchEffect.ChatSent -> {
                // Nothing to do.
            }
            is StreamWatchEffect.ChatBlocked -> {
                // Restore the draft into the input so the user
                // can edit it; show the warning so they know what
                // to do next.
                binding.streamChatInput.setText(effect.draft)
                // Caret goes to the end of the restored draft so the user can keep typing.
                binding.streamChatInput.setSelection(effect.draft.length)
                binding.streamChatBlockedWarning.visibility = View.VISIBLE
                binding.streamChatBlockedWarning.text =
                    getString(R.string.stream_chat_blocked_warning)
            }
            is StreamWatchEffect.ChatSendFailed -> {
                binding.streamChatInput.setText(effect.draft)
                binding.streamChatInput.setSelection(effect.draft.length)
                Snackbar.make(
                    binding.root, R.string.stream_chat_send_failed, Snackbar.LENGTH_SHORT,
                ).show()
            }
            StreamWatchEffect.StreamEnded -> {
                // The UI already transitioned via [render]; just drop
                // the LiveKit connection.
                room?.disconnect()
            }
            StreamWatchEffect.ReportSubmitted -> {
                showReportSuccess()
            }
        }
    }

    /**
     * Open the report modal: a radio-group of four reasons + a
     * free-text note + Submit / Cancel buttons. The Submit button
     * is disabled while the report is being sent so a rapid
     * double-tap can't double-post.
     */
    @Suppress("DEPRECATION")
    private fun showReportDialog() {
        val binding = DialogReportBinding.inflate(LayoutInflater.from(this))
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.report_dialog_title)
            .setView(binding.root)
            .setNegativeButton(R.string.report_cancel, null)
            .setPositiveButton(R.string.report_submit, null)
            .create()

        // Remember the state-collector job so we can cancel it when
        // the dialog dismisses.
        var reportStateJob: Job? = null

        dialog.setOnShowListener {
            val submitButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            submitButton.setOnClickListener {
                // Any id other than the three listed, including no selection at all, maps to
                // "underage_or_illegal".
                val reason = when (binding.reportReasonGroup.checkedRadioButtonId) {
                    R.id.reasonHarassment -> "harassment"
                    R.id.reasonSpam -> "spam"
                    R.id.reasonOther -> "other"
                    else -> "underage_or_illegal"
                }
                val notes = binding.reportNote.text?.toString().orEmpty()
                binding.reportErrorText.visibility = View.GONE
                // Disabled until the state collector below sees a report error, or the
                // ReportSubmitted effect dismisses the dialog.
                submitButton.isEnabled = false
                submitButton.setText(R.string.report_sending)
                viewModel.submitReport(reason, notes)
            }
            reportStateJob = lifecycleScope.launch { observeReportState(submitButton, binding) }
        }
        dialog.setOnDismissListener {
            reportStateJob?.cancel()
        }
        // React to the ReportSubmitted effect while the dialog is open.
        val successJob = lifecycleScope.launch {
            // The dialog closes; handleEffect shows the one confirmation.
            repeatOnLifecycle(Lifecycle.State.STARTED) { dismissOnReportSubmitted(dialog) }
        }
        // This listener replaces the one set above, so it must cancel both the state collector and
        // the effect collector when the dialog closes.
        dialog.setOnDismissListener {
            reportStateJob?.cancel()
            successJob.cancel()
        }
        dialog.show()
    }

    private fun showReportSuccess() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.report_success_title)
            .setMessage(R.string.report_success_body)
            .setPositiveButton(R.string.report_success_done) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Append a gift row to the chat feed. The gift name comes from
     * [giftIdToName], then from the catalog, falling back to the
     * generic tip label.
     */
    internal fun appendGiftEvent(senderName: String, giftId: String, coinCost: Int) {
        // Name lookup order is the giftIdToName map, then the live catalog, then the generic tip
        // label. A row always has a name.
        val giftName = giftIdToName[giftId]
            ?: viewModel.state.value.giftCatalog
                .firstOrNull { it.id == giftId }?.name
            ?: getString(R.string.stream_tip_button)
        viewModel.appendGiftRow(
            senderName,
            giftName,
            coinCost,
        )
    }

    /**
     * Batch dispatch for chat snapshots. Fast-path
     * [StreamChatAdapter.append] when the new snapshot strictly
     * extends the visible list AND the prefix matches what we
     * already paint. Any other change falls back to
     * [StreamChatAdapter.replaceAll].
     */
    internal fun syncChatRows(rows: List<StreamChatRow>) {
        val current = chatAdapter.itemCount
        // Fast path only when the snapshot grows and the rows already painted match its prefix.
        // Example: 3 rows shown and a 5-row snapshot with the same first 3 appends rows 3 and 4
        // and scrolls to 4. An empty adapter always takes the replaceAll branch. A same-size
        // snapshot with a matching prefix changes nothing.
        if (rows.size > current && current > 0 && chatAdapter.matchesPrefix(rows)) {
            // The feed grew by appending; add only the new rows and
            // scroll to the newest one.
            for (i in current until rows.size) {
                chatAdapter.append(rows[i])
            }
            binding.streamChatList.scrollToPosition(rows.size - 1)
        } else if (rows.size != current || !chatAdapter.matchesPrefix(rows)) {
            chatAdapter.replaceAll(rows)
            if (rows.isNotEmpty()) {
                binding.streamChatList.scrollToPosition(rows.size - 1)
            }
        }
    }

    /**
     * Cue the gift overlay with the gift's name from [giftIdToName]
     * (empty when unknown), then load the gift's asset by slug when
     * one is known.
     */
    internal fun triggerGiftOverlay(giftId: String, coinCost: Int) {
        // Unlike appendGiftEvent, an unknown gift shows an empty name here.
        val giftName = giftIdToName[giftId].orEmpty()
        val overlay = binding.streamGiftAnimation
        overlay.bringToFront()
        // Shown at once with no asset so the tip is visible even when no slug or asset URL
        // resolves. It is re-shown with the asset when one does.
        overlay.show(null, coinCost, giftName)
        giftSound?.play()
        // The overlay asset is resolved by slug, not by gift id.
        val slug = giftIdToSlug[giftId] ?: return
        val assetUrl = GiftAssetUrl.forSlug(slug) ?: return
        val eventTsMs = System.currentTimeMillis()
        lifecycleScope.launch {
            triggerGiftOverlay(assetUrl, eventTsMs, overlay, coinCost, giftName)
        }
    }

    /**
     * Cue the goal celebration overlay + sound for [goalName].
     */
    internal fun triggerGoalCelebration(goalName: String) {
        binding.streamGoalCelebration.apply {
            bringToFront()
            val headline = getString(R.string.stream_goal_reached_headline)
            show(headline, goalName)
        }
        goalSound?.play()
    }

    private fun leave() {
        // All three back and leave buttons route here. The flag makes later taps no-ops once
        // finish has been requested.
        if (leaveRequested) return
        leaveRequested = true
        room?.disconnect()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Marks this stream active only while in the foreground. onPause and onDestroy clear it
        // for the same id.
        if (streamId.isNotBlank()) ActiveStreamTracker.setActiveStream(streamId)
    }

    override fun onPause() {
        // Cleared before super.onPause so the active stream is dropped before the Activity leaves
        // the foreground.
        if (streamId.isNotBlank()) ActiveStreamTracker.clearActiveStreamIf(streamId)
        super.onPause()
    }

    override fun onDestroy() {
        // Cancel the overlay animations before tearing down the views.
        binding.streamGiftAnimation.cancel()
        binding.streamGoalCelebration.cancel()
        giftSound?.release()
        giftSound = null
        goalSound?.release()
        goalSound = null
        room?.let { it.disconnect(); it.release() }
        room = null
        // Release only a renderer that initVideoRenderer actually set up.
        if (renderersInitialized) {
            releaseRenderer(binding.streamRemoteRenderer)
            renderersInitialized = false
        }
        if (streamId.isNotBlank()) ActiveStreamTracker.clearActiveStreamIf(streamId)
        super.onDestroy()
    }

    // ---- Utilities ----

    private fun releaseRenderer(view: SurfaceViewRenderer) {
        // Ignore failures from release() — we're already tearing down.
        runCatching { view.release() }
    }

    companion object {
        private const val TAG = "StreamWatchActivity"

        /**
         * Shared [NumberFormat] for the coin chip, so the balance is
         * grouped per the default locale without rebuilding the
         * formatter on every render.
         */
        private val THOUSANDS: NumberFormat =
            NumberFormat.getNumberInstance(Locale.getDefault())

        const val EXTRA_STREAM_ID: String = "extra_stream_id"
        const val EXTRA_MODEL_ID: String = "extra_model_id"
        const val EXTRA_MODEL_SLUG: String = "extra_model_slug"
        const val EXTRA_MODEL_DISPLAY_NAME: String = "extra_model_display_name"
        const val EXTRA_MODEL_PHOTO_URL: String = "extra_model_photo_url"

        /**
         * Build a launch intent carrying every field the watch Activity
         * uses to paint its header before the join response arrives.
         * The photo extra is only added when non-null.
         */
        fun buildIntent(
            context: Context,
            streamId: String,
            modelId: String,
            modelSlug: String,
            modelDisplayName: String,
            modelPhotoUrl: String?,
        ): Intent = Intent(context, StreamWatchActivity::class.java).apply {
            putExtra(EXTRA_STREAM_ID, streamId)
            putExtra(EXTRA_MODEL_ID, modelId)
            putExtra(EXTRA_MODEL_SLUG, modelSlug)
            putExtra(EXTRA_MODEL_DISPLAY_NAME, modelDisplayName)
            // Leaving the extra out keeps modelPhotoUrl null in onCreate, so the join response's
            // photo can fill it.
            if (modelPhotoUrl != null) putExtra(EXTRA_MODEL_PHOTO_URL, modelPhotoUrl)
        }

        /**
         * Overload for callers that only know the stream id, slug and
         * display name. The model id and photo are resolved from the
         * join response.
         */
        fun buildIntent(
            context: Context,
            streamId: String,
            modelSlug: String,
            modelDisplayName: String,
        ): Intent = buildIntent(
            context = context,
            streamId = streamId,
            modelId = "",
            modelSlug = modelSlug,
            modelDisplayName = modelDisplayName,
            modelPhotoUrl = null,
        )
    }
}
