package com.welbetra.app.auth

import android.app.Application
import android.content.Context

/** Keeps the [Session] in private preferences, so it survives an app restart. */
class SessionStore(app: Application) {

    private val prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun load(): Session? {
        val access = prefs.getString(KEY_ACCESS, null) ?: return null
        return Session(
            accessToken = access,
            refreshToken = prefs.getString(KEY_REFRESH, null) ?: return null,
            expiresAt = prefs.getLong(KEY_EXPIRES_AT, 0),
            userId = prefs.getString(KEY_USER_ID, "").orEmpty(),
            email = prefs.getString(KEY_EMAIL, "").orEmpty(),
            sessionEpoch = loadSessionEpoch(),
        )
    }

    fun save(session: Session) {
        val editor = prefs.edit()
            .putString(KEY_ACCESS, session.accessToken)
            .putString(KEY_REFRESH, session.refreshToken)
            .putLong(KEY_EXPIRES_AT, session.expiresAt)
            .putString(KEY_USER_ID, session.userId)
            .putString(KEY_EMAIL, session.email)
        if (session.sessionEpoch != null) editor.putInt(KEY_EPOCH, session.sessionEpoch) else editor.remove(KEY_EPOCH)
        editor.commit()
    }

    fun clear() {
        prefs.edit().clear().commit()
    }

    /** True when no session is stored or its access token's expiry has passed. */
    fun isAccessTokenExpired(): Boolean {
        val session = load() ?: return true
        return System.currentTimeMillis() / 1000 >= session.expiresAt
    }

    fun loadSessionEpoch(): Int? = if (prefs.contains(KEY_EPOCH)) prefs.getInt(KEY_EPOCH, 0) else null

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_EXPIRES_AT = "expires_at"
        const val KEY_USER_ID = "user_id"
        const val KEY_EMAIL = "email"
        const val KEY_EPOCH = "session_epoch"
    }
}
