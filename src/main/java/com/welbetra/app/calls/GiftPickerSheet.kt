/*
 * Shows the gift catalog as a three-column grid inside a bottom sheet and passes the chosen gift
 * id to a callback. newInstance sets the first state, refreshCatalog can replace it later, and
 * renderState draws it by choosing between the grid, a loading view and an empty message. The view
 * binding exists only between onCreateView and onDestroyView, so renderState runs only while a
 * view exists.
 */
package com.welbetra.app.calls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.welbetra.app.databinding.SheetGiftPickerBinding
import com.welbetra.app.net.GiftCatalogItem

/**
 * BottomSheetDialogFragment hosting the gift catalog grid.
 * Selecting a gift fires [onPick] and dismisses the sheet.
 */
internal class GiftPickerSheet : BottomSheetDialogFragment() {

    private var _binding: SheetGiftPickerBinding? = null
    private val binding get() = _binding!!

    private var gifts: List<GiftCatalogItem> = emptyList()
    private var inFlightGiftId: String? = null
    private var onPick: ((String) -> Unit)? = null
    private var loading: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = SheetGiftPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.giftPickerGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        renderState()
    }

    /** Update the visible catalog without recreating the dialog. */
    fun refreshCatalog(gifts: List<GiftCatalogItem>, inFlightGiftId: String?, loading: Boolean) {
        this.gifts = gifts
        this.inFlightGiftId = inFlightGiftId
        this.loading = loading
        // With no view yet, only the fields change, and onViewCreated renders them once the view
        // exists. After the view is destroyed, the new values appear only if a view is created
        // again.
        if (_binding != null) {
            renderState()
        }
    }

    private fun renderState() {
        val hasGifts = gifts.isNotEmpty()
        // The loading view shows only while the list is empty and loading is true. An empty list
        // with loading false shows the empty message instead.
        binding.giftPickerGrid.isVisible = hasGifts
        binding.giftPickerLoading.isVisible = !hasGifts && loading
        binding.giftPickerEmpty.isVisible = !hasGifts && !loading
        if (hasGifts) {
            // Each render builds a new adapter, so the cards pick up changes to inFlightGiftId.
            binding.giftPickerGrid.adapter = GiftCardAdapter(
                items = gifts,
                inFlightGiftId = inFlightGiftId,
            ) { giftId ->
                onPick?.invoke(giftId)
                // The pick callback runs first, and then the sheet dismisses itself.
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        // This drops the destroyed view hierarchy. binding must not be read again until
        // onCreateView runs.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "GiftPickerSheet"

        fun newInstance(
            gifts: List<GiftCatalogItem>,
            inFlightGiftId: String?,
            loading: Boolean = false,
            onPick: (String) -> Unit,
        ): GiftPickerSheet {
            // These values go into plain fields, not fragment arguments, so a fragment that the
            // system recreates starts with the defaults and no callback.
            return GiftPickerSheet().apply {
                this.gifts = gifts
                this.inFlightGiftId = inFlightGiftId
                this.loading = loading
                this.onPick = onPick
            }
        }
    }
}
