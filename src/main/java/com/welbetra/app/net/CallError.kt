/*
 * Defines a closed set of exception types for call failures, each passing a fixed lowercase code
 * as its Exception message. Some variants also carry the values behind the failure. Because the
 * class is sealed, a `when` over a CallError can cover every case without an else branch.
 */
package com.welbetra.app.net

/**
 * Typed errors for call operations, so callers can branch on the exact failure
 * instead of a generic catch-all.
 */
sealed class CallError(message: String) : Exception(message) {
    data object Forbidden : CallError("forbidden")
    data object CountryBlocked : CallError("country_blocked")
    data object UserAlreadyInCall : CallError("user_already_in_call")
    data object ModelAlreadyInCall : CallError("model_already_in_call")
    data object ModelNotFound : CallError("model_not_found")
    data object ModelUnavailable : CallError("model_unavailable")
    data object CallNotFound : CallError("call_not_found")
    /**
     * The status is nullable, and a null status renders as "status=null" in the message.
     */
    data class CallNotActive(val status: String?) : CallError("call_not_active status=$status")
    /**
     * The message embeds both numbers, so a balance of 5 with 20 required gives
     * "insufficient_balance balance=5 required=20".
     */
    data class InsufficientBalance(val balance: Int, val required: Int) :
        CallError("insufficient_balance balance=$balance required=$required")
    data object GiftNotFound : CallError("gift_not_found")
    data class GiftInsufficientBalance(val balance: Int) :
        CallError("gift_insufficient_balance balance=$balance")
    data object Blocked : CallError("blocked")
    data object LiveKitNotConfigured : CallError("livekit_not_configured")
}
