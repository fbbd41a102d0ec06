/*
 * Lists the possible results of sending a gift: success with the server response, too little
 * balance, an inactive call, gift not found, or failure.
 */
package com.welbetra.app.calls

import com.welbetra.app.net.SendGiftResponse

internal sealed interface GiftEffect {
    data class Sent(val giftId: String, val resp: SendGiftResponse) : GiftEffect
    data class InsufficientBalance(val balance: Int) : GiftEffect
    data class NotActive(val status: String?) : GiftEffect
    data object GiftNotFound : GiftEffect
    data object SendFailed : GiftEffect
}
