package com.welbetra.app.account

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.databinding.ActivityBlockedModelsBinding
import kotlinx.coroutines.launch

/**
 * List the models the user has blocked, with a per-row Unblock
 * control. The hosted
 * [BlockedModelsViewModel][com.welbetra.app.account.BlockedModelsViewModel] owns
 * the list and the one-shot effects (e.g. an unblock-failed snackbar);
 * this activity is a thin renderer that maps state onto the views and
 * collects [handleEffect][BlockedModelsActivity.handleEffect].
 *
 * Tapping Unblock shows a confirmation dialog; only on confirm does the
 * ViewModel unblock the row's model_id.
 */
class BlockedModelsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBlockedModelsBinding
    private lateinit var adapter: BlockedModelsAdapter
    internal lateinit var viewModel: BlockedModelsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBlockedModelsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The provider returns the same ViewModel across configuration changes, so the list
        // survives rotation.
        viewModel = ViewModelProvider(
            this,
            BlockedModelsViewModel.Factory(AuthGraph.catalogRepository),
        )[BlockedModelsViewModel::class.java]

        adapter = BlockedModelsAdapter(
            { row -> confirmUnblock(row) },
            lifecycleScope,
            AuthGraph.catalogImageLoader,
        )
        binding.blockedList.layoutManager = LinearLayoutManager(this)
        binding.blockedList.adapter = adapter

        binding.blockedBack.setOnClickListener { finish() }
        binding.blockedRefresh.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.priv_accent),
        )
        binding.blockedRefresh.setOnRefreshListener { viewModel.load() }

        // Single STARTED-scoped repeatOnLifecycle, two collectors inside.
        lifecycleScope.launch {
            // Both collectors are cancelled when the activity drops below STARTED and relaunched
            // when it returns, so views are not touched while stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { render(it) } }
                launch { viewModel.effects.collect { handleEffect(it) } }
            }
        }
    }

    private fun render(state: BlockedModelsState) {
        // The pull-to-refresh spinner shows only when rows already exist, so a first load with no
        // rows uses the centred loading view instead, and the two never show together.
        binding.blockedRefresh.isRefreshing = state.isLoading && state.rows.isNotEmpty()
        // A load error hides the loading view so the error text shows alone.
        binding.blockedLoading.isVisible =
            state.isLoading && state.rows.isEmpty() && state.loadErrorTag == null

        adapter.submitList(state.rows)
        // The empty view needs a finished load, no rows and no error, so an error is never shown
        // as an empty list.
        binding.blockedEmptyView.isVisible =
            !state.isLoading && state.rows.isEmpty() && state.loadErrorTag == null

        // A null tag hides the error view; any tag besides Network and SessionExpired falls back
        // to the generic message.
        val errorRes = when (state.loadErrorTag) {
            BlockedModelsErrorTag.Network -> R.string.blocked_error_network
            BlockedModelsErrorTag.SessionExpired -> R.string.account_session_expired
            null -> null
            else -> R.string.blocked_error_generic
        }
        if (errorRes != null) {
            binding.blockedErrorView.text = getString(errorRes)
            binding.blockedErrorView.isVisible = true
        } else {
            binding.blockedErrorView.isVisible = false
        }
    }

    /**
     * One-shot effects. Only unblock failures currently emit.
     */
    private fun handleEffect(effect: BlockedModelsEffect) = when (effect) {
        is BlockedModelsEffect.UnblockError -> {
            // Only Network and UnblockForbidden get their own text; every other tag uses the
            // generic message.
            val msg = when (effect.tag) {
                BlockedModelsErrorTag.Network -> R.string.blocked_unblock_error_network
                BlockedModelsErrorTag.UnblockForbidden -> R.string.blocked_unblock_error_forbidden
                else -> R.string.blocked_unblock_error_generic
            }
            Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Confirm-dialog gate: the user confirms before the row is unblocked.
     * Cancel leaves the row untouched; confirm defers to the ViewModel.
     */
    private fun confirmUnblock(row: BlockedRow) {
        // The negative button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.blocked_unblock_confirm_title, row.displayName))
            .setMessage(R.string.blocked_unblock_confirm_body)
            .setPositiveButton(R.string.blocked_unblock_confirm_yes) { _, _ ->
                viewModel.unblock(row.modelId)
            }
            .setNegativeButton(R.string.blocked_unblock_confirm_no, null)
            .show()
    }

}
