/*
 * Shows the sheet's contents from its arguments, asks the view model for the coin balance and a
 * fresh rate, and renders every state the view model emits. Tapping Start checks camera and
 * microphone permission: if both are held the view model starts the call at once, otherwise the
 * permission launcher asks and starts it only on a full grant. The view model's Initiated effect
 * carries the server's response, which opens CallActivity and dismisses the sheet. Callbacks that
 * can outlive the view check _binding before touching it.
 */
package com.welbetra.app.calls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.billing.BilledRate
import com.welbetra.app.databinding.SheetPrecallBinding
import com.welbetra.app.net.InitiateResponse
import com.welbetra.app.net.PublicModel
import kotlinx.coroutines.launch

/**
 * Bottom sheet before a private call: the model's photo, name and fresh rate, the coin balance
 * and, for a call from a live stream, its minimum charge. Start initiates the call and opens
 * [CallActivity].
 */
class PreCallSheet : BottomSheetDialogFragment() {

    private var _binding: SheetPrecallBinding? = null
    /** Valid only between onCreateView and onDestroyView. */
    private val binding get() = _binding!!

    private lateinit var viewModel: PreCallViewModel

    /** Set when the camera or the microphone was refused, so the sheet says why nothing started. */
    private var permissionRefused = false

    /** As in [DirectCallLauncher], the call starts only once both are granted. */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (DirectCallLauncher.allGranted(result)) {
            // The call uses the arguments as they are when the grant arrives, the same ones a
            // direct tap would use.
            viewModel.startCall(modelId, fromStreamId)
        } else {
            permissionRefused = true
            // The result can arrive after the view is gone. The flag stays set either way, so the
            // next render from the state collector still shows the refusal.
            if (_binding != null) render(viewModel.state.value)
        }
    }

    /**
     * Arguments are read on every access. A missing id, slug or name becomes an empty string,
     * while the photo URL and stream id stay nullable.
     */
    private val modelId get() = requireArguments().getString(ARG_MODEL_ID).orEmpty()
    private val modelSlug get() = requireArguments().getString(ARG_MODEL_SLUG).orEmpty()
    private val modelName get() = requireArguments().getString(ARG_MODEL_NAME).orEmpty()
    private val modelPhotoUrl get() = requireArguments().getString(ARG_MODEL_PHOTO_URL)
    private val fromStreamId get() = requireArguments().getString(ARG_FROM_STREAM_ID)
    /**
     * The containsKey check is needed because getDouble returns 0.0 for an absent key. newInstance
     * writes the key only when the model has a rate, so null here means no rate was known.
     */
    private val catalogRate: Double?
        get() = requireArguments().takeIf { it.containsKey(ARG_MODEL_RATE) }?.getDouble(ARG_MODEL_RATE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SheetPrecallBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to the fragment, not its view, so the same view model and its
        // state survive a view being recreated.
        viewModel = ViewModelProvider(
            this,
            PreCallViewModel.factory(AuthGraph.callRepository, AuthGraph.authRepository, AuthGraph.catalogRepository),
        )[PreCallViewModel::class.java]

        binding.precallName.text = modelName
        loadPhoto()
        binding.precallStartButton.setOnClickListener { onStartTapped() }
        binding.precallCancelButton.setOnClickListener { dismiss() }

        // Both loads run on every view creation, including a recreated view, so the balance and
        // rate are refetched each time.
        viewModel.loadBalance()
        viewModel.refreshRate(modelSlug)

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // State is collected in a child launch so the effects collector can run in the
                // same block. Both collectors are cancelled when the view drops below STARTED and
                // restart when it returns.
                launch { viewModel.state.collect { render(it) } }
                viewModel.effects.collect { effect ->
                    when (effect) {
                        is PreCallEffect.Initiated -> openCall(effect.response)
                    }
                }
            }
        }
    }

    private fun onStartTapped() {
        // Clears an earlier refusal so a new attempt does not show a stale permission message.
        permissionRefused = false
        if (DirectCallLauncher.hasCallPermissions(requireContext())) viewModel.startCall(modelId, fromStreamId) else permissionLauncher.launch(DirectCallLauncher.REQUIRED_PERMISSIONS)
    }

    private fun render(state: PreCallState) {
        // The fresh catalog rate wins over the one the sheet was opened with.
        val rate = state.freshRate ?: catalogRate
        // A null, zero or negative rate shows the unknown text. For example, with no fresh rate
        // and a catalog rate of 2.5, the sheet shows BilledRate.coinsPerMin(2.5).
        binding.precallRate.text = if (rate != null && rate > 0.0) {
            getString(R.string.precall_rate_per_min, BilledRate.coinsPerMin(rate))
        } else {
            getString(R.string.precall_rate_unknown)
        }

        val streamId = fromStreamId
        // A blank stream id is treated the same as none.
        if (streamId.isNullOrBlank()) {
            binding.precallStreamMinNotice.visibility = View.GONE
        } else {
            binding.precallStreamMinNotice.visibility = View.VISIBLE
            // The minimum is derived from the same per-minute coin rate that the rate line uses.
            binding.precallStreamMinNotice.text = getString(
                R.string.precall_stream_min_notice,
                BilledRate.streamCallMinCoins(BilledRate.coinsPerMin(rate)),
            )
        }

        val balance = state.coinBalance
        // While loading, the loading text wins even over a balance already known. With no balance
        // and no load running, the line is blank.
        binding.precallBalanceValue.text = when {
            state.balanceLoading -> getString(R.string.precall_balance_loading)
            balance != null -> getString(R.string.precall_balance_value, balance)
            else -> ""
        }

        // Start is disabled while a call is being initiated, so repeated taps cannot start a
        // second call.
        binding.precallStartButton.isEnabled = !state.initiating
        binding.precallStartButton.setText(
            if (state.initiating) R.string.precall_starting else R.string.precall_start_button,
        )

        // A server error tag takes priority. The permission message shows only when there is no
        // tag and the last request was refused.
        val error = state.errorTag?.let { errorText(it, state) }
            ?: getString(R.string.precall_permission_required).takeIf { permissionRefused }
        binding.precallError.visibility = if (error != null) View.VISIBLE else View.GONE
        binding.precallError.text = error.orEmpty()
    }

    private fun errorText(tag: String, state: PreCallState): String = when (tag) {
        "insufficient_balance" -> {
            // For example, required 120 and balance 40 shows both numbers. A null balance becomes
            // -1, and a null required count becomes 0, and either falls back to the plain text.
            val required = state.requiredCoins ?: 0
            val balance = state.coinBalance ?: -1
            // As in DirectCallLauncher: the numbers only when they mean something.
            if (required > 0 && balance >= 0) {
                getString(R.string.precall_error_insufficient_balance, required, balance)
            } else {
                getString(R.string.directcall_insufficient_body)
            }
        }
        "model_unavailable" -> getString(R.string.precall_error_model_unavailable)
        "blocked" -> getString(R.string.precall_error_blocked)
        "country_blocked" -> getString(R.string.precall_error_country_blocked)
        "model_not_found" -> getString(R.string.precall_error_model_not_found)
        "user_already_in_call" -> getString(R.string.precall_error_user_already_in_call)
        "model_already_in_call" -> getString(R.string.precall_error_model_already_in_call)
        "livekit_not_configured" -> getString(R.string.precall_error_livekit)
        "network" -> getString(R.string.precall_error_network)
        else -> getString(R.string.precall_error_generic)
    }

    private fun loadPhoto() {
        // With no URL, the photo view keeps whatever the layout shows.
        val url = modelPhotoUrl?.takeIf { it.isNotBlank() } ?: return
        // The load runs on the view's lifecycle scope, so it is cancelled when the view is
        // destroyed. The null-safe binding covers a bitmap that arrives after the view is already
        // gone.
        viewLifecycleOwner.lifecycleScope.launch {
            val bitmap = AuthGraph.catalogImageLoader.load(url) ?: return@launch
            _binding?.precallPhoto?.setImageBitmap(bitmap)
        }
    }

    private fun openCall(response: InitiateResponse) {
        // CallActivity gets the rate the sheet displayed, fresh or catalog, alongside the server's
        // ratePerMin from the response.
        val intent = CallActivity.buildIntent(
            requireContext(),
            response.callId,
            response.roomName,
            response.userToken,
            response.livekitUrl,
            modelName,
            modelPhotoUrl,
            viewModel.state.value.freshRate ?: catalogRate,
            response.ratePerMin,
        )
        startActivity(intent)
        // The sheet closes once the call screen has been started, so it is not left behind that
        // screen.
        dismiss()
    }

    override fun onDestroyView() {
        // Dropping the binding here stops the fragment from holding views after they are
        // destroyed. The binding getter throws if it is used after this point.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_MODEL_ID = "model_id"
        private const val ARG_MODEL_SLUG = "model_slug"
        private const val ARG_MODEL_NAME = "model_name"
        private const val ARG_MODEL_PHOTO_URL = "model_photo_url"
        private const val ARG_MODEL_RATE = "model_rate"
        private const val ARG_FROM_STREAM_ID = "from_stream_id"

        /** [fromStreamId] is the live stream the call starts from, or null for none. */
        fun newInstance(model: PublicModel, fromStreamId: String?): PreCallSheet = PreCallSheet().apply {
            // Null photo URL and stream id go into the bundle as nulls. The rate is added only
            // when present, which is what catalogRate's containsKey check relies on.
            arguments = bundleOf(
                ARG_MODEL_ID to model.id,
                ARG_MODEL_SLUG to model.slug,
                ARG_MODEL_NAME to model.displayName,
                ARG_MODEL_PHOTO_URL to model.photoUrl,
                ARG_FROM_STREAM_ID to fromStreamId,
            ).apply { model.rate?.let { putDouble(ARG_MODEL_RATE, it) } }
        }
    }
}
