/*
 * Shows the active streams in a two-column grid and re-renders whenever the view model's state
 * flow emits while the view is at least started. Polling and the tracker's foreground flag are
 * switched on in onStart and off in onStop, so both run only while the fragment is started.
 * Pull-to-refresh calls the view model, and tapping a tile builds a watch intent from the item's
 * model fields. The binding is valid only between onCreateView and onDestroyView.
 */
package com.welbetra.app.streams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.databinding.FragmentLiveBinding
import com.welbetra.app.fcm.ActiveStreamTracker
import com.welbetra.app.net.LiveStreamItem
import kotlinx.coroutines.launch

/**
 * Live tab — grid of active broadcasts.
 *
 * Wiring only: binds [LiveListViewModel] state to [LiveAdapter], owns the pull-to-refresh and the
 * empty / error surfaces, and marks the tab foreground on [ActiveStreamTracker] while started.
 * Tapping a tile opens [StreamWatchActivity].
 */
class LiveFragment : Fragment() {

    private var _binding: FragmentLiveBinding? = null
    /**
     * Throws if read while no view exists; render is reached only through the view-lifecycle
     * collector below, so it stays within that window.
     */
    private val binding get() = _binding!!

    private val viewModel: LiveListViewModel by viewModels {
        LiveListViewModel.factory(AuthGraph.streamRepository)
    }
    private lateinit var adapter: LiveAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLiveBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter runs its work in the view's lifecycle scope, so that work is cancelled when
        // the view is destroyed, not when the fragment is.
        adapter = LiveAdapter(
            scope = viewLifecycleOwner.lifecycleScope,
            imageLoader = AuthGraph.catalogImageLoader,
            onClick = ::openStream,
        )

        binding.liveGrid.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.liveGrid.adapter = adapter
        binding.liveGrid.setHasFixedSize(true)
        // No item animations: tiles update in place.
        binding.liveGrid.itemAnimator = null

        binding.liveSwipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.priv_accent)
        )
        binding.liveSwipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.priv_surface)
        )
        binding.liveSwipeRefresh.setOnRefreshListener { viewModel.refresh() }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled on stop and restarted on start, so each restart re-renders
            // the latest state and nothing touches the binding after onDestroyView.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        ActiveStreamTracker.setLiveTabForeground(true)
        viewModel.startPolling()
    }

    override fun onStop() {
        ActiveStreamTracker.setLiveTabForeground(false)
        viewModel.stopPolling()
        super.onStop()
    }

    private fun render(state: LiveListState) {
        binding.liveSwipeRefresh.isRefreshing = state.isRefreshing
        adapter.submitList(state.streams)

        val empty = state.streams.isEmpty()
        // An error counts only when there is nothing to show: with tag "network" and three cached
        // streams, errored is false and the grid stays visible.
        val errored = state.loadErrorTag != null && empty
        // Waiting for the first load keeps the empty message from showing before any data arrives.
        binding.liveEmptyState.isVisible = state.hasLoadedOnce && empty && !errored
        binding.liveErrorState.isVisible = errored
        // The text is set even when hidden; a null or unknown tag falls through to the generic
        // message.
        binding.liveErrorState.text = when (state.loadErrorTag) {
            "network" -> getString(R.string.live_error_network)
            "server" -> getString(R.string.live_error_server)
            else -> getString(R.string.live_error_generic)
        }
    }

    private fun openStream(item: LiveStreamItem) {
        startActivity(
            StreamWatchActivity.buildIntent(
                context = requireContext(),
                streamId = item.streamId,
                modelId = item.model.id,
                modelSlug = item.model.slug,
                modelDisplayName = item.model.displayName,
                modelPhotoUrl = item.model.photoUrl,
            ),
        )
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the binding is dropped here to stop holding the
        // old view hierarchy.
        _binding = null
        super.onDestroyView()
    }
}
