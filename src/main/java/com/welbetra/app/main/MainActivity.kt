package com.welbetra.app.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.welbetra.app.R
import com.welbetra.app.databinding.ActivityMainBinding
import com.welbetra.app.databinding.FragmentPlaceholderBinding

/** The signed-in home: a bottom bar of five tabs, each shown in [ActivityMainBinding.mainContent]. */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.bottomNav.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        if (savedInstanceState == null) binding.bottomNav.selectedItemId = R.id.nav_discover
    }

    private fun showTab(itemId: Int) {
        val tag = itemId.toString()
        if (supportFragmentManager.findFragmentByTag(tag)?.isVisible == true) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContent, fragmentFor(itemId), tag)
            .commit()
    }

    private fun fragmentFor(itemId: Int): Fragment = PlaceholderFragment().apply {
        arguments = Bundle().apply {
            putInt(
                PlaceholderFragment.ARG_TITLE,
                when (itemId) {
                    R.id.nav_live -> R.string.coming_soon_live
                    R.id.nav_messages -> R.string.coming_soon_messages
                    R.id.nav_profile -> R.string.coming_soon_profile
                    R.id.nav_posts -> R.string.nav_posts
                    else -> R.string.coming_soon_discover
                },
            )
        }
    }

    /** A tab whose screen is not in the build yet. */
    class PlaceholderFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val binding = FragmentPlaceholderBinding.inflate(inflater, container, false)
            binding.placeholderTitle.setText(requireArguments().getInt(ARG_TITLE))
            binding.placeholderSubtitle.setText(R.string.coming_soon_subtitle)
            return binding.root
        }

        companion object {
            const val ARG_TITLE = "title"
        }
    }
}
