package com.welbetra.app.catalog

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.billing.BilledRate
import com.welbetra.app.calls.DirectCallLauncher
import com.welbetra.app.chat.ConversationActivity
import com.welbetra.app.countries.Countries
import com.welbetra.app.databinding.ActivityProfileBinding
import com.welbetra.app.databinding.DialogReportBinding
import com.welbetra.app.explore.PostDetailActivity
import com.welbetra.app.net.FeedItem
import com.welbetra.app.net.PublicModel
import com.welbetra.app.streams.StreamWatchActivity
import com.welbetra.app.ui.PrivMotion

import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Public model profile.
 *
 * Renders the hero photo, bio, stats and chips, the live / online /
 * offline status badges with a "Join the live stream" CTA that routes
 * into [StreamWatchActivity], the follow toggle (forwarded to
 * [ProfileViewModel.toggleFollow]), the Call and Message buttons, a
 * posts strip, and an overflow menu for block / report.
 */
class ProfileActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProfileBinding
    /** Adapter for the "posts" strip. */
    private lateinit var postsAdapter: ProfilePostsAdapter
    private lateinit var viewModel: ProfileViewModel
    private lateinit var directCallLauncher: DirectCallLauncher
    /** Currently-attached hero photo URL. Lets us cancel
     *  an in-flight load and clear the bitmap on URL change. */
    private var currentPhotoUrl: String? = null
    private var heroImageJob: Job? = null
    /** Currently-running pulse animator on [binding.profileLiveDot]. */
    private var liveDotAnimator: ValueAnimator? = null

    /** Currently-visible report dialog (if any). Held
     *  so the [ProfileEffect.ReportSubmitted] effect handler can dismiss it. */
    private var activeReportDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        directCallLauncher = DirectCallLauncher(this, AuthGraph.callRepository, binding.root)

        val slug = intent.getStringExtra(EXTRA_SLUG)
        // Leaves before viewModel is assigned. onDestroy touches only nullable fields, so it still
        // runs cleanly on this path.
        if (slug.isNullOrBlank()) {
            finish()
            return
        }

        viewModel = ViewModelProvider(
            this,
            ProfileViewModel.factory(
                AuthGraph.catalogRepository,
                slug,
                AuthGraph.streamRepository,
                AuthGraph.favoritesRepository,
                AuthGraph.exploreRepository,
            ),
        )[ProfileViewModel::class.java]

        // Wire the read-only posts strip. Tap → PostDetailActivity.
        postsAdapter = ProfilePostsAdapter(lifecycleScope, AuthGraph.catalogImageLoader, ::openPost)
        binding.profilePostsList.layoutManager = GridLayoutManager(this, POSTS_GRID_COLUMNS)
        binding.profilePostsList.adapter = postsAdapter

        // Generic title until render replaces it with the display name.
        binding.toolbar.setTitle(R.string.profile_title)
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Overflow menu in the top-right.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_overflow -> { showOverflow(); true }
                else -> false
            }
        }

        // Pull-to-refresh reloads the profile.
        binding.profileSwipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.priv_accent),
        )
        binding.profileSwipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(this, R.color.priv_surface),
        )
        binding.profileSwipeRefresh.setOnRefreshListener { viewModel.load() }

        binding.callButton.setOnClickListener {
            // A tap before the profile loads does nothing.
            val model = viewModel.state.value.model ?: return@setOnClickListener
            directCallLauncher.launch(
                modelId = model.id,
                modelName = model.displayName,
                modelPhotoUrl = model.photoUrl,
                modelRate = model.rate,
            )
        }

        binding.profileFavoriteToggle.setOnClickListener {
            viewModel.toggleFollow()
        }

        binding.joinLiveButton.setOnClickListener {
            val st = viewModel.state.value
            val live = st.liveStream ?: return@setOnClickListener
            val model = st.model
            val intent = StreamWatchActivity.buildIntent(
                context = this,
                streamId = live.streamId,
                modelId = live.model.id,
                modelSlug = live.model.slug,
                modelDisplayName = model?.displayName ?: live.model.displayName,
                modelPhotoUrl = model?.photoUrl ?: live.model.photoUrl,
            )
            startActivity(intent)
        }

        binding.messageButton.setOnClickListener {
            // A tap before the profile loads does nothing.
            val model = viewModel.state.value.model ?: return@setOnClickListener
            startActivity(
                ConversationActivity.buildIntent(
                    context = this,
                    modelId = model.id,
                    modelDisplayName = model.displayName,
                    modelSlug = model.slug,
                ),
            )
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { st -> render(st) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect { effect ->
                    // Report accepted. Dismiss the active dialog,
                    // surface a success copy, and clear the slot so the
                    // VM is free to host the next submission.
                    if (effect is ProfileEffect.ReportSubmitted) {
                        // Dismissing fires the dialog's dismiss listener, which cancels its state
                        // collector and may already null the slot; the null below covers the case
                        // where no dialog was showing.
                        activeReportDialog?.takeIf { it.isShowing }?.dismiss()
                        activeReportDialog = null
                        showReportSuccess()
                        // Only ReportSubmitted is consumed here; other effect types pass through
                        // this collector untouched.
                        viewModel.consumeEffect()
                    }
                }
            }
        }
    }

    private fun render(state: ProfileState) {
        // Only show the refresh spinner when we already have content —
        // initial loads use the loading copy instead.
        binding.profileSwipeRefresh.isRefreshing = state.isLoading && state.model != null

        val model = state.model
        if (model == null) {
            binding.profileBody.visibility = View.GONE
            // Render the classified load error so users
            // understand *why* the profile didn't load, or the loading copy while it loads.
            binding.profileLoadError.visibility = if (state.loadErrorTag != null || state.isLoading) View.VISIBLE else View.GONE
            binding.profileLoadError.setText(
                when (state.loadErrorTag) {
                    null -> R.string.profile_loading // initial loading state — leave the loading copy.
                    "not_found" -> R.string.profile_load_error_not_found
                    "network" -> R.string.profile_load_error_network
                    "server" -> R.string.profile_load_error_server
                    else -> R.string.profile_load_error_generic
                },
            )
            // The early return leaves the rest of the body untouched; the call and message
            // handlers also return when model is null.
            binding.callButton.isEnabled = false
            binding.messageButton.isEnabled = false
            return
        }

        binding.profileBody.visibility = View.VISIBLE
        binding.profileLoadError.visibility = View.GONE
        binding.toolbar.title = model.displayName

        // Bind the hero photo. URL change reloads the bitmap;
        // updates without a photo URL change skip the reload.
        renderHero(model)
        binding.profileRegion.text = buildRegionLine(model)
        // With an age the line reads "<name>, 27"; without one it is the name alone.
        binding.profileName.text = if (model.age != null) {
            "${model.displayName}, ${model.age}"
        } else {
            model.displayName
        }
        bindOptionalText(binding.profileTagline, model.tagline)
        bindOptionalText(binding.profileBio, model.bio)
        binding.profileStatus.text = when {
            model.isLive -> getString(R.string.profile_live_now)
            model.appearsOnline -> getString(R.string.profile_online_now)
            else -> getString(R.string.profile_offline)
        }
        binding.profileStatus.setTextColor(
            ContextCompat.getColor(
                this,
                when {
                    model.isLive -> R.color.priv_accent
                    model.appearsOnline -> R.color.priv_accent2
                    else -> R.color.priv_text_muted
                },
            ),
        )

        // Rating + reviews pill (hides if no reviews yet).
        val cnt = model.reviewCount
        // A null review count counts as zero, so the pill needs a rating and at least one review.
        if (model.rating != null && (cnt ?: 0) > 0) {
            binding.profileRating.visibility = View.VISIBLE
            binding.profileRating.text = getString(
                R.string.profile_rating,
                model.rating,
                // Locale-aware thousands separator.
                NumberFormat.getNumberInstance(Locale.getDefault()).format(model.reviewCount),
            )
        } else {
            binding.profileRating.visibility = View.GONE
        }

        // Computed once and reused for the rate stat and the call button label.
        val coinsPerMin = BilledRate.coinsPerMin(model.rate)
        binding.profileStatRate.text = getString(R.string.profile_stat_coins, coinsPerMin)

        binding.profileStatLikesGroup.visibility = if (model.likes != null) View.VISIBLE else View.GONE
        binding.profileStatLikes.text = model.likes?.let { formatThousands(it) }.orEmpty()
        binding.profileStatFollowersGroup.visibility = if (model.followers != null) View.VISIBLE else View.GONE
        binding.profileStatFollowers.text = model.followers?.let { formatThousands(it) }.orEmpty()

        val englishLevel = model.englishLevel
        if (!englishLevel.isNullOrBlank()) {
            binding.profileEnglishLevel.visibility = View.VISIBLE
            // Only the first character changes, e.g. "intermediate" becomes "Intermediate".
            val pretty = englishLevel.replaceFirstChar { it.uppercase(Locale.getDefault()) }
            binding.profileEnglishLevel.text = getString(R.string.profile_english_level, pretty)
        } else {
            binding.profileEnglishLevel.visibility = View.GONE
        }

        // Languages exclude English (already shown via the
        // English-level pill). Filter here so the chip row only carries
        // the spoken-language detail.
        val nonEnglishLanguages = model.languages.filterNot { it.equals("English", ignoreCase = true) }
        bindChipGroup(binding.profileLanguagesChips, nonEnglishLanguages, binding.profileLanguagesLabel)
        bindChipGroup(binding.profileInterestsChips, model.interests, binding.profileInterestsLabel)

        if (!model.joined.isNullOrBlank()) {
            binding.profileJoined.visibility = View.VISIBLE
            binding.profileJoined.text = getString(R.string.profile_joined, model.joined)
        } else {
            binding.profileJoined.visibility = View.GONE
        }

        // Multi-badge online-status pill.
        val showLive = model.isLive
        // Exactly one badge is visible: live wins over online, and offline shows only when neither
        // holds.
        val showOnline = !model.isLive && model.appearsOnline
        val showOffline = !model.isLive && !model.appearsOnline
        binding.profileBadgeLive.visibility = if (showLive) View.VISIBLE else View.GONE
        binding.profileBadgeOnline.visibility = if (showOnline) View.VISIBLE else View.GONE
        binding.profileBadgeOffline.visibility = if (showOffline) View.VISIBLE else View.GONE

        // Start / stop the pulsing live dot. Cancel any
        // prior animator first so repeated renders with `is_live=true`
        // don't stack alongside each other.
        liveDotAnimator?.cancel()
        if (model.isLive) {
            liveDotAnimator = PrivMotion.startLiveDotPulse(binding.profileLiveDot)
        }

        // Blocked banner + Call/Message disabled.
        binding.profileBlockedBanner.visibility = if (state.blocked) View.VISIBLE else View.GONE

        // Follow heart matches saved/unsaved state.
        if (state.following) {
            binding.profileFavoriteToggle.setImageResource(R.drawable.ic_heart_filled)
            binding.profileFavoriteToggle.imageTintList = ContextCompat.getColorStateList(this, R.color.priv_accent)
            binding.profileFavoriteToggle.contentDescription = getString(R.string.profile_favorite_remove)
        } else {
            binding.profileFavoriteToggle.setImageResource(R.drawable.ic_heart_outline)
            binding.profileFavoriteToggle.imageTintList = ContextCompat.getColorStateList(this, R.color.priv_text)
            binding.profileFavoriteToggle.contentDescription = getString(R.string.profile_favorite_add)
        }
        // Disabled while a follow request is pending so repeated taps cannot send overlapping
        // toggles.
        binding.profileFavoriteToggle.isEnabled = !state.followInFlight && !state.blocked

        // Surface follow-failure toasts.
        state.followErrorTag?.let { tag ->
            val msg = when (tag) {
                "rate_limited" -> R.string.profile_favorite_error_rate_limited
                "not_found" -> R.string.profile_favorite_error_not_found
                "network" -> R.string.profile_favorite_error_network
                else -> R.string.profile_favorite_error_generic
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            // Clears the tag so the next state emission does not show the same toast again.
            viewModel.consumeFollowError()
        }

        // Call CTA displays the coins/min rate so it is
        // telegraphed before the user commits; disabled for blocked profiles.
        binding.callButton.text = getString(R.string.profile_call_button, coinsPerMin)
        binding.callButton.isEnabled = !state.blocked
        binding.messageButton.isEnabled = !state.blocked
        // Depends on a known live stream, not on model.isLive, and is hidden for blocked profiles.
        binding.joinLiveButton.visibility = if (state.liveStream != null && !state.blocked) View.VISIBLE else View.GONE

        // Block-toggle error toast.
        state.blockErrorTag?.let { tag ->
            val msg = when (tag) {
                "not_found" -> R.string.profile_block_error_not_found
                "forbidden" -> R.string.profile_block_error_forbidden
                else -> R.string.profile_block_error_generic
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            viewModel.consumeBlockError()
        }

        renderPostsStrip(state)
    }

    private fun renderPostsStrip(state: ProfileState) {
        val empty = state.posts.isEmpty()
        binding.profilePostsLabel.visibility = if (empty) View.GONE else View.VISIBLE
        binding.profilePostsList.visibility = if (empty) View.GONE else View.VISIBLE
        // Called even for an empty list so the adapter drops posts from an earlier state.
        postsAdapter.submitList(state.posts)
    }

    private fun openPost(item: FeedItem) {
        startActivity(
            Intent(this, PostDetailActivity::class.java)
                .putExtra("post_id", item.id),
        )
    }

    /** Bind the hero photo with a tag-against-URL race guard
     *  so a viewmodel-driven URL swap mid-decode doesn't paint the
     *  wrong image onto the imageview. Cancels any earlier load. */
    private fun renderHero(model: PublicModel) {
        val newUrl = model.photoUrl
        // Same URL means no reload and no flicker. Null to null also returns here, so a profile
        // without a photo is cleared once, not on every render.
        if (newUrl == currentPhotoUrl) return
        currentPhotoUrl = newUrl
        heroImageJob?.cancel()
        // Cleared before the new load so the previous profile's photo never shows while the next
        // one decodes. A null or blank URL leaves the view empty.
        binding.profilePhoto.setImageDrawable(null)
        if (!newUrl.isNullOrBlank()) {
            binding.profilePhoto.tag = newUrl
            heroImageJob = lifecycleScope.launch {
                val bitmap = AuthGraph.catalogImageLoader.load(newUrl) ?: return@launch
                // The tag guards against a load finishing after the URL changed; only the URL this
                // job was started for may paint. A null bitmap leaves the cleared image in place.
                if (binding.profilePhoto.tag != newUrl) return@launch
                binding.profilePhoto.setImageBitmap(bitmap)
            }
        }
    }

    private fun buildRegionLine(model: PublicModel): String {
        val flag = model.flag ?: ""
        // A country code is resolved through Countries first; if that yields null, the raw country
        // name is used. Example: flag, "France" and "Paris" give "<flag> France · Paris". With
        // every part empty the result is "", and with only a city it starts with " · ".
        val country = model.countryCode?.let { Countries.nameFor(it) } ?: model.country ?: ""
        val city = model.city ?: ""
        val countryPart = listOf(flag, country).filter { it.isNotBlank() }.joinToString(" ")
        val cityPart = if (city.isNotBlank()) " \u00B7 $city" else ""
        return "$countryPart$cityPart"
    }

    private fun bindOptionalText(view: TextView, value: String?) {
        if (value.isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = value
        }
    }

    private fun bindChipGroup(group: ChipGroup, items: List<String>, label: View) {
        // Cleared first so repeated renders do not append duplicate chips.
        group.removeAllViews()
        if (items.isEmpty()) {
            group.visibility = View.GONE
            label.visibility = View.GONE
            return
        }
        group.visibility = View.VISIBLE
        label.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)
        for (item in items) {
            // Inflated with attachToRoot false and added explicitly so each chip gets the group's
            // layout params.
            val chip = inflater.inflate(R.layout.item_profile_chip, group, false) as Chip
            chip.text = item
            group.addView(chip)
        }
    }

    /** Opens the overflow popup menu anchored to the
     *  overflow action item. Block-state label flips based on
     *  [ProfileState.blocked]. */
    private fun showOverflow() {
        val state = viewModel.state.value
        // The menu opens only after a profile has loaded, since the block confirm needs the name.
        val model = state.model ?: return
        // Anchor to the overflow action view; fall back to the
        // toolbar itself when that view isn't found.
        val anchor: View = binding.toolbar.findViewById(R.id.action_overflow)
            ?: binding.toolbar
        val popup = PopupMenu(this, anchor)
        val blockLabel = if (state.blocked) {
            R.string.profile_overflow_unblock
        } else {
            R.string.profile_overflow_block
        }
        // Ids 1001 and 1002 are local to this popup; the order values put block above report.
        popup.menu.add(0, MENU_ITEM_BLOCK, 0, blockLabel)
        popup.menu.add(0, MENU_ITEM_REPORT, 1, R.string.profile_overflow_report)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_ITEM_BLOCK -> {
                    // Uses the state captured when the menu opened, so the action follows the
                    // label that was shown. Unblocking skips the confirm dialog; blocking asks
                    // first.
                    if (state.blocked) {
                        // Direct path — no confirm.
                        viewModel.setBlocked(false)
                    } else {
                        showBlockConfirm(model.displayName)
                    }
                    true
                }
                MENU_ITEM_REPORT -> {
                    // Open the structured report dialog.
                    showReportDialog()
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    private fun showBlockConfirm(displayName: String) {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.profile_block_dialog_title, displayName))
            .setMessage(R.string.profile_block_dialog_body)
            .setNegativeButton(R.string.profile_block_dialog_cancel) { d, _ -> d.dismiss() }
            .setPositiveButton(R.string.profile_block_dialog_confirm) { _, _ ->
                viewModel.setBlocked(true)
            }
            .show()
    }

    /** Opens the structured report dialog. Inflates a
     *  custom view with a radio group + optional note EditText.
     *  On submit: disables the submit button, calls
     *  [ProfileViewModel.submitReport], and lets the
     *  [ProfileEffect.ReportSubmitted] handler dismiss the dialog.
     *  On failure the dialog stays open with an inline error so
     *  the user can retry. */
    private fun showReportDialog() {
        val ctx: Context = this
        val dialogBinding = DialogReportBinding.inflate(LayoutInflater.from(ctx))
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.report_dialog_title)
            .setView(dialogBinding.root)
            .setNegativeButton(R.string.report_cancel, null)
            .setPositiveButton(R.string.report_submit, null) // overridden in `setOnShowListener`
            .create()

        // Collects VM state while the dialog is on screen; cancelled
        // when the dialog is dismissed.
        var collectJob: Job? = null
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener {
                // Any other id, including -1 when no radio button is checked, maps to
                // "underage_or_illegal".
                val category = when (dialogBinding.reportReasonGroup.checkedRadioButtonId) {
                    R.id.reasonHarassment -> "harassment"
                    R.id.reasonSpam -> "spam"
                    R.id.reasonOther -> "other"
                    else -> "underage_or_illegal"
                }
                val note = dialogBinding.reportNote.text?.toString().orEmpty()
                // Hide any previous error + show progress on the button.
                dialogBinding.reportErrorText.visibility = View.GONE
                // Disabled until the state collector re-enables it on failure; success dismisses
                // the whole dialog.
                positive.isEnabled = false
                positive.setText(R.string.report_sending)
                viewModel.submitReport(category, note)
            }
            // Started only once the dialog is showing and cancelled by the dismiss listener, so
            // the positive button it updates always exists.
            collectJob = lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.state.collect { st ->
                        if (!st.reportInFlight && st.reportErrorTag != null) {
                            // Failure — re-enable positive so the user
                            // can retry; show the inline error copy.
                            positive.isEnabled = true
                            positive.setText(R.string.report_submit)
                            dialogBinding.reportErrorText.visibility = View.VISIBLE
                            dialogBinding.reportErrorText.setText(
                                when (st.reportErrorTag) {
                                    "rate_limited" -> R.string.report_error_rate_limited
                                    "not_found" -> R.string.report_error_not_found
                                    else -> R.string.report_error_generic
                                },
                            )
                        }
                        // Success path is handled by the `effects`
                        // collector in `onCreate` (ReportSubmitted
                        // effect → dismiss). No need to duplicate.
                    }
                }
            }
        }
        dialog.setOnDismissListener {
            collectJob?.cancel()
            // Identity check so dismissing an older dialog never clears the slot of a newer one
            // that replaced it.
            if (activeReportDialog === dialog) {
                activeReportDialog = null
            }
        }
        // Assigned before show so the effect handler can find the dialog as soon as it is visible.
        activeReportDialog = dialog
        dialog.show()
    }

    /** Surfaces a confirmation alert after the report is
     *  accepted. The report dialog has already been dismissed by the
     *  [ProfileEffect.ReportSubmitted] handler before this is called. */
    private fun showReportSuccess() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.report_success_title)
            .setMessage(R.string.report_success_body)
            .setPositiveButton(R.string.report_success_done) { d, _ -> d.dismiss() }
            .show()
    }

    private fun showComingSoon(messageRes: Int) {
        MaterialAlertDialogBuilder(this)
            .setMessage(messageRes)
            .setPositiveButton(R.string.profile_coming_soon_close) { d, _ -> d.dismiss() }
            .show()
    }

    override fun onDestroy() {
        heroImageJob?.cancel()
        heroImageJob = null
        // Explicit release of the live-dot pulse animator.
        liveDotAnimator?.cancel()
        liveDotAnimator = null
        super.onDestroy()
    }

    /** Refresh the live-stream state every time the user
     *  returns to the profile so a stream that just ended clears the
     *  "Live now" CTA without a manual pull-to-refresh. */
    override fun onResume() {
        super.onResume()
        // Also runs on the first resume, right after onCreate.
        viewModel.refreshLiveStreamState()
        // Silent refresh of the public profile so recent edits
        // surface here without manual pull-to-refresh.
        viewModel.silentRefresh()
    }

    companion object {
        /** Intent extra key carrying the public model slug. */
        const val EXTRA_SLUG: String = "slug"

        /** Number of columns in the posts-strip grid. */
        private const val POSTS_GRID_COLUMNS = 2

        /** Menu item ids for the overflow popup. */
        private const val MENU_ITEM_BLOCK = 1001
        private const val MENU_ITEM_REPORT = 1002

        /** Locale-aware thousands-separator. `1234` →
         *  `"1,234"` in `en-US`, `"1.234"` in `de-DE`, etc. */
        fun formatThousands(value: Int): String {
            // The default locale is read on each call, so a locale change shows up on the next
            // format. Example: 1234 gives "1,234" in en-US.
            val f = NumberFormat.getNumberInstance(Locale.getDefault())
            return f.format(value)
        }
    }
}
