/*
 * Decodes live-stream event payloads, given as bytes or text, into chat, tip and goal objects
 * using one shared Json instance. Each byte overload decodes the bytes as UTF-8 and passes the
 * text to its String overload. That overload parses a JSON tree, checks the "type" field, then
 * deserializes, and turns any parse or decode exception into null.
 */
package com.welbetra.app.net

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * ignoreUnknownKeys keeps decoding working when payloads carry extra fields, and isLenient accepts
 * non-strict JSON.
 */
private val streamJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Parses a stream payload into a [StreamChatEvent]. Returns null for any
 * non-`stream_chat` JSON or malformed payload instead of throwing.
 */
fun parseStreamChatEvent(bytes: ByteArray): StreamChatEvent? = parseStreamChatEvent(bytes.decodeToString())

fun parseStreamChatEvent(json: String): StreamChatEvent? = runCatching {
    val el = streamJson.parseToJsonElement(json)
    // runCatching is inline, so this return exits the whole function, and a top-level array or
    // primitive gives null.
    val obj = el as? JsonObject ?: return null
    // A missing, null or non-primitive "type" gives null here.
    val type = (obj["type"] as? JsonPrimitive)?.contentOrNull
    if (type != "stream_chat") return null
    streamJson.decodeFromJsonElement(StreamChatEvent.serializer(), obj)
}.getOrNull()

fun parseStreamTipEvent(bytes: ByteArray): StreamTipEvent? = parseStreamTipEvent(bytes.decodeToString())

fun parseStreamTipEvent(json: String): StreamTipEvent? = runCatching {
    val el = streamJson.parseToJsonElement(json)
    val obj = el as? JsonObject ?: return null
    val type = (obj["type"] as? JsonPrimitive)?.contentOrNull
    if (type != "stream_tip") return null
    streamJson.decodeFromJsonElement(StreamTipEvent.serializer(), obj)
}.getOrNull()

fun parseStreamGoalEvent(bytes: ByteArray): StreamGoalEvent? = parseStreamGoalEvent(bytes.decodeToString())

fun parseStreamGoalEvent(json: String): StreamGoalEvent? = runCatching {
    val el = streamJson.parseToJsonElement(json)
    val obj = el as? JsonObject ?: return null
    val type = (obj["type"] as? JsonPrimitive)?.contentOrNull
    // StreamGoalEvent defaults its type, but a payload with no "type" is still rejected here.
    if (type != StreamGoalEvent.TYPE_STREAM_GOAL) return null
    streamJson.decodeFromJsonElement(StreamGoalEvent.serializer(), obj)
}.getOrNull()
