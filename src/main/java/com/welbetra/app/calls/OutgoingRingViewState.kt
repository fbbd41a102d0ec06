package com.welbetra.app.calls

/** Pure view-state for the outgoing-call ringing UI. */
internal data class OutgoingRingViewState(
    val displayName: String,
    val photoUrl: String?,
    val initialLetter: String,
    val showPhoto: Boolean,
    val showInitial: Boolean,
) {
    companion object {
        /**
         * Builds the ringing screen state from a name and a photo URL, and shows either the photo
         * or the initial letter, never both.
         */
        fun from(displayName: String, photoUrl: String?): OutgoingRingViewState {
            val name = displayName.trim()
            // A null URL, or one that is blank after trimming, becomes null. For example, " "
            // gives null, so showInitial becomes true.
            val url = photoUrl?.trim()?.takeIf { it.isNotEmpty() }
            // A name that is empty after trimming gives an empty letter, while "ada" gives "A".
            val letter = name.firstOrNull()?.uppercaseChar()?.toString().orEmpty()
            return OutgoingRingViewState(
                displayName = name,
                photoUrl = url,
                initialLetter = letter,
                showPhoto = url != null,
                showInitial = url == null,
            )
        }
    }
}
