package com.welbetra.app.catalog

/** One-shot commands from the profile ViewModel to the UI. */
sealed interface ProfileEffect {
    /** A report was accepted. */
    data object ReportSubmitted : ProfileEffect
}
