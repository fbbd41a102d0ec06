package com.welbetra.app.calls

import com.welbetra.app.net.InitiateResponse

/** Outcomes of the pre-call flow. */
internal sealed interface PreCallEffect {
    /**
     * The only outcome, so a `when` over it needs just this branch.
     */
    data class Initiated(val response: InitiateResponse) : PreCallEffect
}
