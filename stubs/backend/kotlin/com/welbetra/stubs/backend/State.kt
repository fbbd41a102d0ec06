// Stand-in replacement of the app's backend for runs and tests: in-memory state and the seed loader.
package com.welbetra.stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal class Customer(
    val id: String,
    var email: String,
    /** Null for an account made through Google sign-in: it can't log in with a password. */
    var password: String?,
    var displayName: String?,
    var coinBalance: Int,
    var dob: String?,
    var country: String?,
    var emailConfirmed: Boolean,
    val createdAt: String,
    var avatarUrl: String? = null,
    var emailNotifications: Boolean = true,
    /** Grows with every login of this customer; requests with an older X-Session-Epoch are refused. */
    var sessionEpoch: Int = 0,
    var presencePings: Int = 0,
    var lastSeenAt: String? = null,
    val deviceTokens: MutableList<DeviceToken> = mutableListOf(),
)

internal class DeviceToken(val token: String, val platform: String, val createdAt: String)

internal class ModelProfile(
    val id: String,
    val slug: String,
    val displayName: String,
    val photoUrl: String,
    val age: Int?,
    val country: String?,
    val countryCode: String?,
    val city: String?,
    /** Coins per minute of call. */
    val rate: Int,
    /** Coins per chat message sent to this model. */
    val messagePrice: Int,
    var online: Boolean,
    val tagline: String?,
    val bio: String?,
    val languages: List<String>,
    val englishLevel: String?,
    val interests: List<String>,
    val tags: List<String>,
    val likes: Int?,
    /** Followers from outside this server; the customers' follows are added on top. */
    val baseFollowers: Int,
    val rating: Double?,
    val reviewCount: Int?,
    val joined: String?,
)

internal class Gift(
    val id: String,
    val slug: String,
    val name: String,
    val coinCost: Int,
    val animationTier: Int,
    val sortOrder: Int,
)

internal class Post(
    val id: String,
    val modelId: String,
    val caption: String?,
    val createdAt: String,
    val baseLikeCount: Int,
    val likers: MutableSet<String> = mutableSetOf(),
    val mediaType: String = "image",
)

internal class LiveStream(
    val id: String,
    val modelId: String,
    val roomName: String,
    val startedAt: String,
    var status: String,
    var endedAt: String?,
    val chat: MutableList<StreamChatLine> = mutableListOf(),
    var goalName: String? = null,
    var goalTarget: Int = 0,
    var goalCurrent: Int = 0,
)

internal class StreamChatLine(val customerId: String, val senderName: String, val message: String, val createdAt: String)

internal class Conversation(
    val id: String,
    val customerId: String,
    val modelId: String,
    val messages: MutableList<Message> = mutableListOf(),
)

internal class Message(
    val id: String,
    val senderRole: String,
    val body: String,
    val coinCost: Int,
    val createdAt: String,
    var readAt: String?,
    val media: MessageMedia? = null,
)

internal class MessageMedia(val type: String, val storagePath: String)

internal class Block(
    val id: String,
    val customerId: String,
    val modelId: String,
    val createdBy: String,
    val createdAt: String,
)

internal class Report(
    val id: String,
    val reporterUserId: String,
    val targetType: String,
    val targetId: String,
    val modelId: String?,
    val reason: String,
    val note: String?,
    val status: String,
    val createdAt: String,
)

internal class AccessGrant(val customerId: String, var expiresAtSec: Long, val refreshToken: String)

/** A signed upload slot: PUT to /storage/upload/{id}?token=... fills it, GET /storage/object/{path} reads it. */
internal class Upload(
    val id: String,
    val token: String,
    val path: String,
    val kind: String,
    val ownerId: String,
    var contentType: String? = null,
    var bytes: ByteArray? = null,
)

internal class Call(
    val id: String,
    val customerId: String,
    val modelId: String,
    val roomName: String,
    val userToken: String,
    val ratePerMin: Int,
    val fromStreamId: String?,
    val createdAt: String,
    var status: String = "pending",
    var startedAtMillis: Long? = null,
    var endedAtMillis: Long? = null,
    var endReason: String? = null,
    var ticks: Int = 0,
    var coinsDebited: Int = 0,
)

/** A paid action remembered by its clientToken, so a retry answers the same result without a second charge. */
internal class Receipt(val transactionId: String, val coinCost: Int, val newBalance: Int, val extra: String? = null)

internal class BannedWord(val word: String, val category: String)

/** Everything the server knows; rebuilt from the seed by [StubBackend.reset]. */
internal class State(
    val customers: MutableList<Customer>,
    val models: List<ModelProfile>,
    val gifts: List<Gift>,
    val posts: List<Post>,
    val streams: MutableList<LiveStream>,
    val conversations: MutableList<Conversation>,
    val blocks: MutableList<Block>,
    val bannedWords: List<BannedWord>,
) {
    val accessTokens = mutableMapOf<String, AccessGrant>()
    /** Refresh token → customer id; a refresh token is removed once used. */
    val refreshTokens = mutableMapOf<String, String>()
    val follows = mutableSetOf<Pair<String, String>>()
    val followedAt = mutableMapOf<Pair<String, String>, String>()
    val reports = mutableListOf<Report>()
    val uploads = mutableMapOf<String, Upload>()
    val calls = mutableListOf<Call>()
    /** (modelId, country code) pairs: the model takes no messages from customers of that country. */
    val countryBlocks = mutableSetOf<Pair<String, String>>()
    /** (customerId, clientToken) → answer, for POST /messages. */
    val sentMessages = mutableMapOf<Pair<String, String>, Pair<Conversation, Message>>()
    /** (customerId, "tip:"/"gift:" + clientToken) → receipt. */
    val receipts = mutableMapOf<Pair<String, String>, Receipt>()
    val recoveryEmails = mutableListOf<String>()
    /** Confirmation token (as mailed in the link) → customer id. */
    val confirmationTokens = mutableMapOf<String, String>()

    fun customerById(id: String): Customer? = customers.firstOrNull { it.id == id }

    fun customerByEmail(email: String): Customer? =
        customers.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** Models are looked up by id, and by slug as a courtesy. */
    fun model(idOrSlug: String): ModelProfile? =
        models.firstOrNull { it.id == idOrSlug } ?: models.firstOrNull { it.slug == idOrSlug }

    fun gift(idOrSlug: String): Gift? =
        gifts.firstOrNull { it.id == idOrSlug } ?: gifts.firstOrNull { it.slug == idOrSlug }

    fun stream(id: String): LiveStream? = streams.firstOrNull { it.id == id }

    fun liveStreamOf(modelId: String): LiveStream? = streams.firstOrNull { it.modelId == modelId && it.status == "live" }

    fun blockBetween(customerId: String, modelId: String): Block? =
        blocks.firstOrNull { it.customerId == customerId && it.modelId == modelId }

    fun followerCount(model: ModelProfile): Int = model.baseFollowers + follows.count { it.second == model.id }

    companion object {
        fun fromSeed(text: String): State {
            val root = Json.parseToJsonElement(text).jsonObject
            val customers = root.list("customers").map { c ->
                Customer(
                    id = c.str("id")!!,
                    email = c.str("email")!!,
                    password = c.str("password"),
                    displayName = c.str("displayName"),
                    coinBalance = c.int("coinBalance") ?: 0,
                    dob = c.str("dob"),
                    country = c.str("country"),
                    emailConfirmed = c.bool("emailConfirmed") ?: true,
                    createdAt = c.str("createdAt") ?: "2025-01-01T00:00:00Z",
                    avatarUrl = c.str("avatarUrl"),
                    emailNotifications = c.bool("emailNotifications") ?: true,
                )
            }.toMutableList()
            val models = root.list("models").map { m ->
                val slug = m.str("slug")!!
                ModelProfile(
                    id = m.str("id")!!,
                    slug = slug,
                    displayName = m.str("displayName")!!,
                    photoUrl = m.str("photoUrl") ?: "/media/models/$slug.png",
                    age = m.int("age"),
                    country = m.str("country"),
                    countryCode = m.str("countryCode"),
                    city = m.str("city"),
                    rate = m.int("rate") ?: 1,
                    messagePrice = m.int("messagePrice") ?: 1,
                    online = m.bool("online") ?: false,
                    tagline = m.str("tagline"),
                    bio = m.str("bio"),
                    languages = m.strList("languages"),
                    englishLevel = m.str("englishLevel"),
                    interests = m.strList("interests"),
                    tags = m.strList("tags"),
                    likes = m.int("likes"),
                    baseFollowers = m.int("followers") ?: 0,
                    rating = (m["rating"] as? JsonPrimitive)?.doubleOrNull,
                    reviewCount = m.int("reviewCount"),
                    joined = m.str("joined"),
                )
            }
            val gifts = root.list("gifts").map { g ->
                Gift(
                    id = g.str("id")!!,
                    slug = g.str("slug")!!,
                    name = g.str("name") ?: "",
                    coinCost = g.int("coinCost") ?: 0,
                    animationTier = g.int("animationTier") ?: 1,
                    sortOrder = g.int("sortOrder") ?: 0,
                )
            }
            val posts = root.list("posts").map { p ->
                Post(
                    id = p.str("id")!!,
                    modelId = p.str("modelId")!!,
                    caption = p.str("caption"),
                    createdAt = p.str("createdAt")!!,
                    baseLikeCount = p.int("likeCount") ?: 0,
                    mediaType = p.str("mediaType") ?: "image",
                )
            }
            val streams = root.list("streams").map { s ->
                LiveStream(
                    id = s.str("id")!!,
                    modelId = s.str("modelId")!!,
                    roomName = s.str("roomName")!!,
                    startedAt = s.str("startedAt")!!,
                    status = s.str("status") ?: "live",
                    endedAt = s.str("endedAt"),
                )
            }.toMutableList()
            fun customerIdOf(o: JsonObject): String {
                val email = o.str("customerEmail")!!
                return customers.first { it.email == email }.id
            }
            val conversations = root.list("conversations").map { c ->
                Conversation(
                    id = c.str("id")!!,
                    customerId = customerIdOf(c),
                    modelId = c.str("modelId")!!,
                    messages = c.list("messages").map { msg ->
                        Message(
                            id = msg.str("id")!!,
                            senderRole = msg.str("senderRole")!!,
                            body = msg.str("body") ?: "",
                            coinCost = msg.int("coinCost") ?: 0,
                            createdAt = msg.str("createdAt")!!,
                            readAt = msg.str("readAt"),
                        )
                    }.toMutableList(),
                )
            }.toMutableList()
            val blocks = root.list("blocks").map { b ->
                Block(
                    id = b.str("id")!!,
                    customerId = customerIdOf(b),
                    modelId = b.str("modelId")!!,
                    createdBy = b.str("createdBy") ?: "customer",
                    createdAt = b.str("createdAt")!!,
                )
            }.toMutableList()
            val banned = root.list("bannedWords").map { BannedWord(it.str("word")!!.lowercase(), it.str("category")!!) }
            return State(customers, models, gifts, posts, streams, conversations, blocks, banned)
        }
    }
}

internal fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull

internal fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull

internal fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull

internal fun JsonObject.list(key: String): List<JsonObject> =
    (this[key] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

internal fun JsonObject.strList(key: String): List<String> =
    (this[key] as? JsonArray)?.jsonArray?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull } ?: emptyList()
