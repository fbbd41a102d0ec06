// Stand-in replacement of the app's backend for runs and tests: request reading and response helpers.
package com.welbetra.stubs.backend

import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** One incoming request, read once. Path segments are percent-decoded, empty ones dropped. */
internal class Req(raw: RecordedRequest) {
    val method: String = raw.method ?: "GET"
    val url: HttpUrl = raw.requestUrl!!
    val segments: List<String> = url.pathSegments.filter { it.isNotEmpty() }
    val bodyBytes: ByteArray = raw.body.clone().readByteArray()
    private val headers = raw.headers

    /** The body as a JSON object, or null when it is empty, not JSON, or not an object. */
    val json: JsonObject? by lazy {
        runCatching { Json.parseToJsonElement(bodyBytes.decodeToString()) as? JsonObject }.getOrNull()
    }

    fun header(name: String): String? = headers[name]

    fun query(name: String): String? = url.queryParameter(name)

    /** The Bearer token, or null when there is no usable Authorization header. */
    val bearer: String? = header("Authorization")
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    /** True when the method matches and the path has the same segments; "*" matches any one segment. */
    fun matches(method: String, vararg pattern: String): Boolean =
        this.method == method && pathIs(*pattern)

    fun pathIs(vararg pattern: String): Boolean =
        segments.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == segments[it] }

    fun seg(i: Int): String = segments[i]
}

/** Thrown by a handler to answer with [response] right away. */
internal class Reply(val response: MockResponse) : RuntimeException(null, null, false, false)

internal fun jsonResponse(code: Int, body: JsonElement): MockResponse =
    MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(body.toString())

internal fun ok(body: JsonObject): MockResponse = jsonResponse(200, body)

internal fun ok(build: JsonObjectBuilder.() -> Unit): MockResponse = jsonResponse(200, buildJsonObject(build))

internal fun errorResponse(code: Int, tag: String, extra: JsonObjectBuilder.() -> Unit = {}): MockResponse =
    jsonResponse(code, buildJsonObject {
        put("error", tag)
        extra()
    })

/** Stops the handler and answers `{"error":tag, ...extra}` with [code]. */
internal fun fail(code: Int, tag: String, extra: JsonObjectBuilder.() -> Unit = {}): Nothing =
    throw Reply(errorResponse(code, tag, extra))

internal fun bytesResponse(bytes: ByteArray, contentType: String): MockResponse =
    MockResponse()
        .setResponseCode(200)
        .setHeader("Content-Type", contentType)
        .setBody(Buffer().write(bytes))

/** Puts the value only when it isn't null, so the app's non-null defaults are never fed a JSON null. */
internal fun JsonObjectBuilder.putOpt(key: String, value: String?) {
    if (value != null) put(key, value)
}

internal fun JsonObjectBuilder.putOpt(key: String, value: Int?) {
    if (value != null) put(key, value)
}

internal fun JsonObjectBuilder.putOpt(key: String, value: Double?) {
    if (value != null) put(key, value)
}

internal fun nowIso(): String = Instant.now().toString()

internal fun isoOf(millis: Long): String = Instant.ofEpochMilli(millis).toString()

internal fun nowSeconds(): Long = Instant.now().epochSecond

/** Required string field of a JSON body, or 400 invalid_body. */
internal fun JsonObject?.requireString(key: String, tag: String = "invalid_body"): String =
    this?.str(key)?.takeIf { it.isNotBlank() } ?: fail(400, tag)

/** The regional-indicator flag of a two-letter country code, e.g. "FR" → 🇫🇷. */
internal fun flagOf(countryCode: String?): String? {
    val code = countryCode?.uppercase()?.takeIf { it.length == 2 && it.all { c -> c in 'A'..'Z' } } ?: return null
    return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}
