package com.welbetra.app.chat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.calls.DirectCallLauncher
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.databinding.ActivityConversationBinding
import com.welbetra.app.fcm.ActiveConversationTracker
import com.welbetra.app.media.MediaCompressor
import com.welbetra.app.net.ChatMessageDto
import com.welbetra.app.ui.PhotoViewerActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chat 1-a-1 com uma modelo.
 *
 * Recebe [EXTRA_MODEL_ID] / [EXTRA_MODEL_DISPLAY_NAME] /
 * [EXTRA_MODEL_SLUG] e, opcionalmente, [EXTRA_CONVERSATION_ID]. Renderiza a lista de bolhas via
 * [MessagesAdapter], envia via [ConversationViewModel.sendText] e abre a
 * chamada via [DirectCallLauncher] no botão de chamada.
 *
 * Polling de mensagens roda em `onStart`/`onStop`.
 *
 * Avatar carregado via [com.welbetra.app.catalog.CatalogImageLoader], com fetch
 * on-demand via `getCatalogModel(slug)`.
 */
class ConversationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityConversationBinding
    internal lateinit var viewModel: ConversationViewModel
    private lateinit var adapter: MessagesAdapter
    private lateinit var directCallLauncher: DirectCallLauncher

    private var modelId: String = ""
    private var modelDisplayName: String = ""
    private var modelSlug: String = ""
    private var avatarJob: Job? = null

    /// Referência viva ao job de processamento de mídia. Cancelada
    /// quando o usuário troca o pick (nova mídia chega antes do anterior
    /// terminar) ou limpa o staged — evita aplicar o byte array
    /// processado em cima de uma mídia que já não está mais staged.
    private var mediaProcessingJob: Job? = null
    /// The duration and size check of the latest picked video.
    private var videoCheckJob: Job? = null

    /// Marca o cost banner como ocultado; evita reexibi-lo ou animar
    /// o fade-out de novo.
    private var costBannerDismissed: Boolean = false

    /// Estado da mídia staged (pickada, ainda não enviada). Null
    /// = sem mídia. Quando setado, o bloco `staged_media` é exibido e o
    /// botão send fica habilitado independentemente do texto — caption é opcional.
    private var stagedMedia: StagedMedia? = null

    /// Picker de conteúdo via `GetContent`; `*/*` cobre imagem e vídeo.
    private val pickMedia = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onMediaPicked(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConversationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        modelId = intent.getStringExtra(EXTRA_MODEL_ID).orEmpty()
        modelDisplayName = intent.getStringExtra(EXTRA_MODEL_DISPLAY_NAME).orEmpty()
        modelSlug = intent.getStringExtra(EXTRA_MODEL_SLUG).orEmpty()
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID)
        // Calling finish() inside onCreate skips onStart, onResume, onPause and onStop, so those
        // callbacks can rely on viewModel being set. onDestroy only touches the nullable jobs, so
        // it still runs without error when this exits early.
        if (modelId.isBlank()) {
            finish()
            return
        }

        directCallLauncher = DirectCallLauncher(
            activity = this,
            repository = AuthGraph.callRepository,
            snackbarAnchor = binding.root,
        )

        binding.conversationToolbar.setNavigationOnClickListener { finish() }
        // Título e avatar do header abrem o perfil da modelo.
        binding.conversationTitle.text = modelDisplayName.ifBlank { modelSlug }
        binding.conversationTitle.setOnClickListener { openProfile() }
        binding.conversationAvatar.setOnClickListener { openProfile() }
        binding.conversationCallButton.setOnClickListener { openCallSheet() }
        binding.conversationSend.setOnClickListener { onSendClicked() }
        // Anexar mídia: abre o picker; o limite de 50MB é validado em onMediaPicked.
        binding.conversationAttach.setOnClickListener { onAttachClicked() }
        binding.conversationStagedMediaClear.setOnClickListener { clearStagedMedia() }

        binding.conversationInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                refreshSendEnabled()
            }
        })

        viewModel = ViewModelProvider(
            this,
            ConversationViewModel.factory(AuthGraph.chatRepository, modelId),
        )[ConversationViewModel::class.java]
        viewModel.bind(conversationId)

        adapter = MessagesAdapter(
            scope = lifecycleScope,
            imageLoader = AuthGraph.catalogImageLoader,
            onMediaClick = { message -> onMessageMediaClick(message) },
            onRetryFailed = { pending -> viewModel.retry(pending) },
        )
        // stackFromEnd keeps a short conversation pinned to the bottom, next to the input.
        val layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.conversationMessages.layoutManager = layoutManager
        binding.conversationMessages.adapter = adapter

        // renderStagedMedia calls refreshSendEnabled, whose default argument reads
        // viewModel.state, so this call must stay after the ViewModel is created.
        renderStagedMedia()
        showCostBanner()

        // Pipeline reativo: state único → adapter + empty + send-enabled.
        // Efeitos one-shot tratados no segundo collector.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect { handleEffect(it) }
            }
        }

        loadAvatar()
    }

    /// Exibe o banner de custo e agenda o fade-out automático depois
    /// de [COST_BANNER_VISIBLE_MS].
    private fun showCostBanner() {
        if (costBannerDismissed) return
        binding.conversationCostBanner.visibility = View.VISIBLE
        binding.conversationCostBanner.alpha = 1f
        // The delayed runnable may fire after a send has already faded the banner. The guard in
        // fadeCostBanner turns that second call into a no-op.
        binding.conversationCostBanner.postDelayed({
            fadeCostBanner()
        }, COST_BANNER_VISIBLE_MS)
    }

    private fun fadeCostBanner() {
        val v = binding.conversationCostBanner
        // The flag is set before the animation starts, so the timer and the send button can both
        // call this and only one fade runs.
        if (costBannerDismissed || v.visibility != View.VISIBLE) return
        costBannerDismissed = true
        // fillAfter holds alpha at 0 until onAnimationEnd sets GONE, which avoids a one-frame
        // flash at full opacity.
        val anim = AlphaAnimation(v.alpha, 0f).apply {
            duration = COST_BANNER_FADE_MS
            fillAfter = true
        }
        anim.setAnimationListener(object : android.view.animation.Animation.AnimationListener {
            override fun onAnimationStart(animation: android.view.animation.Animation?) {}
            override fun onAnimationRepeat(animation: android.view.animation.Animation?) {}
            override fun onAnimationEnd(animation: android.view.animation.Animation?) {
                v.visibility = View.GONE
            }
        })
        v.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()
        // Polling runs only between onStart and onStop. The refresh fetches at once instead of
        // waiting for the first poll tick.
        viewModel.startPolling()
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.state.value.conversationId?.let { ActiveConversationTracker.set(it) }
    }

    override fun onPause() {
        // clearIf leaves the tracker alone when another conversation has already registered itself
        // as active.
        viewModel.state.value.conversationId?.let { ActiveConversationTracker.clearIf(it) }
        super.onPause()
    }

    override fun onStop() {
        viewModel.stopPolling()
        super.onStop()
    }

    override fun onDestroy() {
        avatarJob?.cancel()
        avatarJob = null
        mediaProcessingJob?.cancel()
        mediaProcessingJob = null
        super.onDestroy()
    }

    internal fun render(state: ConversationState) {
        // Scrolling happens in the commit callback, so it runs after the diff is applied. The
        // isNotEmpty guard keeps size - 1 from being -1.
        adapter.submitList(state.displayRows) {
            if (state.displayRows.isNotEmpty()) {
                binding.conversationMessages.scrollToPosition(state.displayRows.size - 1)
            }
        }
        // Marca conversa ativa (só em primeiro plano, como onResume) e dispara markRead quando há
        // não lidas.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            state.conversationId?.let { ActiveConversationTracker.set(it) }
        }
        // This fires on every render while the set is non-empty, so markRead repeats until the
        // state reports no unread ids.
        if (state.unreadModelIds.isNotEmpty()) {
            viewModel.markRead()
        }
        // Empty state SOMENTE quando a página voltou vazia — previne flash.
        val isEmpty = state.displayRows.isEmpty()
        // hasLoadedOnce keeps the empty state hidden before the first load. Without it, an empty
        // list would show before any page has arrived.
        binding.conversationEmptyState.visibility = if (state.hasLoadedOnce && isEmpty) View.VISIBLE else View.GONE
        // Aviso de conteúdo bloqueado: exibido quando a API reporta
        // categorias bloqueadas; caso contrário fica GONE.
        state.blockedContentCategories?.let {
            binding.conversationBlockedWarning.visibility = View.VISIBLE
            binding.conversationBlockedWarning.text = getString(R.string.conversation_blocked_content_warning)
        } ?: run {
            binding.conversationBlockedWarning.visibility = View.GONE
        }
        binding.conversationAttach.isEnabled = !state.isSending
        refreshSendEnabled(state.isSending)
    }

    /**
     * The default reads the current isSending, so the text watcher and media changes respect an
     * in-flight send without receiving the state.
     */
    private fun refreshSendEnabled(isSending: Boolean = viewModel.state.value.isSending) {
        // Send é habilitado quando há texto **OU** mídia staged. Caption
        // é opcional.
        val hasText = !binding.conversationInput.text.isNullOrBlank()
        val hasMedia = stagedMedia != null
        // Send is enabled as soon as media is staged, even while processing is still running.
        // onSendClicked checks processedBytes to cover that case.
        binding.conversationSend.isEnabled = !isSending && (hasText || hasMedia)
    }

    internal fun handleEffect(effect: ConversationEffect) {
        when (effect) {
            is ConversationEffect.Sent ->
                // A bolha real chega via state; nada a fazer aqui.
                Unit
            is ConversationEffect.InsufficientBalance -> {
                Snackbar.make(
                    binding.root,
                    getString(R.string.conversation_send_insufficient, effect.balance),
                    Snackbar.LENGTH_LONG,
                ).show()
            }
            is ConversationEffect.BlockedContent -> {
                Snackbar.make(
                    binding.root,
                    R.string.conversation_send_blocked_content,
                    Snackbar.LENGTH_LONG,
                ).show()
            }
            is ConversationEffect.RestoreDraft -> {
                // The cursor goes to the end of the restored draft, e.g. a 12-character body gets
                // selection 12.
                binding.conversationInput.setText(effect.body)
                binding.conversationInput.setSelection(effect.body.length)
            }
            is ConversationEffect.NotAllowed -> {
                Snackbar.make(
                    binding.root,
                    R.string.conversation_send_not_allowed,
                    Snackbar.LENGTH_LONG,
                ).show()
            }
            is ConversationEffect.SendFailed -> {
                Snackbar.make(
                    binding.root,
                    R.string.conversation_send_failed,
                    Snackbar.LENGTH_SHORT,
                ).show()
            }
            is ConversationEffect.UnreadFromModel -> {
                // Sem tratamento na tela; o badge vem de state.unreadModelIds.
                Unit
            }
        }
    }

    private fun onSendClicked() {
        // Enviar esconde o banner de custo.
        fadeCostBanner()
        val body = binding.conversationInput.text?.toString().orEmpty()
        val staged = stagedMedia
        if (staged != null) {
            // Fluxo mídia. Só dispara o upload quando o processamento
            // já terminou; se ainda roda, mostra toast curto e não envia.
            val processed = staged.processedBytes
            // Null here means compression or the raw read has not finished yet. Nothing is sent
            // and the staged media stays in place.
            if (processed == null) {
                Toast.makeText(
                    this,
                    R.string.conversation_media_upload_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                return
            }
            // The staged media and the caption are cleared before the upload starts, so a second
            // tap cannot send the same media twice. If the upload fails, neither is restored; only
            // a toast is shown.
            binding.conversationInput.setText("")
            stagedMedia = null
            renderStagedMedia()
            // The upload runs in lifecycleScope, so it is cancelled if the activity is destroyed
            // mid-upload.
            lifecycleScope.launch {
                uploadAndSend(staged, body)
            }
        } else {
            // With no media and only whitespace, nothing is sent and the input is left as it is.
            if (body.isBlank()) return
            // Limpa imediatamente para refletir envio otimista. Em caso de
            // erro, RestoreDraft devolve o body.
            binding.conversationInput.setText("")
            // The input is cleared before sendText, and a RestoreDraft effect puts the body back
            // on failure.
            viewModel.sendText(body)
        }
    }

    /**
     * Fluxo upload-then-send. Nenhuma bolha "fantasma" é plantada
     * enquanto o signed URL não volta nem enquanto o PUT é resolvido:
     * falhas de rede/slot são mostradas só por um toast curto.
     */
    private suspend fun uploadAndSend(staged: StagedMedia, caption: String) {
        val bytes = staged.processedBytes
        // The raw video path already rejects empty reads. This also covers an empty result from
        // image compression.
        if (bytes == null || bytes.isEmpty()) {
            Toast.makeText(this, R.string.conversation_media_upload_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // Cancellation is rethrown before the generic catch, so leaving the screen cancels the
        // flow instead of showing a toast. kotlinx.coroutines.CancellationException is an alias of
        // this java.util.concurrent type, so the catch matches coroutine cancellation.
        val token = try {
            AuthGraph.authRepository.ensureFreshToken()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        // Null covers both a thrown error and a null token, and a blank token is treated the same
        // way.
        if (token.isNullOrBlank()) {
            Toast.makeText(this, R.string.conversation_send_failed, Toast.LENGTH_SHORT).show()
            return
        }
        val slot = try {
            AuthGraph.apiClient.createMessageMediaUploadUrl(token, staged.mediaType)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "createMessageMediaUploadUrl failed", e)
            Toast.makeText(this, R.string.conversation_media_upload_failed, Toast.LENGTH_SHORT).show()
            return
        }

        // Videos always carry outputContentType (set to the raw type), so the fallback only
        // applies when compression reported no type.
        val outputContentType = staged.outputContentType ?: staged.sourceContentType
        try {
            AuthGraph.apiClient.uploadBytesToSignedUrl(
                signedUrl = slot.signedUrl,
                bytes = bytes,
                contentType = outputContentType,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(TAG, "uploadBytesToSignedUrl failed", e)
            Toast.makeText(this, R.string.conversation_media_upload_failed, Toast.LENGTH_SHORT).show()
            return
        }

        // sendMedia receives the category ("image" or "video"), not the MIME type. The local Uri
        // is only a preview source.
        viewModel.sendMedia(
            storagePath = slot.storagePath,
            mediaType = staged.mediaType,
            caption = caption,
            previewUri = staged.uri.toString(),
        )
    }

    private fun onAttachClicked() {
        try {
            // The picker accepts any type. Category, exact MIME type and size are all checked
            // after the pick, in onMediaPicked.
            pickMedia.launch("*/*")
        } catch (e: Throwable) {
            Log.w(TAG, "media picker launch failed", e)
            Toast.makeText(this, R.string.conversation_media_pick_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onMediaPicked(uri: Uri) {
        // Lowercasing lets "IMAGE/JPEG" match. A null type becomes "" and falls through to the
        // unsupported toast.
        val rawContentType = contentResolver.getType(uri).orEmpty().lowercase()
        // The prefix check chooses the category and the exact list below decides acceptance. For
        // example, "image/gif" maps to "image" but is then rejected.
        val mediaType = when {
            rawContentType.startsWith("video/") -> "video"
            rawContentType.startsWith("image/") -> "image"
            else -> {
                Toast.makeText(this, R.string.conversation_media_unsupported_type, Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (rawContentType !in ALLOWED_CONTENT_TYPES) {
            Toast.makeText(this, R.string.conversation_media_unsupported_type, Toast.LENGTH_SHORT).show()
            return
        }
        // Cap 50MB. Se o tamanho não puder ser lido (descriptor null ou
        // tamanho desconhecido), a mídia é aceita.
        val size = querySize(uri)
        // MEDIA_MAX_BYTES is 50 × 1024 × 1024 = 52,428,800 bytes. When the size is unknown (null),
        // the file is accepted.
        if (size != null && size > MEDIA_MAX_BYTES) {
            Toast.makeText(this, R.string.conversation_media_too_large, Toast.LENGTH_SHORT).show()
            return
        }
        // Vídeo: checa duração e tamanho antes do staging.
        if (mediaType == "video") {
            // Staging happens only after an Ok result. TooLong and TooBig leave any previously
            // staged media unchanged. A newer pick or a removal cancels the check.
            videoCheckJob?.cancel()
            videoCheckJob = lifecycleScope.launch {
                when (val check = MediaCompressor.checkVideo(contentResolver, uri)) {
                    is MediaCompressor.VideoCheck.TooLong -> {
                        Toast.makeText(
                            this@ConversationActivity,
                            R.string.conversation_media_video_too_long,
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                    is MediaCompressor.VideoCheck.TooBig -> {
                        Toast.makeText(
                            this@ConversationActivity,
                            R.string.conversation_media_video_too_big,
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                    MediaCompressor.VideoCheck.Ok -> {
                        stagedMedia = StagedMedia(
                            uri = uri,
                            mediaType = mediaType,
                            sourceContentType = rawContentType,
                        )
                        renderStagedMedia()
                        kickOffRawByteProcessing(uri, rawContentType)
                    }
                }
            }
            return
        }
        // Stage + processa imagem em background. Cancela qualquer
        // pick anterior ainda processando (usuário reescolheu antes do
        // compress terminar).
        videoCheckJob?.cancel()
        stagedMedia = StagedMedia(
            uri = uri,
            mediaType = mediaType,
            sourceContentType = rawContentType,
        )
        renderStagedMedia()
        kickOffImageProcessing(uri, rawContentType)
    }

    /**
     * Comprime a imagem em background. No caminho feliz, grava o
     * byte array resultante e o content-type de saída no `stagedMedia` —
     * `onSendClicked` usa esses bytes direto. Se a compressão falhar,
     * mostra um toast e descarta a mídia staged.
     */
    private fun kickOffImageProcessing(uri: Uri, rawContentType: String) {
        // This cancels the job of an earlier pick, so only the latest pick can attach its bytes.
        mediaProcessingJob?.cancel()
        mediaProcessingJob = lifecycleScope.launch {
            val result = runCatching {
                MediaCompressor.compressImage(
                    resolver = contentResolver,
                    uri = uri,
                    maxDimension = 2048,
                    fallbackMediaType = rawContentType,
                )
            }.getOrNull()
            // runCatching also catches CancellationException: a job cancelled by a removal or a
            // newer pick (even of the same uri) stops here, before it touches stagedMedia.
            ensureActive()
            // Só recoloca se o staged ainda é o mesmo (usuário pode ter
            // trocado/cancelado no meio).
            val current = stagedMedia ?: return@launch
            if (current.uri != uri) return@launch
            if (result == null) {
                Toast.makeText(
                    this@ConversationActivity,
                    R.string.conversation_media_upload_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                stagedMedia = null
                renderStagedMedia()
                return@launch
            }
            stagedMedia = current.copy(
                processedBytes = result.bytes,
                outputContentType = result.contentType,
            )
            refreshSendEnabled()
        }
    }

    /**
     * Vídeos: lê o byte array cru em background. Não há compressão
     * para vídeo, só a checagem feita antes do staging.
     */
    private fun kickOffRawByteProcessing(uri: Uri, rawContentType: String) {
        mediaProcessingJob?.cancel()
        mediaProcessingJob = lifecycleScope.launch {
            val bytes = runCatching {
                // The whole video is read into memory. The 50MB limit only bounds this when
                // querySize could read the length.
                withContext(Dispatchers.IO) {
                    contentResolver.openInputStream(uri)?.use { it.readBytes() }
                }
            }.getOrNull()
            // As for images: a cancelled job stops before it touches stagedMedia.
            ensureActive()
            val current = stagedMedia ?: return@launch
            // Same staleness check as for images: the result is dropped if the staged uri changed
            // or was cleared.
            if (current.uri != uri) return@launch
            if (bytes == null || bytes.isEmpty()) {
                Toast.makeText(
                    this@ConversationActivity,
                    R.string.conversation_media_upload_failed,
                    Toast.LENGTH_SHORT,
                ).show()
                stagedMedia = null
                renderStagedMedia()
                return@launch
            }
            stagedMedia = current.copy(
                processedBytes = bytes,
                outputContentType = rawContentType,
            )
            refreshSendEnabled()
        }
    }

    /**
     * A negative length (AssetFileDescriptor.UNKNOWN_LENGTH), a null descriptor or any exception
     * all yield null, which the caller treats as acceptable.
     */
    private fun querySize(uri: Uri): Long? = runCatching {
        contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
            val len = afd.length
            if (len < 0) null else len
        }
    }.getOrNull()

    /**
     * Cancelling first stops an in-flight job from writing bytes after the media has been removed.
     */
    private fun clearStagedMedia() {
        // Cancela processamento em voo — usuário removeu a mídia
        // antes do compress terminar, não faz sentido gravar bytes
        // órfãos depois.
        mediaProcessingJob?.cancel()
        mediaProcessingJob = null
        videoCheckJob?.cancel()
        stagedMedia = null
        renderStagedMedia()
    }

    private fun renderStagedMedia() {
        val staged = stagedMedia
        if (staged == null) {
            binding.conversationStagedMedia.visibility = View.GONE
            binding.conversationStagedMediaThumb.setImageDrawable(null)
            refreshSendEnabled()
            return
        }
        binding.conversationStagedMedia.visibility = View.VISIBLE
        binding.conversationStagedMediaLabel.text = getString(
            if (staged.mediaType == "video") R.string.conversation_media_staged_video
            else R.string.conversation_media_staged_photo,
        )
        binding.conversationStagedMediaThumb.setImageURI(staged.uri)
        refreshSendEnabled()
    }

    private fun loadAvatar() {
        // O avatar URL vem do catálogo, buscado pelo slug.
        if (modelSlug.isBlank()) return
        avatarJob = lifecycleScope.launch {
            // A failed or null catalog lookup leaves the default avatar in place without any
            // message.
            val model = runCatching { AuthGraph.apiClient.getCatalogModel(modelSlug) }.getOrNull() ?: return@launch
            val url = model.photoUrl ?: return@launch
            val bitmap = AuthGraph.catalogImageLoader.load(url) ?: return@launch
            binding.conversationAvatar.setImageBitmap(bitmap)
            // Bonus: se o display name veio vazio do intent, atualiza aqui.
            if (modelDisplayName.isBlank() && model.displayName.isNotBlank()) {
                modelDisplayName = model.displayName
                binding.conversationTitle.text = model.displayName
            }
        }
    }

    /// Navega para o perfil público da modelo.
    private fun openProfile() {
        if (modelSlug.isBlank()) return
        // The slug is passed under the plain key "slug".
        startActivity(Intent(this, ProfileActivity::class.java).putExtra("slug", modelSlug))
    }

    private fun openCallSheet() {
        if (modelSlug.isBlank()) {
            Toast.makeText(this, R.string.conversation_call_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        // Resolve id, nome, foto e rate via catálogo on-demand.
        lifecycleScope.launch {
            // The catalog is fetched on every tap, and the call uses the catalog's id rather than
            // the modelId from the intent.
            val model = runCatching { AuthGraph.apiClient.getCatalogModel(modelSlug) }.getOrNull()
            if (model == null) {
                Toast.makeText(this@ConversationActivity, R.string.conversation_call_unavailable, Toast.LENGTH_SHORT).show()
                return@launch
            }
            directCallLauncher.launch(
                modelId = model.id,
                modelName = model.displayName,
                modelPhotoUrl = model.photoUrl,
                modelRate = model.rate,
            )
        }
    }

    /// Tap em bolha com mídia: imagem abre no visualizador interno;
    /// demais tipos são abertos via ACTION_VIEW.
    internal fun onMessageMediaClick(message: ChatMessageDto) {
        val media = message.media ?: return
        val url = media.url
        if (url.isBlank()) return
        // The type comparison ignores case, so "IMAGE" also opens in the internal viewer.
        if (media.type.equals("image", ignoreCase = true)) {
            startActivity(PhotoViewerActivity.buildIntent(this, url))
            return
        }
        // startActivity throws when no app can handle the URL, and that case shows the open-failed
        // toast.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Throwable) {
            Toast.makeText(this, R.string.conversation_media_open_failed, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val EXTRA_MODEL_ID: String = "extra_model_id"
        const val EXTRA_MODEL_DISPLAY_NAME: String = "extra_model_display_name"
        const val EXTRA_MODEL_SLUG: String = "extra_model_slug"
        const val EXTRA_CONVERSATION_ID: String = "extra_conversation_id"

        // Visibilidade do banner de custo e duração do fade-out.
        private const val COST_BANNER_VISIBLE_MS: Long = 20_000L
        private const val COST_BANNER_FADE_MS: Long = 350L

        // Limite local de upload (50MB).
        private const val MEDIA_MAX_BYTES: Long = 50L * 1024L * 1024L

        // MIME types aceitos para anexos.
        private val ALLOWED_CONTENT_TYPES = setOf(
            "image/jpeg",
            "image/png",
            "image/webp",
            "image/heic",
            "image/heif",
            "video/mp4",
            "video/quicktime",
            "video/3gpp",
        )

        private const val TAG: String = "ConversationActivity"

        fun buildIntent(
            context: Context,
            modelId: String,
            modelDisplayName: String = "",
            modelSlug: String = "",
            conversationId: String? = null,
        ): Intent = Intent(context, ConversationActivity::class.java).apply {
            putExtra(EXTRA_MODEL_ID, modelId)
            putExtra(EXTRA_MODEL_DISPLAY_NAME, modelDisplayName)
            putExtra(EXTRA_MODEL_SLUG, modelSlug)
            // The extra is left out when there is no conversation, so getStringExtra returns null
            // and bind receives null.
            if (conversationId != null) {
                putExtra(EXTRA_CONVERSATION_ID, conversationId)
            }
        }
    }

    private data class StagedMedia(
        val uri: Uri,
        val mediaType: String,
        val sourceContentType: String,
        /// Bytes processados (comprimidos ou crus). Null = processamento
        /// ainda rodando — onSendClicked não envia até esse valor chegar.
        val processedBytes: ByteArray? = null,
        /// Content-type real dos bytes processados; quando null, usa
        /// `sourceContentType` no upload.
        val outputContentType: String? = null,
    )
}
