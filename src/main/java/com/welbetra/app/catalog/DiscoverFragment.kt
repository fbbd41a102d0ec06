package com.welbetra.app.catalog

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welbetra.app.R
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.countries.Countries
import com.welbetra.app.databinding.FragmentDiscoverBinding
import com.welbetra.app.net.PublicModel
import kotlinx.coroutines.launch

/*
 * The discover screen: the catalogue of public models as a grid with a country
 * filter, online/favourites toggles, pull-to-refresh, paginated infinite scroll, and
 * loading/empty/error states — all driven by [DiscoverViewModel].
 */
class DiscoverFragment : Fragment() {
    private var _binding: FragmentDiscoverBinding? = null
    /**
     * Throws IllegalStateException if touched after onDestroyView and before the next
     * onCreateView, since the fragment outlives its view.
     */
    private val binding get() = checkNotNull(_binding)

    // View model built from the shared catalogue and favourites repositories.
    internal val viewModel: DiscoverViewModel by viewModels {
        DiscoverViewModel.factory(
            AuthGraph.catalogRepository,
            AuthGraph.favoritesRepository,
        )
    }

    private lateinit var adapter: DiscoverAdapter

    /** Favourite-id set the card stars were last rebound for, used to detect changes that need them rebound. */
    private var lastFavoriteIds: Set<String> = emptySet()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentDiscoverBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = DiscoverAdapter(
            viewLifecycleOwner.lifecycleScope,
            AuthGraph.catalogImageLoader,
            ::openProfile,
            { model -> viewModel.onFollowTapped(model.id) },
            { model -> model.id in viewModel.state.value.followedModelIds },
        )
        binding.grid.layoutManager = GridLayoutManager(requireContext(), GRID_SPAN)
        binding.grid.adapter = adapter
        // The grid's own size doesn't depend on its contents.
        binding.grid.setHasFixedSize(true)
        // No item animations.
        binding.grid.itemAnimator = null

        // Infinite scroll: only fetch more when the user has reached near the end.
        // The 6-item threshold is ~3 rows of a 2-span grid. `StaggeredGridLayoutManager`
        // is not used here, so plain firstVisible+childCount math is valid.
        binding.grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Skips upward scrolls and the dy == 0 callbacks RecyclerView sends after layout
                // changes.
                if (dy <= 0) return
                val lm = recyclerView.layoutManager as? GridLayoutManager ?: return
                val visible = lm.childCount
                val total = lm.itemCount
                val first = lm.findFirstVisibleItemPosition()
                // The total > 0 guard matters because on an empty list 0 + 0 >= 0 - 6 would fire.
                // With 40 items, first visible 30 and 6 on screen, 36 >= 34 triggers. This fires
                // on every downward scroll event inside the window, so LoadMore can arrive
                // repeatedly.
                if (visible + first >= total - LOAD_MORE_THRESHOLD && total > 0) {
                    viewModel.onEvent(DiscoverEvent.LoadMore)
                }
            }
        })

        // Theme the SwipeRefreshLayout spinner with the app colours.
        binding.swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.priv_accent),
        )
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.priv_surface),
        )
        binding.swipeRefresh.setOnRefreshListener { viewModel.onEvent(DiscoverEvent.Refresh) }

        binding.countryFilter.setOnClickListener { showCountryPicker() }
        // Filter toggles: tapping flips the current value and forwards the new
        // selection to the ViewModel. The two chips are independent (can both be on at once).
        binding.onlineToggle.setOnClickListener {
            // Flips the value the ViewModel currently holds, not what the chip shows, so taps
            // arriving before a re-render still toggle from the real state.
            val current = viewModel.state.value.onlineOnly
            viewModel.onEvent(DiscoverEvent.SetOnlineOnly(!current))
        }
        binding.favoritesToggle.setOnClickListener {
            val current = viewModel.state.value.favoritesOnly
            viewModel.onEvent(DiscoverEvent.SetFavoritesOnly(!current))
        }
        binding.retryButton.setOnClickListener { viewModel.onEvent(DiscoverEvent.Refresh) }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Collection stops below STARTED and resumes on return. The StateFlow then
                // re-emits its current value, so render must tolerate running again with the same
                // state.
                viewModel.state.collect { state -> render(state) }
            }
        }
    }

    private fun render(state: DiscoverState) {
        val displayed = state.displayedItems

        // Favorite-star refresh: when the followed set changed, payload-bind the rows once
        // the new list is committed so the star reflects the new state without a full rebind.
        // The stars are rebound in the commit callback so the payload lands on the rows of the new
        // list. The range uses the size of the list just submitted. The sets are compared there,
        // since a later submit drops the callback of an earlier one still diffing.
        adapter.submitList(displayed) {
            if (state.followedModelIds != lastFavoriteIds) {
                lastFavoriteIds = state.followedModelIds
                adapter.notifyItemRangeChanged(0, displayed.size, FAVORITE_PAYLOAD)
            }
        }

        // Follow failure → short toast keyed by the error tag; the grid state is untouched.
        state.followErrorTag?.let { tag ->
            val messageRes = when (tag) {
                "rate_limited" -> R.string.profile_favorite_error_rate_limited
                "not_found" -> R.string.profile_favorite_error_not_found
                "network" -> R.string.profile_favorite_error_network
                else -> R.string.profile_favorite_error_generic
            }
            Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show()
            // Clear so the Toast doesn't re-fire on a later collect tick.
            viewModel.consumeFollowError()
        }

        // Swipe-refresh spinner only above already-loaded content; a blocking initial load
        // shows the progress bar instead.
        val showSkeleton = state.isLoading && state.items.isEmpty()
        binding.loading.visibility = if (showSkeleton) View.VISIBLE else View.GONE
        binding.swipeRefresh.isRefreshing = state.isLoading && state.items.isNotEmpty()

        // The error screen only replaces an empty catalogue. With items already loaded, the error
        // leaves the grid visible.
        val showError = state.errorTag != null && state.items.isEmpty()
        binding.errorState.visibility = if (showError) View.VISIBLE else View.GONE
        if (showError) {
            val messageRes = if (state.errorTag == "network") {
                R.string.discover_error_network
            } else {
                R.string.discover_error_generic
            }
            binding.errorMessage.setText(messageRes)
        }

        // Uses the filtered list, so filters that match nothing show the empty state even when
        // items are loaded. It is suppressed while loading or when an error is set.
        val showEmpty = !state.isLoading && displayed.isEmpty() && state.errorTag == null
        binding.emptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        binding.grid.visibility = if (displayed.isNotEmpty()) View.VISIBLE else View.GONE

        val countryLabel = state.country?.let {
            getString(R.string.discover_country_label, Countries.nameFor(it))
        } ?: getString(R.string.discover_country_all)
        binding.countryFilter.text = countryLabel
        applyChipState(binding.countryFilter, active = state.country != null)
        applyChipState(binding.onlineToggle, active = state.onlineOnly)
        applyChipState(binding.favoritesToggle, active = state.favoritesOnly)
    }

    /**
     * Visually pressed/unpressed state for a filter chip: text, stroke and background tint.
     */
    private fun applyChipState(button: MaterialButton, active: Boolean) {
        val ctx = requireContext()
        if (active) {
            button.setTextColor(ContextCompat.getColor(ctx, R.color.priv_accent))
            button.strokeColor = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.priv_accent))
            button.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(ctx, R.color.priv_accent_soft),
            )
        } else {
            button.setTextColor(ContextCompat.getColor(ctx, R.color.priv_text))
            button.strokeColor = ColorStateList.valueOf(
                ContextCompat.getColor(ctx, R.color.priv_border_strong),
            )
            button.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(ctx, android.R.color.transparent),
            )
        }
    }

    private fun showCountryPicker() {
        // The first row is the any-country option; the remaining rows are the
        // alphabetical country list.
        val options = buildList {
            add(getString(R.string.discover_country_any))
            Countries.ALPHA.forEach { add(it.name) }
        }.toTypedArray()
        val current = viewModel.state.value.country
        // Dialog rows are shifted by one for the leading any-country row. A code at ALPHA index 4
        // is row 5. A code not in ALPHA falls back to row 0.
        val checked = current
            ?.let { code -> Countries.ALPHA.indexOfFirst { it.code == code } }
            ?.let { if (it < 0) 0 else it + 1 }
            ?: 0

        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.discover_country_dialog_title)
            .setSingleChoiceItems(options, checked) { dialog, which ->
                val code = if (which == 0) null else Countries.ALPHA[which - 1].code
                viewModel.onEvent(DiscoverEvent.SetCountry(code))
                dialog.dismiss()
            }
            .show()
    }

    private fun openProfile(model: PublicModel) {
        val intent = Intent(requireContext(), ProfileActivity::class.java)
        // The "slug" key has to match the key ProfileActivity reads from its intent.
        intent.putExtra("slug", model.slug)
        startActivity(intent)
    }

    // Refresh quietly on every return to the foreground.
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after the view is created.
        viewModel.silentRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view hierarchy so the fragment does not keep it alive while on the back stack.
        _binding = null
    }

    companion object {
        /** Below this many items remaining, fires the next page. */
        private const val LOAD_MORE_THRESHOLD = 6

        // Two cards per row.
        private const val GRID_SPAN = 2

        /** Partial-bind tag for the card star-refresh `notifyItemRangeChanged`. */
        private const val FAVORITE_PAYLOAD = "favorite-changed"
    }
}
