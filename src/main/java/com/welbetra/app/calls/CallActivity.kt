package com.welbetra.app.calls

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.addCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.billing.BilledRate
import com.welbetra.app.databinding.ActivityCallBinding
import com.welbetra.app.net.CallGiftEvent
import io.livekit.android.LiveKit
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The video call screen: the ringing overlay until the model joins, then her video, the local
 * preview, the in-call chat, gifts and the call meter. Every way out hands off to
 * [CallSummaryActivity].
 */
class CallActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityCallBinding
    internal lateinit var viewModel: CallViewModel

    internal var callId: String = ""
    internal var roomName: String = ""
    internal var userToken: String = ""
    internal var liveKitUrl: String = ""
    internal var modelDisplayName: String = ""
    private var modelPhotoUrl: String? = null

    /** Whether the local microphone is published; flipped by the mic button before [applyMicState]. */
    internal var micEnabled: Boolean = true

    /** Gift id → catalog slug, used to resolve the overlay asset via [GiftAssetUrl]. */
    internal var giftIdToSlug: Map<String, String> = emptyMap()

    /** Gift id → gift name, used for the overlay label. */
    internal var giftIdToName: Map<String, String> = emptyMap()

    /** The pending overlay's photo load, and whether its bitmap has been shown. */
    internal var pendingAvatarJob: Job? = null
    internal var pendingAvatarLoaded: Boolean = false

    private var room: Room? = null
    private var renderersInitialized = false
    private var meterSocket: CallMeterSocket? = null
    private var giftSound: GiftSound? = null
    private var durationJob: Job? = null
    private val chatAdapter = CallChatAdapter()

    /** The last state balance painted, so a meter balance isn't overwritten by an unchanged state. */
    private var lastStateBalance: Int? = null

    /** Set once [handOffToSummary] has run, so the hand-off happens once. */
    private var handedOff = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        callId = intent.getStringExtra(EXTRA_CALL_ID).orEmpty()
        roomName = intent.getStringExtra(EXTRA_ROOM_NAME).orEmpty()
        userToken = intent.getStringExtra(EXTRA_USER_TOKEN).orEmpty()
        liveKitUrl = intent.getStringExtra(EXTRA_LIVEKIT_URL).orEmpty()
        modelDisplayName = intent.getStringExtra(EXTRA_MODEL_NAME).orEmpty()
        modelPhotoUrl = intent.getStringExtra(EXTRA_MODEL_PHOTO_URL)
        // Without a call to join there is nothing to show; viewModel stays uninitialised here.
        if (callId.isBlank() || liveKitUrl.isBlank() || userToken.isBlank()) {
            finish()
            return
        }

        giftSound = GiftSound.create(applicationContext)
        viewModel = ViewModelProvider(
            this,
            CallViewModel.factory(AuthGraph.callRepository, balanceFetch = ::fetchCallCoinBalance),
        )[CallViewModel::class.java]

        binding.callModelName.text = modelDisplayName
        renderRate()
        renderCoinBalance(-1)
        renderPendingOverlay()

        binding.callPendingCancel.setOnClickListener { hangUp() }
        binding.callEndButton.setOnClickListener { hangUp() }
        binding.callBackButton.setOnClickListener { hangUp() }
        onBackPressedDispatcher.addCallback(this) { hangUp() }
        binding.callMicButton.setOnClickListener { onMicTapped() }
        binding.callCameraFlipButton.setOnClickListener { flipCamera() }
        binding.callChatButton.setOnClickListener {
            binding.callChatOverlay.visibility =
                if (binding.callChatOverlay.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        binding.callChatSend.setOnClickListener { sendChat() }
        binding.callChatInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendChat()
                true
            } else false
        }
        binding.callGiftButton.setOnClickListener { openGiftPicker() }
        binding.callChatMessages.apply {
            layoutManager = LinearLayoutManager(this@CallActivity).apply { stackFromEnd = true }
            adapter = chatAdapter
        }

        viewModel.bind(callId)
        viewModel.loadBalance()
        viewModel.loadGiftCatalog()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { collectCallState() }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { collectGiftEffects() }
        }

        val r = LiveKit.create(applicationContext)
        room = r
        r.initVideoRenderer(binding.callRemoteRenderer)
        r.initVideoRenderer(binding.callLocalRenderer)
        renderersInitialized = true
        lifecycleScope.launch { connectRoom(this, r) }

        startMeter()
    }

    /** Opens the call meter at the API base's ws address; it bills the call and may end it. */
    private fun startMeter() {
        val socket = CallMeterSocket(
            wsUrl = meterWsUrl(AuthGraph.apiClient.apiBaseUrl),
            callId = callId,
            okHttpClient = AuthGraph.apiClient.httpClient,
            tokenProvider = ::meterSocketToken,
            callbacks = object : CallMeterSocket.Callbacks {
                override fun onTick(balance: Int, tickNumber: Int, elapsedSec: Int) = onMeterBalance(balance)
                override fun onWarning(balance: Int, secondsRemaining: Int) = onMeterBalance(balance)
                override fun onLowBalance(balance: Int, gracePeriodSec: Int) = onMeterBalance(balance)
                override fun onCallEnding(reason: String) {
                    runOnUiThread { if (!isDestroyed) handOffToSummary() }
                }
            },
        )
        meterSocket = socket
        socket.start()
    }

    /** Meter callbacks arrive off the main thread. */
    private fun onMeterBalance(balance: Int) {
        runOnUiThread { if (!isDestroyed) renderCoinBalance(balance) }
    }

    internal fun onStateUpdate(state: CallState) {
        if (state.shouldShowLiveUi) {
            if (binding.callPendingOverlay.visibility == View.VISIBLE) {
                binding.callPendingOverlay.visibility = View.GONE
                pendingAvatarJob?.cancel()
                pendingAvatarJob = null
            }
            if (durationJob == null) {
                val startedAt = System.currentTimeMillis()
                durationJob = lifecycleScope.launch { runDurationTimer(startedAt) }
            }
        }
        // Gift responses carry the newest balance; meter ticks paint it directly in between.
        if (state.coinBalance != lastStateBalance) {
            lastStateBalance = state.coinBalance
            renderCoinBalance(state.coinBalance)
        }
        val line = state.lastGiftLine
        if (line != null) {
            binding.callGiftLine.visibility = View.VISIBLE
            binding.callGiftLineText.text = if (line.fromSelf) {
                getString(R.string.call_gift_line_self, line.giftName)
            } else {
                getString(R.string.call_gift_line_peer, modelDisplayName, line.giftName)
            }
        }
        binding.callGiftButton.isEnabled = state.giftInFlightId == null
        // The model declined or the call ended on the server's side.
        val status = state.summary?.status
        if (status == CallViewModel.STATUS_ENDED || status == CallViewModel.STATUS_FAILED) {
            handOffToSummary()
        }
    }

    /** Appends when the transcript only grew, otherwise repaints it. */
    internal fun syncChatRows(rows: List<CallChatRow>) {
        val current = chatAdapter.itemCount
        if (rows.size > current && chatAdapter.matchesPrefix(rows)) {
            for (i in current until rows.size) chatAdapter.append(rows[i])
        } else if (rows.size != current || !chatAdapter.matchesPrefix(rows)) {
            chatAdapter.replaceAll(rows)
        }
        if (rows.isNotEmpty()) binding.callChatMessages.scrollToPosition(rows.size - 1)
    }

    /** Keeps an open gift picker in step with the catalog and the gift in flight. */
    internal fun syncGiftPicker(state: CallState) {
        val sheet = supportFragmentManager.findFragmentByTag(GiftPickerSheet.TAG) as? GiftPickerSheet ?: return
        sheet.refreshCatalog(state.giftCatalog, state.giftInFlightId, state.giftCatalogLoading)
    }

    internal fun handleGiftEffect(effect: GiftEffect) {
        val message = when (effect) {
            is GiftEffect.Sent -> {
                playGift(effect.giftId, effect.resp.coinCost, giftIdToName[effect.giftId].orEmpty())
                R.string.gift_send_success
            }
            is GiftEffect.InsufficientBalance -> R.string.gift_send_insufficient
            is GiftEffect.NotActive ->
                if (effect.status == CallViewModel.STATUS_ENDED) R.string.gift_send_not_active_ended
                else R.string.gift_send_not_active
            GiftEffect.GiftNotFound -> R.string.gift_send_unavailable
            GiftEffect.SendFailed -> R.string.gift_send_failed
        }
        Snackbar.make(binding.root, message, Snackbar.LENGTH_SHORT).show()
    }

    /** A gift the model's side sent (`call_gift`). */
    internal fun showInboundGiftPopup(gift: CallGiftEvent) {
        val giftName = giftIdToName[gift.giftId].orEmpty()
            .ifBlank { getString(R.string.call_gift_image_description) }
        playGift(gift.giftId, gift.coinCost, getString(R.string.call_gift_popup_format, modelDisplayName, giftName))
    }

    /**
     * Shows the overlay at once without an image, plays the cue, then loads the gift's image by
     * slug; [triggerGiftOverlay] replays it with the image while the overlay is still up.
     */
    private fun playGift(giftId: String, coinCost: Int, label: String) {
        val overlay = binding.callGiftAnimation
        overlay.bringToFront()
        overlay.show(null, coinCost, label)
        giftSound?.play()
        val url = GiftAssetUrl.forSlug(giftIdToSlug[giftId]) ?: return
        val startedAt = System.currentTimeMillis()
        lifecycleScope.launch { triggerGiftOverlay(url, startedAt, overlay, coinCost, label) }
    }

    /**
     * Chat lines from the data channel. `call_gift` frames are shown by [connectRoom] and gift
     * confirmations sent as chat are not chat, so only chat messages are taken here.
     */
    internal fun handleCallChatPayload(data: ByteArray) {
        val route = decideCallDataRoute(data)
        if (route is CallDataRoute.ChatMessage) {
            viewModel.onInboundCallChat(
                modelDisplayName.ifBlank { getString(R.string.call_chat_peer_label) },
                route.body,
            )
        }
    }

    private fun sendChat() {
        val body = binding.callChatInput.text?.toString().orEmpty().trim()
        if (!viewModel.appendSelfChat(body)) return
        binding.callChatInput.setText("")
        val r = room ?: return
        val payload = buildJsonObject {
            put("type", JsonPrimitive("call_chat"))
            put("body", JsonPrimitive(body))
        }
        lifecycleScope.launch { sendChatMessage(r, payload.toString().toByteArray(Charsets.UTF_8)) }
    }

    private fun openGiftPicker() {
        viewModel.loadGiftCatalog()
        val state = viewModel.state.value
        GiftPickerSheet.newInstance(state.giftCatalog, state.giftInFlightId, state.giftCatalogLoading) { giftId ->
            viewModel.sendGift(giftId)
        }.show(supportFragmentManager, GiftPickerSheet.TAG)
    }

    private fun onMicTapped() {
        micEnabled = !micEnabled
        binding.callMicButton.setImageResource(if (micEnabled) R.drawable.ic_mic_on_call else R.drawable.ic_mic_off_call)
        val participant = room?.localParticipant ?: return
        lifecycleScope.launch { applyMicState(participant, this@CallActivity) }
    }

    /** Switches the local camera between front and back. */
    private fun flipCamera() {
        val track = room?.localParticipant?.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack ?: return
        track.switchCamera()
    }

    /** Shows the local camera track on the picture-in-picture renderer. */
    internal fun attachLocalPreview(lp: LocalParticipant) {
        val track = lp.getTrackPublication(Track.Source.CAMERA)?.track as? VideoTrack ?: return
        track.addRenderer(binding.callLocalRenderer)
    }

    internal fun renderConnectionLabel(@StringRes res: Int) {
        binding.callStateLabel.setText(res)
        binding.callStatusChip.visibility = View.VISIBLE
    }

    private fun renderPendingOverlay() {
        val ring = OutgoingRingViewState.from(modelDisplayName, modelPhotoUrl)
        binding.callPendingName.text = ring.displayName
        binding.callPendingAvatarInitial.text = ring.initialLetter
        binding.callPendingOverlay.visibility = View.VISIBLE
        val url = ring.photoUrl ?: return
        if (!pendingAvatarLoaded && pendingAvatarJob == null) {
            pendingAvatarJob = lifecycleScope.launch { renderPendingAvatar(url, this@CallActivity) }
        }
    }

    private fun renderRate() {
        // The server's billed rate wins over the catalog rate the call was started with.
        val rate = intent.doubleExtraOrNull(EXTRA_RATE_PER_MIN) ?: intent.doubleExtraOrNull(EXTRA_MODEL_RATE)
        if (rate == null || rate <= 0.0) {
            binding.callRateLabel.visibility = View.GONE
            return
        }
        binding.callRateLabel.visibility = View.VISIBLE
        binding.callRateLabel.text = getString(R.string.call_rate_per_min, BilledRate.coinsPerMin(rate))
    }

    /** A negative balance (unknown) hides the chip. */
    private fun renderCoinBalance(value: Int) {
        if (value < 0) {
            binding.callCoinChip.visibility = View.GONE
            return
        }
        binding.callCoinChip.visibility = View.VISIBLE
        binding.callCoinBalance.text = THOUSANDS.format(value)
    }

    /** The user ends the call: stopping the meter sends `end_call`, then the hand-off runs. */
    internal fun hangUp() {
        handOffToSummary()
    }

    /** Ends the meter and the room, then opens the summary; runs once. */
    internal fun handOffToSummary() {
        if (handedOff) return
        handedOff = true
        meterSocket?.stop()
        meterSocket = null
        room?.let { it.disconnect(); it.release() }
        room = null
        startActivity(CallSummaryActivity.buildIntent(this, callId))
        finish()
    }

    override fun onDestroy() {
        pendingAvatarJob?.cancel()
        pendingAvatarJob = null
        binding.callGiftAnimation.cancel()
        giftSound?.release()
        giftSound = null
        meterSocket?.stop()
        meterSocket = null
        room?.let { it.disconnect(); it.release() }
        room = null
        if (renderersInitialized) {
            releaseRenderer(binding.callRemoteRenderer)
            releaseRenderer(binding.callLocalRenderer)
            renderersInitialized = false
        }
        super.onDestroy()
    }

    private fun releaseRenderer(view: SurfaceViewRenderer) {
        runCatching { view.release() }
    }

    private fun Intent.doubleExtraOrNull(key: String): Double? =
        if (hasExtra(key)) getDoubleExtra(key, 0.0) else null

    companion object {
        private val THOUSANDS: NumberFormat = NumberFormat.getNumberInstance(Locale.getDefault())

        const val EXTRA_CALL_ID = "extra_call_id"
        const val EXTRA_ROOM_NAME = "extra_room_name"
        const val EXTRA_USER_TOKEN = "extra_user_token"
        const val EXTRA_LIVEKIT_URL = "extra_livekit_url"
        const val EXTRA_MODEL_NAME = "extra_model_name"
        const val EXTRA_MODEL_PHOTO_URL = "extra_model_photo_url"
        const val EXTRA_MODEL_RATE = "extra_model_rate"
        const val EXTRA_RATE_PER_MIN = "extra_rate_per_min"

        /** The meter's base: the API base with `http(s)` turned into `ws(s)`. */
        internal fun meterWsUrl(apiBaseUrl: String): String = apiBaseUrl.replaceFirst(Regex("^http"), "ws")

        /** The rates and the photo are put only when known. */
        fun buildIntent(
            context: Context,
            callId: String,
            roomName: String,
            userToken: String,
            livekitUrl: String,
            modelName: String,
            modelPhotoUrl: String?,
            modelRate: Double?,
            ratePerMin: Double?,
        ): Intent = Intent(context, CallActivity::class.java).apply {
            putExtra(EXTRA_CALL_ID, callId)
            putExtra(EXTRA_ROOM_NAME, roomName)
            putExtra(EXTRA_USER_TOKEN, userToken)
            putExtra(EXTRA_LIVEKIT_URL, livekitUrl)
            putExtra(EXTRA_MODEL_NAME, modelName)
            if (modelPhotoUrl != null) putExtra(EXTRA_MODEL_PHOTO_URL, modelPhotoUrl)
            if (modelRate != null) putExtra(EXTRA_MODEL_RATE, modelRate)
            if (ratePerMin != null) putExtra(EXTRA_RATE_PER_MIN, ratePerMin)
        }
    }
}
