// Stand-in replacement of the app's backend for runs and tests: sign-up, sign-in, tokens, profile and the sign-in service.
package com.welbetra.stubs.backend

import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse

private const val MIN_PASSWORD_LENGTH = 8
private const val MAX_DISPLAY_NAME_LENGTH = 50
private const val SENTINEL_DOB = "1900-01-01"
private val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

internal fun StubBackend.handleAuth(req: Req): MockResponse? = when {
    req.matches("POST", "auth", "signup") -> signup(req)
    req.matches("POST", "auth", "login") -> login(req)
    req.matches("POST", "auth", "refresh") -> refresh(req)
    req.matches("GET", "auth", "me") -> ok(meJson(authenticate(req)))
    req.matches("PATCH", "auth", "me") -> patchMe(req)
    req.matches("POST", "auth", "logout") -> logout(req)
    req.matches("POST", "auth", "complete-profile") -> completeProfile(req)
    req.matches("POST", "users", "device-tokens") -> registerDeviceToken(req)
    req.matches("POST", "presence", "ping") -> presencePing(req)
    req.matches("POST", "auth", "v1", "recover") -> recover(req)
    req.matches("GET", "auth", "v1", "authorize") -> MockResponse()
        .setResponseCode(302)
        .setHeader("Location", googleAuthorizeLocation(req.query("provider"), req.query("redirect_to"), req.query("login_hint")))
    req.matches("GET", "auth", "v1", "verify") -> verifyEmail(req)
    else -> null
}

internal fun meJson(c: Customer): JsonObject = buildJsonObject {
    put("id", c.id)
    put("email", c.email)
    putOpt("dob", c.dob)
    putOpt("country", c.country)
    put("createdAt", c.createdAt)
    put("coinBalance", c.coinBalance)
    putOpt("displayName", c.displayName)
    putOpt("avatarUrl", c.avatarUrl)
    put("emailNotifications", c.emailNotifications)
}

/** 400 invalid_dob for a malformed, future or pre-1901 date; 400 must_be_18_or_older under 18. */
private fun checkDob(dob: String) {
    val date = runCatching { LocalDate.parse(dob) }.getOrNull() ?: fail(400, "invalid_dob")
    val today = LocalDate.now(ZoneOffset.UTC)
    if (date.isAfter(today) || date.year <= 1900) fail(400, "invalid_dob")
    if (Period.between(date, today).years < 18) fail(400, "must_be_18_or_older")
}

private fun StubBackend.signup(req: Req): MockResponse {
    val body = req.json ?: fail(400, "invalid_body")
    val email = body.str("email")?.trim()?.takeIf { EMAIL_REGEX.matches(it) } ?: fail(400, "invalid_body")
    val password = body.str("password") ?: fail(400, "invalid_body")
    val dob = body.str("dob") ?: fail(400, "invalid_body")
    val country = body.str("country")?.trim()?.takeIf { it.isNotEmpty() }
    checkDob(dob)
    if (password.length < MIN_PASSWORD_LENGTH) fail(400, "weak_password")
    if (state.customerByEmail(email) != null) fail(400, "email_already_registered")
    val customer = Customer(
        id = nextId("cus"),
        email = email,
        password = password,
        displayName = email.substringBefore('@'),
        coinBalance = 0,
        dob = dob,
        country = country,
        emailConfirmed = false,
        createdAt = nowIso(),
    )
    state.customers += customer
    state.confirmationTokens[randomToken()] = customer.id
    return ok {
        put("userId", customer.id)
        put("email", customer.email)
        put("requiresEmailConfirmation", true)
    }
}

private fun StubBackend.login(req: Req): MockResponse {
    val body = req.json ?: fail(400, "invalid_body")
    val email = body.str("email") ?: fail(400, "invalid_body")
    val password = body.str("password") ?: fail(400, "invalid_body")
    val customer = state.customerByEmail(email)
    if (customer?.password == null || customer.password != password) fail(401, "invalid_credentials")
    if (!customer.emailConfirmed) fail(403, "email_not_confirmed")
    customer.sessionEpoch += 1
    val (access, grant) = issueTokens(customer)
    return ok {
        put("accessToken", access)
        put("refreshToken", grant.refreshToken)
        put("tokenType", "bearer")
        put("expiresIn", accessTokenLifetimeSeconds)
        put("expiresAt", grant.expiresAtSec)
        put("userId", customer.id)
        put("email", customer.email)
        put("sessionEpoch", customer.sessionEpoch)
    }
}

/** Rotates: the refresh token is spent, and a new access and refresh token are returned. */
private fun StubBackend.refresh(req: Req): MockResponse {
    val token = req.json.requireString("refreshToken")
    val customerId = state.refreshTokens.remove(token) ?: fail(401, "invalid_refresh_token")
    val customer = state.customerById(customerId) ?: fail(401, "invalid_refresh_token")
    val (access, grant) = issueTokens(customer)
    return ok {
        put("accessToken", access)
        put("refreshToken", grant.refreshToken)
        put("tokenType", "bearer")
        put("expiresIn", accessTokenLifetimeSeconds)
        put("expiresAt", grant.expiresAtSec)
    }
}

private fun StubBackend.patchMe(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    var displayName: String? = null
    if ("displayName" in body) {
        val p = body["displayName"] as? JsonPrimitive
        displayName = p?.takeIf { it.isString }?.content?.trim()
            ?.takeIf { it.isNotEmpty() && it.length <= MAX_DISPLAY_NAME_LENGTH }
            ?: fail(400, "invalid_body")
    }
    var emailNotifications: Boolean? = null
    if ("emailNotifications" in body) {
        val p = body["emailNotifications"] as? JsonPrimitive
        emailNotifications = p?.takeIf { !it.isString }?.booleanOrNull ?: fail(400, "invalid_body")
    }
    val avatarGiven = "avatarUrl" in body
    val avatar = body["avatarUrl"]
    if (avatarGiven && avatar !is JsonNull && (avatar as? JsonPrimitive)?.isString != true) fail(400, "invalid_body")
    displayName?.let { customer.displayName = it }
    emailNotifications?.let { customer.emailNotifications = it }
    if (avatarGiven) customer.avatarUrl = if (avatar is JsonNull) null else (avatar as JsonPrimitive).content
    return ok(meJson(customer))
}

/** Ends this session: its access token and refresh token stop working. */
private fun StubBackend.logout(req: Req): MockResponse {
    authenticate(req)
    val grant = state.accessTokens.remove(req.bearer)
    if (grant != null) state.refreshTokens.remove(grant.refreshToken)
    return ok { put("ok", true) }
}

private fun StubBackend.completeProfile(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val dob = body.str("dob") ?: fail(400, "invalid_body")
    val country = body.str("country")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "invalid_body")
    val current = customer.dob
    if (current != null && current != SENTINEL_DOB) fail(409, "profile_already_complete")
    checkDob(dob)
    customer.dob = dob
    customer.country = country
    return ok { put("ok", true) }
}

/** A device token belongs to the last customer that registered it. */
private fun StubBackend.registerDeviceToken(req: Req): MockResponse {
    val customer = authenticate(req)
    val body = req.json ?: fail(400, "invalid_body")
    val token = body.requireString("token")
    val platform = body.str("platform")?.takeIf { it.isNotBlank() } ?: "android"
    state.customers.forEach { c -> c.deviceTokens.removeAll { it.token == token } }
    customer.deviceTokens += DeviceToken(token, platform, nowIso())
    return ok { put("ok", true) }
}

private fun StubBackend.presencePing(req: Req): MockResponse {
    val customer = authenticate(req)
    customer.presencePings += 1
    customer.lastSeenAt = nowIso()
    return ok { put("ok", true) }
}

/** Sign-in service: records the address the reset mail would go to; 200 `{}` whether or not it is known. */
private fun StubBackend.recover(req: Req): MockResponse {
    val email = req.json?.str("email")?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "invalid_body")
    state.recoveryEmails += email
    return ok {}
}

/** The confirmation mail's link: confirms the account, then goes to redirect_to when given. */
private fun StubBackend.verifyEmail(req: Req): MockResponse {
    val token = req.query("token") ?: fail(400, "invalid_body")
    val customerId = state.confirmationTokens.remove(token) ?: fail(404, "invalid_token")
    state.customerById(customerId)?.emailConfirmed = true
    val redirect = req.query("redirect_to")
    return if (redirect != null) {
        MockResponse().setResponseCode(302).setHeader("Location", redirect)
    } else {
        ok { put("confirmed", true) }
    }
}

/**
 * Google sign-in stand-in: signs in [loginHint] (or [StubBackend.googleAccountEmail]), creating the
 * customer when new (no dob, so the app asks to complete the profile), and returns the redirect
 * `redirect_to#access_token=…&refresh_token=…&expires_at=…&expires_in=…&token_type=bearer`,
 * or `redirect_to#error=…&error_description=…` for another provider or when [StubBackend.googleSignInError] is set.
 */
internal fun StubBackend.googleAuthorizeLocation(provider: String?, redirectTo: String?, loginHint: String?): String {
    // A real OAuth authorize step first sends the browser to the provider's own sign-in page; this
    // answers at once with the final redirect and fresh tokens, without any page or consent in
    // between.
    if (redirectTo.isNullOrBlank()) fail(400, "invalid_body")
    val target = redirectTo.substringBefore('#')
    if (provider != "google") return "$target#error=unsupported_provider&error_description=Unsupported+provider"
    googleSignInError?.let { return "$target#error=$it&error_description=Sign-in+refused" }
    // In OpenID Connect, login_hint only pre-fills the account at the provider; here it directly
    // picks the account that is signed in, and a malformed hint falls back to googleAccountEmail.
    val email = loginHint?.trim()?.takeIf { EMAIL_REGEX.matches(it) } ?: googleAccountEmail
    val customer = state.customerByEmail(email) ?: Customer(
        id = nextId("cus"),
        email = email,
        password = null,
        displayName = email.substringBefore('@'),
        coinBalance = 0,
        dob = null,
        country = null,
        emailConfirmed = true,
        createdAt = nowIso(),
    ).also { state.customers += it }
    customer.emailConfirmed = true
    customer.sessionEpoch += 1
    val (access, grant) = issueTokens(customer)
    val fragment = "access_token=$access&refresh_token=${grant.refreshToken}&expires_at=${grant.expiresAtSec}" +
        "&expires_in=$accessTokenLifetimeSeconds&token_type=bearer"
    return "$target#$fragment"
}
