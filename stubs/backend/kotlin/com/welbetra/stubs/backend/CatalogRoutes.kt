// Stand-in replacement of the app's backend for runs and tests: catalog, follows, blocks and reports.
package com.welbetra.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.mockwebserver.MockResponse

private const val DEFAULT_CATALOG_LIMIT = 20
private const val MAX_CATALOG_LIMIT = 200
private const val MAX_REPORT_NOTE_LENGTH = 1000
private val REPORT_TARGET_TYPES = setOf("model", "stream")
private val REPORT_REASONS = setOf("harassment", "spam", "other", "underage_or_illegal")

internal fun StubBackend.handleCatalog(req: Req): MockResponse? = when {
    req.matches("GET", "catalog", "models") -> listCatalog(req)
    req.matches("GET", "catalog", "models", "*") -> getCatalogModel(req)
    req.matches("GET", "follows") -> listFollows(req)
    req.matches("POST", "follows") -> follow(req)
    req.matches("DELETE", "follows") -> unfollow(req)
    req.matches("GET", "blocks") -> listBlocks(req)
    req.matches("POST", "blocks") -> block(req)
    req.matches("DELETE", "blocks", "*") -> unblock(req)
    req.matches("POST", "reports") -> createReport(req)
    else -> null
}

/** The keys PublicModel reads, plus messagePrice. */
internal fun StubBackend.publicModelJson(m: ModelProfile): JsonObject = buildJsonObject {
    put("id", m.id)
    put("slug", m.slug)
    put("displayName", m.displayName)
    putOpt("age", m.age)
    putOpt("country", m.country)
    putOpt("countryCode", m.countryCode)
    putOpt("flag", flagOf(m.countryCode))
    putOpt("city", m.city)
    put("rate", m.rate)
    put("messagePrice", m.messagePrice)
    putOpt("tagline", m.tagline)
    putOpt("bio", m.bio)
    put("photoUrl", m.photoUrl)
    putJsonArray("languages") { m.languages.forEach { add(it) } }
    putOpt("englishLevel", m.englishLevel)
    putJsonArray("interests") { m.interests.forEach { add(it) } }
    putJsonArray("tags") { m.tags.forEach { add(it) } }
    putOpt("likes", m.likes)
    put("followers", state.followerCount(m))
    putOpt("rating", m.rating)
    putOpt("reviewCount", m.reviewCount)
    putOpt("joined", m.joined)
    put("appearsOnline", m.online)
    put("isLive", state.liveStreamOf(m.id) != null)
}

/** Query integer in [min]..[max], its default when absent, else 400 invalid_query. */
internal fun Req.intQuery(name: String, default: Int, min: Int, max: Int): Int {
    val raw = query(name) ?: return default
    return raw.trim().toIntOrNull()?.takeIf { it in min..max } ?: fail(400, "invalid_query")
}

private fun StubBackend.isBlocked(customer: Customer?, modelId: String) =
    customer != null && state.blockBetween(customer.id, modelId) != null

/** Filters country (code or name), online=true; pages with limit/offset; total counts all matches. Blocked models are left out for a signed-in caller. */
private fun StubBackend.listCatalog(req: Req): MockResponse {
    val viewer = optionalCustomer(req)
    val limit = req.intQuery("limit", DEFAULT_CATALOG_LIMIT, 1, MAX_CATALOG_LIMIT)
    val offset = req.intQuery("offset", 0, 0, Int.MAX_VALUE)
    val onlineOnly = when (req.query("online")) {
        null, "false" -> false
        "true" -> true
        else -> fail(400, "invalid_query")
    }
    val country = req.query("country")?.trim()?.takeIf { it.isNotEmpty() }
    val matches = state.models
        .filter { !isBlocked(viewer, it.id) }
        .filter { !onlineOnly || it.online }
        .filter { m -> country == null || country.equals(m.countryCode, true) || country.equals(m.country, true) }
        .sortedBy { !it.online }
    return ok {
        putJsonArray("models") { matches.drop(offset).take(limit).forEach { add(publicModelJson(it)) } }
        put("total", matches.size)
        put("limit", limit)
        put("offset", offset)
    }
}

private fun StubBackend.getCatalogModel(req: Req): MockResponse {
    val viewer = optionalCustomer(req)
    val model = state.model(req.seg(2))?.takeIf { !isBlocked(viewer, it.id) } ?: fail(404, "model_not_found")
    return ok(publicModelJson(model))
}

private fun StubBackend.listFollows(req: Req): MockResponse {
    val customer = authenticate(req)
    val followed = state.follows.filter { it.first == customer.id }
        .sortedByDescending { state.followedAt[it] }
        .mapNotNull { state.model(it.second) }
    return ok {
        putJsonArray("follows") {
            followed.forEach { m ->
                add(buildJsonObject {
                    put("id", m.id)
                    put("slug", m.slug)
                    put("displayName", m.displayName)
                    put("photoUrl", m.photoUrl)
                    putOpt("country", m.country)
                    putOpt("countryCode", m.countryCode)
                    putOpt("flag", flagOf(m.countryCode))
                    put("rate", m.rate.toDouble())
                    putOpt("rating", m.rating)
                    putOpt("reviewCount", m.reviewCount)
                    put("followers", state.followerCount(m))
                    put("appearsOnline", m.online)
                    put("isLive", state.liveStreamOf(m.id) != null)
                    putOpt("followedAt", state.followedAt[customer.id to m.id])
                })
            }
        }
    }
}

private fun StubBackend.follow(req: Req): MockResponse {
    val customer = authenticate(req)
    val model = state.model(req.json.requireString("modelId")) ?: fail(404, "model_not_found")
    val key = customer.id to model.id
    if (state.follows.add(key)) state.followedAt[key] = nowIso()
    return ok {
        put("following", true)
        put("followerCount", state.followerCount(model))
    }
}

private fun StubBackend.unfollow(req: Req): MockResponse {
    val customer = authenticate(req)
    val modelId = req.query("modelId")?.takeIf { it.isNotBlank() } ?: fail(400, "invalid_body")
    val model = state.model(modelId) ?: fail(404, "model_not_found")
    state.follows.remove(customer.id to model.id)
    state.followedAt.remove(customer.id to model.id)
    return ok {
        put("following", false)
        put("followerCount", state.followerCount(model))
    }
}

private fun StubBackend.listBlocks(req: Req): MockResponse {
    val customer = authenticate(req)
    return ok {
        putJsonArray("blocks") {
            state.blocks.filter { it.customerId == customer.id }.sortedByDescending { it.createdAt }.forEach { b ->
                val m = state.model(b.modelId)
                add(buildJsonObject {
                    put("id", b.id)
                    put("modelId", b.modelId)
                    put("createdBy", b.createdBy)
                    put("createdAt", b.createdAt)
                    putOpt("modelSlug", m?.slug)
                    putOpt("modelDisplayName", m?.displayName)
                    putOpt("modelPhotoUrl", m?.photoUrl)
                })
            }
        }
    }
}

/** Blocking also ends a follow of that model. */
private fun StubBackend.block(req: Req): MockResponse {
    val customer = authenticate(req)
    val model = state.model(req.json.requireString("modelId")) ?: fail(404, "model_not_found")
    if (state.blockBetween(customer.id, model.id) == null) {
        state.blocks += Block(nextId("blk"), customer.id, model.id, "customer", nowIso())
        state.follows.remove(customer.id to model.id)
        state.followedAt.remove(customer.id to model.id)
    }
    return ok { put("blocked", true) }
}

/** 403 forbidden when the block was made by the model; lifting an absent block is a no-op. */
private fun StubBackend.unblock(req: Req): MockResponse {
    val customer = authenticate(req)
    val model = state.model(req.seg(1)) ?: fail(404, "model_not_found")
    val block = state.blockBetween(customer.id, model.id)
    if (block != null) {
        if (block.createdBy == "model") fail(403, "forbidden")
        state.blocks.remove(block)
    }
    return ok { put("blocked", false) }
}

private fun StubBackend.createReport(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val targetType = body.requireString("targetType").takeIf { it in REPORT_TARGET_TYPES } ?: fail(400, "invalid_body")
    val targetId = body.requireString("targetId")
    val reason = body.requireString("reason").takeIf { it in REPORT_REASONS } ?: fail(400, "invalid_body")
    val note = if ("note" in body) body.str("note") ?: fail(400, "invalid_body") else null
    if (note != null && note.length > MAX_REPORT_NOTE_LENGTH) fail(400, "invalid_body")
    val modelId = when (targetType) {
        "model" -> state.model(targetId)?.id
        else -> state.stream(targetId)?.modelId
    } ?: fail(404, "target_not_found")
    val report = Report(nextId("rep"), customer.id, targetType, targetId, modelId, reason, note, "open", nowIso())
    state.reports += report
    return jsonResponse(201, buildJsonObject {
        put("report", buildJsonObject {
            put("id", report.id)
            put("reporterUserId", report.reporterUserId)
            put("targetType", report.targetType)
            put("targetId", report.targetId)
            putOpt("modelId", report.modelId)
            put("reason", report.reason)
            putOpt("note", report.note)
            put("status", report.status)
            put("createdAt", report.createdAt)
        })
    })
}
