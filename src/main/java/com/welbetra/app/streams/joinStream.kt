/*
 * Joins a stream by handing its id to the repository's joinStream.
 */
package com.welbetra.app.streams

import com.welbetra.app.net.StreamJoinResponse

suspend fun joinStream(repository: StreamRepository, streamId: String): StreamJoinResponse =
    repository.joinStream(streamId)
