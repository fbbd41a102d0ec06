/*
 * Shows the signed-in member's profile and hands every edit to AccountViewModel. onViewCreated
 * builds the view model, wires the toggles and row clicks, then collects the view model's state
 * and effects while the view is at least STARTED. render copies each state into the views.
 * handleEffect turns one-off effects into snackbars or a jump to the login screen. The dialogs,
 * the image picker and the toggles call back into the view model, and the view model's answers
 * come back only through those two streams. The binding and the avatar download job are tied to
 * the view's lifetime and are cleared in onDestroyView.
 */
package com.welbetra.app.account

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.welbetra.app.BuildConfig
import com.welbetra.app.R
import com.welbetra.app.applock.AppLock
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.auth.ui.LoginActivity
import com.welbetra.app.catalog.CatalogImageLoader
import com.welbetra.app.databinding.FragmentAccountBinding
import com.welbetra.app.favorites.FavoritesActivity
import com.welbetra.app.fcm.LiveNotificationsSettings
import com.welbetra.app.media.MediaCompressor
import com.welbetra.app.net.CustomerMeDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Account / Profile screen. Pure UI — every state transition is owned by [AccountViewModel].
 *
 * - Avatar with the member's initial letter (or their remote photo).
 * - Account Balance row (tap to open Recharge).
 * - Display Name row (tap to edit in a dialog).
 * - Email + Member-Since (read-only).
 * - Blocked Models row.
 * - Email Notifications toggle.
 * - Legal links + Logout.
 */
class AccountFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. Outside that window the binding getter
     * fails through checkNotNull, so code that resumes after a suspension checks _binding first.
     */
    private var _binding: FragmentAccountBinding? = null
    private val binding get() = checkNotNull(_binding)

    private lateinit var viewModel: AccountViewModel
    private val imageLoader = CatalogImageLoader()
    /**
     * Holds the one avatar download in flight. renderMember cancels the old job before starting a
     * new one, so a slow older response cannot overwrite a newer avatar.
     */
    private var avatarJob: Job? = null

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment is created. A null uri, which the picker returns when the user backs
     * out, is ignored.
     */
    private val pickImage = registerForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri: Uri? -> if (uri != null) onAvatarPicked(uri) }

    // ─── Fragment lifecycle ─────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model instance survives a view recreation. The
        // factory supplies the shared account repository.
        viewModel = ViewModelProvider(
            this,
            AccountViewModel.Factory(repository = AuthGraph.accountRepository),
        )[AccountViewModel::class.java]

        binding.accountRefresh.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.priv_accent),
        )
        binding.accountRefresh.setOnRefreshListener { viewModel.load() }

        binding.accountVersionFooter.text = getString(
            R.string.account_version_format,
            BuildConfig.VERSION_NAME,
        )

        wireAppLock()
        wireLiveNotifications()
        wireRowClicks()

        // Each stream gets its own child coroutine because collect suspends, and a single
        // sequential collect would never reach the second stream. Collection stops when the view
        // drops below STARTED and restarts when it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { render(it) } }
                launch { viewModel.effects.collect { handleEffect(it) } }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The job is cancelled before the binding is nulled, so a pending download cannot touch
        // views that are being torn down.
        avatarJob?.cancel()
        avatarJob = null
        _binding = null
    }

    // ─── Wire-up ────────────────────────────────────────────────────────────

    private fun wireAppLock() {
        val context = requireContext()
        // Availability is read once, when the view is wired. The toggle reflects availability at
        // view creation until the view is rebuilt.
        val available = AppLock.isAvailable(context)
        binding.appLockToggle.isEnabled = available
        binding.appLockToggle.isChecked = available && AppLock.isEnabled(context)
        if (!available) {
            binding.accountAppLockSubtitle.setText(R.string.account_app_lock_unavailable)
        }
        // The listener is attached after the initial isChecked assignment, so restoring the saved
        // value does not call AppLock.setEnabled again.
        binding.appLockToggle.setOnCheckedChangeListener { _, checked ->
            // The toggle is disabled when app lock is unavailable; undo any stray check.
            if (!available && checked) {
                binding.appLockToggle.isChecked = false
                return@setOnCheckedChangeListener
            }
            AppLock.setEnabled(context, checked)
        }
    }

    private fun wireLiveNotifications() {
        val context = requireContext()
        binding.accountLiveNotificationsToggle.isChecked = LiveNotificationsSettings.isEnabled(context)
        // The listener is set after the initial value for the same reason as the app-lock toggle:
        // only real changes are written back.
        binding.accountLiveNotificationsToggle.setOnCheckedChangeListener { _, checked ->
            LiveNotificationsSettings.setEnabled(context, checked)
        }
    }

    private fun wireRowClicks() {
        binding.accountAvatarFrame.setOnClickListener { showAvatarSheet() }
        binding.accountBalanceRow.setOnClickListener { openRecharge() }
        binding.accountBalanceRecharge.setOnClickListener { openRecharge() }
        binding.accountDisplayNameRow.setOnClickListener { showDisplayNameDialog() }
        binding.accountFavoritesRow.setOnClickListener { openFavorites() }
        binding.accountBlockedRow.setOnClickListener { openBlockedModels() }
        binding.accountLegalTerms.setOnClickListener { openLegal("/terms") }
        binding.accountLegalPrivacy.setOnClickListener { openLegal("/privacy") }
        binding.accountLegal2257.setOnClickListener { openLegal("/2257") }
        binding.accountLogout.setOnClickListener { showLogoutDialog() }
        binding.accountEmailToggle.setOnCheckedChangeListener { button, isChecked ->
            // Only forward user-driven toggles — programmatic sync from server data also fires
            // this listener, so the isPressed guard prevents the VM from re-sending the value
            // we just learned from the backend.
            if (button.isPressed) viewModel.updateEmailNotifications(isChecked)
        }
    }

    // ─── Render ─────────────────────────────────────────────────────────────

    private fun render(state: AccountState) {
        // The pull-to-refresh spinner shows only when data is already on screen. The full-screen
        // spinner shows only on a first load. For example, isLoading=true with me=null shows the
        // full-screen spinner and no refresh indicator.
        binding.accountRefresh.isRefreshing = state.isLoading && state.me != null
        binding.accountLoadingSpinner.visibility =
            if (state.isLoading && state.me == null) View.VISIBLE else View.GONE
        // 0 means no error. Any tag other than Network and SessionExpired, such as InvalidBody,
        // falls to the generic message.
        val errorRes = when (state.loadErrorTag) {
            null -> 0
            AccountErrorTag.Network -> R.string.account_load_error_network
            AccountErrorTag.SessionExpired -> R.string.account_session_expired
            else -> R.string.account_load_error_generic
        }
        if (errorRes != 0) {
            binding.accountErrorView.text = getString(errorRes)
            binding.accountErrorView.visibility = View.VISIBLE
        } else {
            binding.accountErrorView.visibility = View.GONE
        }

        // The spinner and error views above are updated even when no member is loaded. The rows
        // below keep their previous contents in that case.
        val me = state.me ?: return

        renderMember(me)
        binding.accountBalanceValue.text = getString(R.string.account_balance_value, me.coinBalance)
        // A null name shows the placeholder string. A blank name is shown as is, whereas the
        // header in renderMember falls back to the email prefix.
        binding.accountDisplayNameValue.text = me.displayName ?: getString(R.string.account_display_name_empty)
        binding.accountEmailValue.text = me.email
        // The value is compared first so the listener fires only on a real change. That listener
        // also ignores the change because the button is not pressed.
        if (binding.accountEmailToggle.isChecked != me.emailNotifications) {
            binding.accountEmailToggle.isChecked = me.emailNotifications
        }
        binding.accountAvatarProgress.visibility = if (state.isAvatarUploading) View.VISIBLE else View.GONE
    }

    private fun renderMember(me: CustomerMeDto) {
        // Fallback chain example: a name of "  " with email "ann@host" gives "ann". An email of
        // "@host" gives an empty prefix, so "Member" is shown. The result is therefore never
        // empty.
        val displayName = me.displayName?.takeIf { it.isNotBlank() }
            ?: me.email.substringBefore('@').ifBlank { "Member" }
        binding.accountDisplayName.text = displayName

        // Uses the first letter or digit, uppercased, so "_bob" gives "B". A name with no letters
        // or digits, like "__", uses its first character, "_".
        val initial = displayName.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString()
            ?: displayName.take(1)
        binding.accountAvatarInitial.text = initial
        binding.accountMemberSince.text = formatMemberSince(me.createdAt)

        // The subtitle is always set to the zero-count string here, whatever the member data
        // holds.
        binding.accountBlockedSubtitle.text = getString(R.string.account_blocked_subtitle_zero)

        // Load the remote avatar in the background.
        val avatarUrl = me.avatarUrl
        // The previous download is cancelled even when the new URL is blank, so a stale photo
        // cannot appear after the avatar is removed.
        avatarJob?.cancel()
        if (!avatarUrl.isNullOrBlank()) {
            avatarJob = viewLifecycleOwner.lifecycleScope.launch {
                val bitmap = imageLoader.load(avatarUrl)
                // The view may have been destroyed while the image loaded. Touching binding then
                // would fail.
                if (_binding == null) return@launch
                if (bitmap != null) {
                    binding.accountAvatarImage.setImageBitmap(bitmap)
                    binding.accountAvatarImage.visibility = View.VISIBLE
                    binding.accountAvatarInitial.visibility = View.GONE
                } else {
                    binding.accountAvatarImage.visibility = View.GONE
                    binding.accountAvatarInitial.visibility = View.VISIBLE
                }
            }
        } else {
            binding.accountAvatarImage.visibility = View.GONE
            binding.accountAvatarInitial.visibility = View.VISIBLE
        }
    }

    // ─── Effects ────────────────────────────────────────────────────────────

    private fun handleEffect(effect: AccountEffect) {
        when (effect) {
            is AccountEffect.NavigateToLogin -> goToLogin()
            is AccountEffect.PatchError -> showPatchError(effect.tag)
            is AccountEffect.AvatarUploadError -> showAvatarError(effect.tag)
            is AccountEffect.ValidationError -> when (effect.field) {
                // DisplayName is the only validation field handled, and it shows the empty-name
                // message.
                ValidationField.DisplayName -> snack(R.string.account_display_name_error_empty)
            }
        }
    }

    /**
     * Maps patch failures to messages. A SessionExpired tag also sends the user to login after the
     * snackbar is shown.
     */
    private fun showPatchError(tag: AccountErrorTag) {
        val res = when (tag) {
            AccountErrorTag.Network -> R.string.account_patch_error_network
            AccountErrorTag.SessionExpired -> R.string.account_session_expired
            AccountErrorTag.InvalidBody -> R.string.account_patch_error_invalid
            AccountErrorTag.RateLimited -> R.string.account_patch_error_rate_limited
            else -> R.string.account_patch_error_generic
        }
        snack(res)
        if (tag == AccountErrorTag.SessionExpired) goToLogin()
    }

    /**
     * Shares the network and session strings with showPatchError but uses avatar-specific texts
     * for invalid and other failures. It has no separate RateLimited case.
     */
    private fun showAvatarError(tag: AccountErrorTag) {
        val res = when (tag) {
            AccountErrorTag.Network -> R.string.account_patch_error_network
            AccountErrorTag.SessionExpired -> R.string.account_session_expired
            AccountErrorTag.InvalidBody -> R.string.account_avatar_error_invalid
            else -> R.string.account_avatar_error_upload
        }
        snack(res)
        if (tag == AccountErrorTag.SessionExpired) goToLogin()
    }

    private fun snack(@androidx.annotation.StringRes res: Int) {
        Snackbar.make(binding.root, res, Snackbar.LENGTH_SHORT).show()
    }

    // ─── Avatar editing ─────────────────────────────────────────────────────

    private fun showAvatarSheet() {
        // Decides whether a "remove" item is offered. Index 0 is always "change". Index 1 exists
        // only when an avatar URL is present, so clearAvatar is reachable only then.
        val hasAvatar = viewModel.state.value.me?.avatarUrl.isNullOrBlank().not()
        val items = if (hasAvatar) {
            arrayOf(
                getString(R.string.account_avatar_change),
                getString(R.string.account_avatar_remove),
            )
        } else {
            arrayOf(getString(R.string.account_avatar_change))
        }
        AlertDialog.Builder(requireContext())
            .setItems(items) { dialog, which ->
                when (which) {
                    0 -> launchPicker()
                    1 -> viewModel.clearAvatar()
                }
                dialog.dismiss()
            }
            .show()
    }

    private fun launchPicker() {
        // Failure to launch, for example when no app can handle the request, is reported with a
        // toast instead of crashing.
        runCatching { pickImage.launch("image/*") }
            .onFailure {
                Toast.makeText(requireContext(), R.string.account_avatar_error_invalid, Toast.LENGTH_SHORT).show()
            }
    }

    private fun onAvatarPicked(uri: Uri) {
        viewLifecycleOwner.lifecycleScope.launch {
            val cr = requireContext().contentResolver
            // When the resolver cannot report a type, the image is treated as JPEG.
            val mime = cr.getType(uri) ?: "image/jpeg"
            val compressed = MediaCompressor.compressImage(cr, uri, 1024, mime)
            // A null result means the picked content could not be compressed, so nothing is
            // uploaded.
            if (compressed == null) {
                snack(R.string.account_avatar_error_invalid)
                return@launch
            }
            viewModel.uploadAvatar(compressed.bytes, compressed.contentType)
        }
    }

    // ─── Display name edit ──────────────────────────────────────────────────

    private fun showDisplayNameDialog() {
        val me = viewModel.state.value.me
        // A missing name opens the editor empty.
        val current = me?.displayName ?: ""

        val edit = EditText(requireContext()).apply {
            setText(current)
            setSelection(text.length)
            filters = arrayOf(InputFilter.LengthFilter(50))
            hint = getString(R.string.account_display_name_dialog_hint)
            setTextColor(ContextCompat.getColor(context, R.color.priv_text))
            setHintTextColor(ContextCompat.getColor(context, R.color.priv_text_muted))
        }
        // The Save button gets a null listener here. Its real handler is attached in the show
        // listener, because getButton returns the button only after the dialog is shown.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_display_name_dialog_title)
            .setView(edit)
            .setPositiveButton(R.string.account_display_name_dialog_save, null)
            .setNegativeButton(R.string.account_display_name_dialog_cancel, null)
            .create()

        dialog.setOnShowListener {
            val save = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Disable Save while the trimmed text is empty.
            save.isEnabled = edit.text.toString().trim().isNotEmpty()
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    // Save is enabled as soon as the text has at least one non-whitespace
                    // character.
                    save.isEnabled = !s.isNullOrBlank() && s.toString().trim().isNotEmpty()
                }
            })
            save.setOnClickListener {
                // Sends the raw text, including any surrounding spaces. Validation problems come
                // back as a ValidationError effect.
                viewModel.updateDisplayName(edit.text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    // ─── Logout ─────────────────────────────────────────────────────────────

    private fun showLogoutDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_logout_confirm_title)
            .setMessage(R.string.account_logout_confirm_body)
            .setPositiveButton(R.string.account_logout_confirm_yes) { _, _ ->
                Toast
                    .makeText(requireContext(), R.string.account_logout_in_progress, Toast.LENGTH_SHORT)
                    .show()
                // No navigation happens here. The move to login arrives later as a NavigateToLogin
                // effect.
                viewModel.logout()
            }
            .setNegativeButton(R.string.account_logout_confirm_no, null)
            .show()
    }

    private fun openRecharge() {
        // Passes 0 when no member has been loaded yet.
        val balance = viewModel.state.value.me?.coinBalance ?: 0
        startActivity(RechargeActivity.newIntent(requireContext(), balance))
    }

    private fun openBlockedModels() {
        startActivity(Intent(requireContext(), BlockedModelsActivity::class.java))
    }

    private fun openFavorites() {
        startActivity(Intent(requireContext(), FavoritesActivity::class.java))
    }

    private fun openLegal(path: String) {
        // Opens a Chrome Custom Tab (falls back to an ACTION_VIEW intent when there's no
        // CCT provider).
        val uri = Uri.parse("https://www.appsite.example$path")
        val intent = CustomTabsIntent.Builder().build()
        runCatching { intent.launchUrl(requireContext(), uri) }
            .onFailure {
                // If the fallback intent also fails, the tap does nothing.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
            }
    }

    private fun goToLogin() {
        // Does nothing when the fragment is no longer attached to an activity.
        val activityContext = activity ?: return
        val intent = Intent(activityContext, LoginActivity::class.java).apply {
            // The current activity is finished afterwards, so Back does not return to the
            // signed-out account screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
        activityContext.finish()
    }

    // ─── Utilities ──────────────────────────────────────────────────────────

    private fun formatMemberSince(createdAt: String?): String {
        // Expects text beginning "yyyy-MM". Anything shorter than 7 characters shows the unknown
        // string.
        if (createdAt.isNullOrBlank() || createdAt.length < 7) {
            return getString(R.string.account_member_since_unknown)
        }
        val year = createdAt.substring(0, 4)
        // An unparsable or out-of-range month gives a null month from getOrNull, so only the year
        // is shown. For example, "04" gives "April" and "13" gives just the year.
        val monthNum = createdAt.substring(5, 7).toIntOrNull() ?: 0
        val month = MONTHS.getOrNull(monthNum - 1)
        val display = if (month != null) "$month $year" else year
        return getString(R.string.account_member_since, display)
    }

    companion object {
        /**
         * Indexed by month number minus one, so index 0 is January.
         */
        private val MONTHS = listOf(
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December",
        )
    }
}
