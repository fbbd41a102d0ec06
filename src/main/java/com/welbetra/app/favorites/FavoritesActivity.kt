/*
 * Screen that lists followed models and lets the user open or unfollow each one. onCreate binds
 * the layout, obtains a FavoritesViewModel built from the shared favorites repository, and wires
 * an adapter whose click and unfollow callbacks lead to openProfile and viewModel.unfollow. Two
 * collectors, active only while the activity is started, feed state snapshots into render and
 * one-off effects into handleEffect. render derives every visibility flag from a single state, so
 * the spinner, skeleton, empty view and error text follow each state the view model emits.
 */
package com.welbetra.app.favorites

import android.content.Intent
import android.os.Bundle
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
import com.welbetra.app.catalog.ProfileActivity
import com.welbetra.app.databinding.ActivityFavoritesBinding
import com.welbetra.app.net.FollowedModel
import kotlinx.coroutines.launch

/**
 * Liste des modèles suivis. La liste vit uniquement dans le ViewModel (mémoire) ; seul le slug du
 * modèle est transmis à l'écran de profil.
 */
class FavoritesActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFavoritesBinding
    private lateinit var viewModel: FavoritesViewModel
    private lateinit var adapter: FavoritesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFavoritesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ViewModelProvider scoped to this activity hands back the same instance after a
        // configuration change, so the in-memory list is not refetched on rotation.
        viewModel = ViewModelProvider(
            this,
            FavoritesViewModel.Factory(AuthGraph.favoritesRepository),
        )[FavoritesViewModel::class.java]

        adapter = FavoritesAdapter(
            scope = lifecycleScope,
            imageLoader = AuthGraph.catalogImageLoader,
            onClick = ::openProfile,
            onUnfollow = { model -> viewModel.unfollow(model.id) },
        )
        binding.favoritesList.layoutManager = LinearLayoutManager(this)
        binding.favoritesList.adapter = adapter
        // Animations d'items désactivées.
        binding.favoritesList.itemAnimator = null

        binding.favoritesBack.setOnClickListener { finish() }
        binding.favoritesRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.priv_accent))
        binding.favoritesRefresh.setOnRefreshListener { viewModel.load() }

        // repeatOnLifecycle cancels both collectors when the activity stops and relaunches them on
        // start. Because collect suspends, each flow needs its own child coroutine.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { render(it) } }
                launch { viewModel.effects.collect { handleEffect(it) } }
            }
        }
    }

    private fun render(state: FavoritesState) {
        // The pull-to-refresh spinner appears only when rows already exist. For example, loading
        // with zero rows shows the skeleton instead.
        binding.favoritesRefresh.isRefreshing = state.isLoading && state.rows.isNotEmpty()
        // Skeleton uniquement lors du premier chargement (afficher la liste existante sur un refresh).
        binding.favoritesLoading.isVisible = state.isLoading && state.rows.isEmpty() && state.loadErrorTag == null

        adapter.submitList(state.rows)
        // Requiring no error here means the empty message and the error text never show together.
        binding.favoritesEmptyView.isVisible =
            !state.isLoading && state.rows.isEmpty() && state.loadErrorTag == null

        // 0 stands for "no message". Tags not listed here fall back to the generic text.
        val errRes = when (state.loadErrorTag) {
            null -> 0
            FavoritesErrorTag.Network -> R.string.favorites_error_network
            FavoritesErrorTag.SessionExpired -> R.string.account_session_expired
            else -> R.string.favorites_error_generic
        }
        if (errRes != 0) {
            binding.favoritesErrorView.text = getString(errRes)
            binding.favoritesErrorView.isVisible = true
        } else {
            binding.favoritesErrorView.isVisible = false
        }
    }

    private fun handleEffect(effect: FavoritesEffect) {
        when (effect) {
            is FavoritesEffect.UnfollowError -> {
                // Tags other than Network and ModelNotFound get the generic unfollow message.
                val msg = when (effect.tag) {
                    FavoritesErrorTag.Network -> R.string.favorites_unfollow_error_network
                    FavoritesErrorTag.ModelNotFound -> R.string.favorites_unfollow_error_not_found
                    else -> R.string.favorites_unfollow_error_generic
                }
                Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    private fun openProfile(model: FollowedModel) {
        startActivity(Intent(this, ProfileActivity::class.java).apply {
            putExtra("slug", model.slug)
        })
    }
}
