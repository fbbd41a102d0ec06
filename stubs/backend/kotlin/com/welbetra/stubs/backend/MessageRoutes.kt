// Stand-in replacement of the app's backend for runs and tests: conversations and paid chat messages.
package com.welbetra.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.MockResponse

private const val MAX_MESSAGE_LENGTH = 2000

internal fun StubBackend.handleMessages(req: Req): MockResponse? = when {
    req.matches("GET", "messages", "conversations") -> listConversations(req)
    req.matches("GET", "messages", "conversations", "*", "messages") -> listMessages(req)
    req.matches("POST", "messages", "conversations", "*", "read") -> markRead(req)
    req.matches("POST", "messages") -> sendMessage(req)
    else -> null
}

private fun Message.preview(): String = when {
    body.isNotBlank() -> body.take(120)
    media != null -> "[${media.type}]"
    else -> ""
}

private fun StubBackend.conversationOrFail(customer: Customer, id: String): Conversation =
    state.conversations.firstOrNull { it.id == id && it.customerId == customer.id } ?: fail(404, "conversation_not_found")

private fun StubBackend.listConversations(req: Req): MockResponse {
    val customer = authenticate(req)
    val conversations = state.conversations
        .filter { it.customerId == customer.id && it.messages.isNotEmpty() }
        .sortedByDescending { c -> c.messages.maxOf { it.createdAt } }
    return ok {
        putJsonArray("conversations") {
            conversations.forEach { c ->
                val m = state.model(c.modelId)!!
                val last = c.messages.maxBy { it.createdAt }
                add(buildJsonObject {
                    put("conversationId", c.id)
                    put("modelId", m.id)
                    put("modelDisplayName", m.displayName)
                    put("modelSlug", m.slug)
                    put("lastMessageAt", last.createdAt)
                    put("lastMessagePreview", last.preview())
                    put("unreadCount", c.messages.count { it.senderRole == "model" && it.readAt == null })
                    put("modelPhotoUrl", m.photoUrl)
                    put("modelAppearsOnline", m.online)
                })
            }
        }
    }
}

private fun StubBackend.messageJson(msg: Message): JsonObject = buildJsonObject {
    put("id", msg.id)
    put("senderRole", msg.senderRole)
    put("body", msg.body)
    put("coinCost", msg.coinCost)
    put("createdAt", msg.createdAt)
    putOpt("readAt", msg.readAt)
    msg.media?.let { media ->
        putJsonObject("media") {
            put("type", media.type)
            put("url", objectUrlOf(media.storagePath))
        }
    }
}

private fun StubBackend.listMessages(req: Req): MockResponse {
    val customer = authenticate(req)
    val conv = conversationOrFail(customer, req.seg(2))
    return ok {
        putJsonArray("messages") { conv.messages.sortedBy { it.createdAt }.forEach { add(messageJson(it)) } }
    }
}

/** Marks the model's unread messages as read. */
private fun StubBackend.markRead(req: Req): MockResponse {
    val customer = authenticate(req)
    val conv = conversationOrFail(customer, req.seg(2))
    val now = nowIso()
    val unread = conv.messages.filter { it.senderRole == "model" && it.readAt == null }
    unread.forEach { it.readAt = now }
    return ok {
        put("ok", true)
        put("marked", unread.size)
    }
}

/** Categories of the seeded banned words found (as whole words) in [text]. */
internal fun StubBackend.blockedCategories(text: String): List<String> {
    val lower = text.lowercase()
    return state.bannedWords
        .filter { Regex("\\b${Regex.escape(it.word)}\\b").containsMatchIn(lower) }
        .map { it.category }
        .distinct()
}

/**
 * Charges the model's messagePrice; 402 insufficient_balance with the balance when short, 403 blocked or country_blocked,
 * 422 blocked_content; a repeated clientToken answers the first result with isReplay and no charge.
 */
private fun StubBackend.sendMessage(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val modelId = body.requireString("modelId")
    val clientToken = body.requireString("clientToken")
    val text = body.str("body") ?: fail(400, "invalid_body")
    val media = if ("media" in body) (body["media"] as? JsonObject)?.let { parseMedia(customer, it) } ?: fail(400, "invalid_body") else null
    if ((text.isBlank() && media == null) || text.length > MAX_MESSAGE_LENGTH) fail(400, "invalid_body")

    state.sentMessages[customer.id to clientToken]?.let { (conv, msg) ->
        return sendResponse(conv, msg, customer, isReplay = true)
    }
    val model = state.model(modelId) ?: fail(404, "model_not_found")
    if (state.blockBetween(customer.id, model.id) != null) fail(403, "blocked")
    if (customer.country?.let { (model.id to it.uppercase()) in state.countryBlocks } == true) fail(403, "country_blocked")
    val categories = blockedCategories(text)
    if (categories.isNotEmpty()) {
        fail(422, "blocked_content") { putJsonArray("categories") { categories.forEach { add(it) } } }
    }
    val cost = model.messagePrice
    if (customer.coinBalance < cost) fail(402, "insufficient_balance") { put("balance", customer.coinBalance) }
    customer.coinBalance -= cost
    val conv = conversationOf(customer, model)
    val msg = Message(nextId("msg"), "user", text, cost, nowIso(), null, media)
    conv.messages += msg
    state.sentMessages[customer.id to clientToken] = conv to msg
    return sendResponse(conv, msg, customer, isReplay = false)
}

/** The media must be one of the customer's own finished uploads of that type. */
private fun StubBackend.parseMedia(customer: Customer, o: JsonObject): MessageMedia? {
    val type = o.str("mediaType")?.takeIf { it == "image" || it == "video" } ?: return null
    val path = o.str("storagePath") ?: return null
    state.uploads.values.firstOrNull { it.path == path && it.ownerId == customer.id && it.kind == type && it.bytes != null }
        ?: return null
    return MessageMedia(type, path)
}

private fun sendResponse(conv: Conversation, msg: Message, customer: Customer, isReplay: Boolean): MockResponse = ok {
    put("messageId", msg.id)
    put("conversationId", conv.id)
    put("coinCost", msg.coinCost)
    put("newBalance", customer.coinBalance)
    put("isReplay", isReplay)
}
