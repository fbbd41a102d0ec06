/*
 * Hosts the conversation list, its pull-to-refresh, and the error and empty views, all driven by
 * InboxViewModel's state, which is collected while the view is STARTED. Reloads come from a pull,
 * from onResume and from the view model's own signal subscription, so the fragment only renders
 * the state. Tapping a row builds the conversation intent from that row's item.
 */
package com.welbetra.app.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.databinding.FragmentMessagesBinding
import com.welbetra.app.net.ConversationListItemDto
import kotlinx.coroutines.launch

/**
 * The Messages tab: the customer's conversations (`GET /messages/conversations`, in the server's
 * order), with pull-to-refresh, a reload on every [InboxRefreshSignal] and on every return to the
 * tab, and empty and error states. A row opens [ConversationActivity].
 */
class InboxFragment : Fragment() {
    private var _binding: FragmentMessagesBinding? = null
    /**
     * Using the binding outside the view's lifetime throws IllegalStateException instead of a
     * NullPointerException.
     */
    private val binding get() = checkNotNull(_binding)

    /**
     * The view model is scoped to the fragment, so its state and signal subscription outlive a
     * recreated view.
     */
    internal val viewModel: InboxViewModel by viewModels {
        InboxViewModel.factory(AuthGraph.chatRepository)
    }

    private lateinit var adapter: InboxAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentMessagesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter gets the view's lifecycle scope, so pending avatar loads are cancelled along
        // with the view.
        adapter = InboxAdapter(
            scope = viewLifecycleOwner.lifecycleScope,
            imageLoader = AuthGraph.catalogImageLoader,
            onClick = ::openConversation,
        )
        binding.inboxList.layoutManager = LinearLayoutManager(requireContext())
        binding.inboxList.adapter = adapter

        binding.inboxSwipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.priv_accent),
        )
        binding.inboxSwipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.priv_surface),
        )
        binding.inboxSwipeRefresh.setOnRefreshListener { viewModel.refresh() }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    // Reading a conversation changes its unread count, so the list reloads on every return.
    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    private fun render(state: InboxState) {
        adapter.submitList(state.conversations)
        // The spinner follows isLoading whatever started the load, so a reload from onResume or
        // from a push shows it too.
        binding.inboxSwipeRefresh.isRefreshing = state.isLoading

        // The list stays in place under both states, so a pull still reaches the refresh.
        val showError = state.errorTag != null && state.conversations.isEmpty()
        binding.inboxErrorState.visibility = if (showError) View.VISIBLE else View.GONE
        if (showError) {
            binding.inboxErrorState.setText(
                when (state.errorTag) {
                    "network" -> R.string.inbox_error_network
                    "server" -> R.string.inbox_error_server
                    else -> R.string.inbox_error_generic
                },
            )
        }
        // Before the first answer, during a load, and after a failure, the empty view stays
        // hidden.
        val showEmpty = state.hasLoadedOnce && !state.isLoading &&
            state.errorTag == null && state.conversations.isEmpty()
        binding.inboxEmptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
    }

    private fun openConversation(item: ConversationListItemDto) {
        // The raw display name is passed, not the slug fallback that the row shows when the name
        // is blank.
        startActivity(
            ConversationActivity.buildIntent(
                context = requireContext(),
                modelId = item.modelId,
                modelDisplayName = item.modelDisplayName,
                modelSlug = item.modelSlug,
                conversationId = item.conversationId,
            ),
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding after the view is destroyed, so later access fails loudly instead of
        // touching a dead view.
        _binding = null
    }
}
