package com.welbetra.app.net

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Extra fields are ignored rather than failing decode, and lenient mode accepts loosely quoted
 * JSON.
 */
private val giftJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Parse raw UTF-8 bytes into a [CallGiftEvent].
 */
fun parseCallGiftEvent(bytes: ByteArray): CallGiftEvent? =
    parseCallGiftEvent(String(bytes, Charsets.UTF_8))

/**
 * String-based variant of [parseCallGiftEvent]. Returns null unless the text is a
 * JSON object whose `type` is `call_gift`; malformed input also yields null.
 */
fun parseCallGiftEvent(json: String): CallGiftEvent? = runCatching {
    val obj = giftJson.parseToJsonElement(json) as? JsonObject ?: return null
    val type = (obj["type"] as? JsonPrimitive)?.contentOrNull
    // Checking type first stops other event kinds from being decoded as gifts.
    if (type != "call_gift") return null
    giftJson.decodeFromJsonElement(CallGiftEvent.serializer(), obj)
}.getOrNull()
