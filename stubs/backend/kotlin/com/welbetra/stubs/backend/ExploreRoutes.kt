// Stand-in replacement of the app's backend for runs and tests: the explore feed, posts and likes.
package com.welbetra.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.MockResponse

private const val DEFAULT_FEED_LIMIT = 10
private const val MAX_FEED_LIMIT = 50

internal fun StubBackend.handleExplore(req: Req): MockResponse? = when {
    req.matches("GET", "explore") -> listFeed(req)
    req.matches("GET", "explore", "posts", "*") -> {
        val viewer = optionalCustomer(req)
        ok(feedItemJson(postOrFail(req.seg(2)), viewer))
    }
    req.matches("POST", "explore", "posts", "*", "like") -> like(req, liked = true)
    req.matches("DELETE", "explore", "posts", "*", "like") -> like(req, liked = false)
    else -> null
}

private fun StubBackend.postOrFail(id: String): Post = state.posts.firstOrNull { it.id == id } ?: fail(404, "post_not_found")

private fun Post.likeCount() = baseLikeCount + likers.size

internal fun StubBackend.feedItemJson(p: Post, viewer: Customer?): JsonObject = buildJsonObject {
    val m = state.model(p.modelId)!!
    val image = "/media/posts/${p.id}.png"
    put("id", p.id)
    putOpt("caption", p.caption)
    put("createdAt", p.createdAt)
    put("imageUrl", image)
    put("likeCount", p.likeCount())
    put("likedByMe", viewer != null && viewer.id in p.likers)
    putJsonObject("model") {
        put("id", m.id)
        put("slug", m.slug)
        put("displayName", m.displayName)
        put("photoUrl", m.photoUrl)
        putOpt("country", m.country)
        putOpt("flag", flagOf(m.countryCode))
    }
    put("mediaType", p.mediaType)
    put("mediaUrl", if (p.mediaType == "video") "/media/posts/${p.id}.mp4" else image)
}

/** Newest first; `cursor` is the id of the last post of the previous page; nextCursor is absent on the last page. */
private fun StubBackend.listFeed(req: Req): MockResponse {
    val viewer = optionalCustomer(req)
    val limit = req.intQuery("limit", DEFAULT_FEED_LIMIT, 1, MAX_FEED_LIMIT)
    val all = state.posts
        .filter { viewer == null || state.blockBetween(viewer.id, it.modelId) == null }
        .sortedByDescending { it.createdAt }
    val cursor = req.query("cursor")?.takeIf { it.isNotBlank() }
    val start = if (cursor == null) 0 else all.indexOfFirst { it.id == cursor }.takeIf { it >= 0 }?.plus(1)
        ?: fail(400, "invalid_query")
    val page = all.drop(start).take(limit)
    val more = start + page.size < all.size
    return ok {
        putJsonArray("posts") { page.forEach { add(feedItemJson(it, viewer)) } }
        if (more && page.isNotEmpty()) put("nextCursor", page.last().id)
    }
}

private fun StubBackend.like(req: Req, liked: Boolean): MockResponse {
    val customer = authenticate(req)
    val post = postOrFail(req.seg(2))
    if (liked) post.likers += customer.id else post.likers -= customer.id
    return ok {
        put("liked", liked)
        put("likeCount", post.likeCount())
    }
}

/** Control: the ids of the posts the customer likes now, in feed order. */
fun StubBackend.postsLikedBy(email: String): List<String> = synchronized(lock) {
    val c = state.customerByEmail(email) ?: throw IllegalArgumentException("unknown customer $email")
    state.posts.sortedByDescending { it.createdAt }.filter { c.id in it.likers }.map { it.id }
}
