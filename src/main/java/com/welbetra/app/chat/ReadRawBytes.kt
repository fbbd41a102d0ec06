/*
 * Reads a Uri's whole content into memory; null when no stream opens.
 */
package com.welbetra.app.chat

import android.net.Uri

internal fun ConversationActivity.readRawBytes(uri: Uri): ByteArray? =
    contentResolver.openInputStream(uri)?.use { it.readBytes() }
