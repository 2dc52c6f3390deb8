package com.obvofen.core.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * One DataStore per process for this file; renaming it orphans stored sessions.
 */
internal val Context.sessionStore by preferencesDataStore(name = "ks_session")

/**
 * Persists auth + preferences on-device. The bearer token is mirrored in
 * [cachedToken] so it can be read synchronously; every write also lands in
 * DataStore, which is read back into the cache (blocking) at construction.
 */
class SessionStore(private val context: Context) {
    private val tokenKey = stringPreferencesKey("token")
    private val nameKey = stringPreferencesKey("display_name")
    private val languageKey = stringPreferencesKey("language")

    /**
     * Blocks the constructing thread until DataStore's first read completes, so token is valid as
     * soon as the object exists.
     */
    @Volatile private var cachedToken: String? = runBlocking {
        context.sessionStore.data.first()[tokenKey]
    }

    /** Synchronous read of the in-memory token. */
    val token: String? get() = cachedToken

    val displayName: Flow<String?> = context.sessionStore.data.map { it[nameKey] }
    val language: Flow<String?> = context.sessionStore.data.map { it[languageKey] }

    suspend fun signIn(token: String, displayName: String) {
        // The cache is set before the write so token reflects it at once; if edit throws, only the
        // cache holds the new token.
        cachedToken = token
        context.sessionStore.edit {
            it[tokenKey] = token
            it[nameKey] = displayName
        }
    }

    suspend fun signOut() {
        cachedToken = null
        context.sessionStore.edit {
            // Language is kept across sign-out.
            it.remove(tokenKey)
            it.remove(nameKey)
        }
    }

    suspend fun setLanguage(code: String) {
        context.sessionStore.edit { it[languageKey] = code }
    }
}
