/*
 * Closed set of chat failures that can be thrown as exceptions, so a when over ChatError can be
 * exhaustive; cases without data are singletons.
 */
package com.welbetra.app.net

sealed class ChatError(message: String) : Exception(message) {
  data object Blocked : ChatError("blocked")
  data object ModelNotFound : ChatError("model_not_found")
  data object InvalidBody : ChatError("invalid_body")
  data object ConversationNotFound : ChatError("conversation_not_found")
  data object SignedUrlFailed : ChatError("signed_url_failed")
  /**
   * A balance of 5 gives the message "insufficient_balance balance=5".
   */
  data class InsufficientBalance(val balance: Int) : ChatError("insufficient_balance balance=$balance")
  data class BlockedContent(val categories: List<String>) : ChatError("blocked_content categories=$categories")
  data object CountryBlocked : ChatError("country_blocked")
}
