/*
 * Shows one image full screen from a URL passed in the launching intent, and closes when that URL
 * is blank or when the user taps the scrim or the close button. buildIntent stores the URL under
 * EXTRA_URL and onCreate reads it back. onCreate then hides the image, shows progress and loads
 * the bitmap in a lifecycle-bound coroutine. onDestroy cancels that load job.
 */
package com.welbetra.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.welbetra.app.auth.AuthGraph
import com.welbetra.app.databinding.ActivityPhotoViewerBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PhotoViewerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPhotoViewerBinding
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string, so a missing URL and a blank URL both end the
        // activity before any listener or load is set up.
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        if (url.isBlank()) {
            finish()
            return
        }

        binding.photoViewerScrim.setOnClickListener { finish() }
        binding.photoViewerClose.setOnClickListener { finish() }
        binding.photoViewerImage.tag = url
        binding.photoViewerImage.visibility = View.INVISIBLE
        binding.photoViewerProgress.isVisible = true
        // The progress indicator is hidden after the load whether or not a bitmap arrived, so a
        // null result leaves only the empty, invisible image behind.
        loadJob = lifecycleScope.launch {
            val bitmap = AuthGraph.catalogImageLoader.load(url)
            // Only show the bitmap if the image view is still tagged with this URL
            if (bitmap != null && binding.photoViewerImage.tag == url) {
                binding.photoViewerImage.setImageBitmap(bitmap)
                binding.photoViewerImage.isVisible = true
            }
            binding.photoViewerProgress.isVisible = false
        }
    }

    override fun onDestroy() {
        loadJob?.cancel()
        loadJob = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "extra_url"

        fun buildIntent(context: Context, url: String): Intent =
            Intent(context, PhotoViewerActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
