package com.welbetra.app.calls

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Outcome of routing one inbound in-call DATA frame.
 */
sealed interface CallDataRoute {
    /** Render an in-call chat line. */
    data class ChatMessage(val body: String) : CallDataRoute

    /** A gift arrival — animate locally; the gift id is the render source. */
    data class GiftEvent(val giftId: String, val coinCost: Int) : CallDataRoute

    /** Not a frame we render (e.g. unknown type, malformed) — drop. */
    data object Ignore : CallDataRoute
}

/**
 * Lenient parsing also accepts loosely quoted frames. Any parse failure is still caught below, so
 * an odd frame is dropped rather than thrown.
 */
private val routeJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * The gift-confirmation body shape that can arrive as a plain `call_chat` —
 * `"<Sender> · <N> coin(s)"`. Without a `kind` discriminator such a body is otherwise
 * indistinguishable from a typed chat line; [decideCallDataRoute] uses this to
 * re-identify it as a [CallDataRoute.GiftEvent]. Matched case-insensitively against
 * the trimmed body.
 */
private val GIFT_CONFIRMATION_BODY = Regex("^.+ · \\d+ coins?\$", RegexOption.IGNORE_CASE)

/**
 * Decide which in-call sub-channel a decrypted DATA frame belongs to.
 *
 *  - `{"type":"call_chat","body":"…"}` with a non-blank body → [CallDataRoute.ChatMessage].
 *    BUT a body flagged as a gift (`kind`) or in the gift-confirmation shape
 *    `"<Sender> · <N> coin(s)"` is re-identified as a [CallDataRoute.GiftEvent] using its
 *    `giftId`/`coinCost` fields; when `giftId` is missing or blank it is dropped as
 *    [CallDataRoute.Ignore]. A body that merely contains "·" but doesn't match the exact
 *    trailing `N coin(s)` shape stays chat.
 *  - `{"type":"call_gift","giftId":"…","coinCost":N}` with a non-blank giftId → [CallDataRoute.GiftEvent]. A missing or non-integer coinCost becomes 0.
 *  - anything else (unknown `type`, missing fields, malformed/empty frame) → [CallDataRoute.Ignore] (best-effort drop, no crash).
 *
 * Chat/gift content is never logged here.
 */
fun decideCallDataRoute(bytes: ByteArray): CallDataRoute = decideCallDataRoute(bytes.toString(Charsets.UTF_8))

fun decideCallDataRoute(jsonText: String): CallDataRoute {
    // Non-JSON or non-object DATA isn't one of our framed in-call types; drop it rather than crash.
    val obj = runCatching { routeJson.parseToJsonElement(jsonText) as? JsonObject }.getOrNull()
        ?: return CallDataRoute.Ignore
    // A missing, null or non-string `type` never matches a branch, so it falls through to Ignore.
    return when (obj.stringField("type")) {
        "call_chat" -> {
            // Trimming first means a whitespace-only body counts as empty and is ignored. The
            // trimmed text is what the regex checks and what chat shows.
            val body = obj.stringField("body")?.trim().orEmpty()
            when {
                body.isEmpty() -> CallDataRoute.Ignore
                // Re-identify a gift confirmation sent as chat as a gift event.
                looksLikeGiftConfirmation(obj, body) -> {
                    // A confirmation without a `giftId` is dropped, not shown as chat, because the
                    // id is the render source.
                    val giftId = obj.stringField("giftId").orEmpty()
                    // `intOrNull` reads the primitive's content, so a quoted "5" also parses. A
                    // fractional or out-of-Int-range value falls back to 0.
                    val coinCost = obj.intField("coinCost") ?: 0
                    if (giftId.isNotBlank()) CallDataRoute.GiftEvent(giftId, coinCost) else CallDataRoute.Ignore
                }
                else -> CallDataRoute.ChatMessage(body)
            }
        }
        "call_gift" -> {
            val giftId = obj.stringField("giftId").orEmpty()
            if (giftId.isBlank()) CallDataRoute.Ignore
            else CallDataRoute.GiftEvent(giftId = giftId, coinCost = obj.intField("coinCost") ?: 0)
        }
        else -> CallDataRoute.Ignore
    }
}

/**
 * True when a `call_chat` body is actually a gift confirmation rather than a typed
 * chat line: either the frame is flagged `kind:"gift_sent"`/`"gift"`, or the body has
 * the exact `"<Sender> · <N> coin(s)"` shape.
 */
private fun looksLikeGiftConfirmation(obj: JsonObject, trimmedBody: String): Boolean {
    val kind = obj.stringField("kind")
    // Exact, case-sensitive match; the flag wins even when the body lacks the confirmation shape.
    if (kind == "gift_sent" || kind == "gift") return true
    // Whole-string match: "X · 5 coins" is a gift, but "X · 5 coins!" stays chat.
    return GIFT_CONFIRMATION_BODY.matches(trimmedBody)
}

/**
 * An object, an array or JSON null all yield null here.
 */
private fun JsonObject.stringField(name: String): String? =
    (this[name] as? JsonPrimitive)?.contentOrNull

private fun JsonObject.intField(name: String): Int? =
    (this[name] as? JsonPrimitive)?.intOrNull
