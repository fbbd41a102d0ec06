// Stand-in replacement of the app's backend for runs and tests: signed uploads (avatar, chat media), storage, /media images and the app update.
package com.welbetra.stubs.backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.MockResponse

internal fun StubBackend.handleAccount(req: Req): MockResponse? = when {
    req.matches("POST", "auth", "me", "avatar", "upload-url") -> avatarUploadUrl(req)
    req.matches("POST", "auth", "me", "avatar-upload-url") -> avatarUploadUrl(req)
    req.matches("POST", "messages", "media-upload-url") -> mediaUploadUrl(req)
    req.matches("PUT", "storage", "upload", "*") -> storagePut(req)
    req.method == "GET" && req.segments.size > 2 && req.segments[0] == "storage" && req.segments[1] == "object" ->
        storageGet(req.segments.drop(2).joinToString("/"))
    req.matches("GET", "app", "update.json") -> updateManifest()
    req.matches("GET", "app", "*") && req.seg(1).startsWith("welbetra-") && req.seg(1).endsWith(".apk") -> apkFile(req.seg(1))
    else -> null
}

/** The manifest of [StubBackend.publishedVersionCode]: its APK's URL and SHA-256, and [StubBackend.minSupportedVersionCode]. */
private fun StubBackend.updateManifest(): MockResponse {
    val versionCode = publishedVersionCode
    val sha256 = MessageDigest.getInstance("SHA-256").digest(apkBytes(versionCode)).joinToString("") { "%02x".format(it) }
    return ok {
        put("versionCode", versionCode)
        put("versionName", "1.$versionCode.0")
        put("notes", "What's new in 1.$versionCode.0")
        put("apkUrl", "$baseUrl/app/welbetra-$versionCode.apk")
        put("sha256", sha256)
        put("minSupportedVersionCode", minSupportedVersionCode)
    }
}

/** `welbetra-<versionCode>.apk`, for a version up to the published one. */
private fun StubBackend.apkFile(name: String): MockResponse {
    val versionCode = name.removePrefix("welbetra-").removeSuffix(".apk").toIntOrNull()
        ?.takeIf { it in 1..publishedVersionCode } ?: fail(404, "not_found")
    return bytesResponse(apkBytes(versionCode), "application/vnd.android.package-archive")
}

/** A small zip standing in for the APK of [versionCode]; the same bytes each time. */
private fun apkBytes(versionCode: Int): ByteArray {
    val out = ByteArrayOutputStream()
    // The archive holds only a plain-text AndroidManifest.xml, with no compiled code, binary
    // manifest or signature, so unlike a real APK it cannot be installed by Android's package
    // installer; its bytes serve only as the download, and their SHA-256 is the hash that
    // updateManifest publishes.
    ZipOutputStream(out).use { zip ->
        zip.putNextEntry(ZipEntry("AndroidManifest.xml").apply { time = 0 })
        zip.write("<manifest package=\"com.welbetra.app\" android:versionCode=\"$versionCode\" />".toByteArray())
        zip.closeEntry()
    }
    return out.toByteArray()
}

private fun StubBackend.newUpload(kind: String, owner: Customer, ext: String, contentType: String?): Upload {
    val id = nextId("upl")
    val folder = if (kind == "avatar") "avatars" else "chat"
    val upload = Upload(id, randomToken(), "$folder/${owner.id}/$id.$ext", kind, owner.id, contentType)
    state.uploads[id] = upload
    return upload
}

private fun StubBackend.signedUrlOf(u: Upload) = "$baseUrl/storage/upload/${u.id}?token=${u.token}"

internal fun StubBackend.objectUrlOf(path: String) = "$baseUrl/storage/object/$path"

/** `{upload:{signedUrl, token, path}, publicUrl}`; a given contentType must be an image type. */
private fun StubBackend.avatarUploadUrl(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val contentType = if ("contentType" in body) body.str("contentType") ?: fail(400, "invalid_body") else null
    if (contentType != null && !contentType.startsWith("image/")) fail(400, "invalid_body")
    val ext = when (contentType) {
        "image/png" -> "png"
        "image/webp" -> "webp"
        else -> "jpg"
    }
    val upload = newUpload("avatar", customer, ext, contentType)
    return ok {
        putJsonObject("upload") {
            put("signedUrl", signedUrlOf(upload))
            put("token", upload.token)
            put("path", upload.path)
        }
        put("publicUrl", objectUrlOf(upload.path))
    }
}

/** `{signedUrl, storagePath, token}` for mediaType "image" or "video". */
private fun StubBackend.mediaUploadUrl(req: Req): MockResponse {
    val customer = authenticate(req)
    val mediaType = req.json.requireString("mediaType")
    val ext = when (mediaType) {
        "image" -> "jpg"
        "video" -> "mp4"
        else -> fail(400, "invalid_body")
    }
    val upload = newUpload(mediaType, customer, ext, null)
    return ok {
        put("signedUrl", signedUrlOf(upload))
        put("storagePath", upload.path)
        put("token", upload.token)
    }
}

private fun StubBackend.storagePut(req: Req): MockResponse {
    val upload = state.uploads[req.seg(2)] ?: fail(404, "upload_not_found")
    if (req.query("token") != upload.token) fail(403, "invalid_signature")
    if (req.bodyBytes.isEmpty()) fail(400, "invalid_body")
    upload.bytes = req.bodyBytes
    upload.contentType = req.header("Content-Type")?.substringBefore(';')?.trim() ?: upload.contentType
    return ok {
        put("path", upload.path)
        put("size", req.bodyBytes.size)
    }
}

private fun StubBackend.storageGet(path: String): MockResponse {
    val upload = state.uploads.values.firstOrNull { it.path == path && it.bytes != null } ?: fail(404, "not_found")
    return bytesResponse(upload.bytes!!, upload.contentType ?: "application/octet-stream")
}

/** Placeholder PNGs for `/media/models/<slug>.png`, `/media/posts/<id>.png`, `/media/gifts/<slug>.png`, `/gifts/<slug>.png`. */
internal fun StubBackend.handleMedia(req: Req): MockResponse? {
    if (req.method != "GET") return null
    val (kind, file) = when {
        req.pathIs("media", "*", "*") -> req.seg(1) to req.seg(2)
        req.pathIs("gifts", "*") -> "gifts" to req.seg(1)
        else -> return null
    }
    if (!file.endsWith(".png")) return null
    val name = file.removeSuffix(".png")
    val known = when (kind) {
        "models" -> state.models.any { it.slug == name }
        "posts" -> state.posts.any { it.id == name }
        "gifts" -> state.gifts.any { it.slug == name }
        else -> false
    }
    if (!known) return null
    return bytesResponse(solidPng("$kind/$name"), "image/png")
}

/** A [size]×[size] PNG of one colour derived from [key]. */
internal fun solidPng(key: String, size: Int = 64): ByteArray {
    val h = key.hashCode()
    val rgb = byteArrayOf((h shr 16 or 0x40).toByte(), (h shr 8 or 0x40).toByte(), (h or 0x40).toByte())
    val raw = ByteArrayOutputStream()
    repeat(size) {
        raw.write(0)
        repeat(size) { raw.write(rgb) }
    }
    val compressed = ByteArrayOutputStream()
    DeflaterOutputStream(compressed).use { it.write(raw.toByteArray()) }

    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A))
    fun chunk(type: String, body: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        data.writeInt(body.size)
        data.write(typeBytes)
        data.write(body)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(body)
        data.writeInt(crc.value.toInt())
    }
    val header = ByteArrayOutputStream()
    DataOutputStream(header).apply {
        writeInt(size)
        writeInt(size)
        write(byteArrayOf(8, 2, 0, 0, 0)) // bit depth 8, colour type RGB, deflate, filter method 0, no interlace
    }
    chunk("IHDR", header.toByteArray())
    chunk("IDAT", compressed.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
