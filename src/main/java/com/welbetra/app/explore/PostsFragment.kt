/*
 * Shows the explore feed from a FeedViewModel built on the shared explore repository, and sends
 * user actions back to it as FeedEvent values: refresh, retry, like toggles, paging and updates
 * returned by the post detail screen. Each state the view model emits is rendered in full by
 * render, which submits the item list to FeedAdapter and chooses between the spinner, refresh
 * indicator, error panel, empty panel and list. Collection runs only while the view is at least
 * STARTED. Binding and adapter exist only between onViewCreated and onDestroyView.
 */
package com.welbetra.app.explore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.databinding.FragmentPostsBinding
import com.welbetra.app.net.ApiClient
import com.welbetra.app.net.FeedItem
import kotlinx.coroutines.launch

/**
 * The "Posts" tab. Owns the [FeedViewModel] and renders the feed: pull-to-refresh plus a
 * scroll listener that fetches the next page when nearing the end.
 */
class PostsFragment : Fragment() {

    private var _binding: FragmentPostsBinding? = null
    /**
     * Non-null accessor valid only between onCreateView and onDestroyView; reading it outside that
     * window throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the fragment rather than the view, so the loaded feed survives view recreation.
     */
    internal val viewModel: FeedViewModel by viewModels {
        FeedViewModel.factory(AuthGraph.exploreRepository)
    }

    private lateinit var adapter: FeedAdapter

    /** Opens a post; the post as the detail screen last showed it (a like made there) is applied on return. */
    private val postDetail = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val json = result.data?.getStringExtra(PostDetailActivity.EXTRA_POST) ?: return@registerForActivityResult
        // Decodes the post passed back as JSON so the view model can merge its current like state
        // into the list.
        val post = ApiClient.defaultJson.decodeFromString(FeedItem.serializer(), json)
        viewModel.onEvent(FeedEvent.ApplyDetailUpdate(post))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPostsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built with the view lifecycle scope, so any work the adapter launches is cancelled when
        // the view is destroyed.
        adapter = FeedAdapter(
            viewLifecycleOwner.lifecycleScope,
            AuthGraph.catalogImageLoader,
            ::openPost,
            ::openProfile,
            { item -> viewModel.onEvent(FeedEvent.ToggleLike(item.id)) },
        )

        binding.feedList.layoutManager = LinearLayoutManager(requireContext())
        binding.feedList.adapter = adapter
        binding.feedList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward and horizontal scrolls never trigger paging.
                if (dy <= 0) return // only react to downward scrolling
                val layout = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val visible = layout.childCount
                val total = layout.itemCount
                // Example: firstVisible 10, 6 rows visible, 20 items gives 16 >= 20 - 4, so
                // LoadMore is sent; it is sent again on every further downward scroll event while
                // that stays true.
                val firstVisible = layout.findFirstVisibleItemPosition()
                // When within LOAD_MORE_THRESHOLD rows of the end, ask for the next page.
                if (visible + firstVisible >= total - LOAD_MORE_THRESHOLD && total > 0) {
                    viewModel.onEvent(FeedEvent.LoadMore)
                }
            }
        })

        binding.swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.priv_accent),
        )
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.priv_surface),
        )
        binding.swipeRefresh.setOnRefreshListener { viewModel.onEvent(FeedEvent.Refresh) }

        binding.retryButton.setOnClickListener { viewModel.onEvent(FeedEvent.Refresh) }

        viewLifecycleOwner.lifecycleScope.launch {
            // Stops collecting when the view drops below STARTED and restarts on return, so render
            // never runs on a stopped view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::render)
            }
        }
    }

    private fun render(state: FeedState) {
        adapter.submitList(state.items)

        // The full-screen spinner is used only for a first load; once items exist, the swipe
        // indicator shows loading instead.
        binding.loading.isVisible = state.isLoading && state.items.isEmpty()
        binding.swipeRefresh.isRefreshing = state.isLoading && state.items.isNotEmpty()
        // Errors are only shown when there is nothing to display; with items present, an error
        // leaves the list on screen.
        binding.errorState.isVisible = state.errorTag != null && state.items.isEmpty()
        if (state.errorTag != null && state.items.isEmpty()) {
            // Unknown tags fall back to the generic message, e.g. "server" maps to
            // posts_error_server, anything else to posts_error_generic.
            binding.errorMessage.setText(
                when (state.errorTag) {
                    "network" -> R.string.posts_error_network
                    "server" -> R.string.posts_error_server
                    else -> R.string.posts_error_generic
                },
            )
        }
        // Empty state only once loading has settled and there are genuinely no items.
        binding.emptyState.isVisible = !state.isLoading && state.items.isEmpty() && state.errorTag == null
        binding.feedList.isVisible = state.items.isNotEmpty()
    }

    private fun openPost(item: FeedItem) {
        val intent = Intent(requireContext(), PostDetailActivity::class.java)
        // Only the id is passed; the result comes back through postDetail.
        intent.putExtra("post_id", item.id)
        postDetail.launch(intent)
    }

    private fun openProfile(item: FeedItem) {
        val intent = Intent(requireContext(), ProfileActivity::class.java)
        intent.putExtra("slug", item.model.slug)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy while the fragment itself may live on.
        _binding = null
    }

    companion object {
        /** Fetch the next page once the visible window is this many rows from the end. */
        private const val LOAD_MORE_THRESHOLD = 4
    }
}
