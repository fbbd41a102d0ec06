/*
 * Tips a stream through the repository, forwarding the stream id, gift id and client token as
 * given.
 */
package com.welbetra.app.streams

import com.welbetra.app.net.SendStreamTipResponse

suspend fun sendTip(
    repository: StreamRepository,
    streamId: String,
    giftId: String,
    clientToken: String,
): SendStreamTipResponse = repository.sendTip(streamId, giftId, clientToken)
