/*
 * Creates the session store and API client once at startup, and exposes a flag that turns true
 * when the server rejects a request while a token is held.
 */
package com.obvofen.customer

import android.app.Application

import com.obvofen.core.api.ApiClient
import com.obvofen.core.data.SessionStore

import kotlinx.coroutines.flow.MutableStateFlow

class CustomerApp : Application() {

    lateinit var session: SessionStore
        private set
    lateinit var client: ApiClient
        private set

    /** Set when the client reports an unauthorized request while a token is held. */
    val signedOut = MutableStateFlow(false)

    override fun onCreate() {
        super.onCreate()
        // The session must exist before the client is built, because both lambdas below read it.
        session = SessionStore(this)
        // The base URL comes from a JVM system property, with a built-in default.
        client = ApiClient(
            baseUrl = System.getProperty("ks.api.url", "https://shop.example/api/v1/"),
            tokenProvider = { session.token },
            onUnauthorized = { if (session.token != null) signedOut.value = true },
            debug = BuildConfig.DEBUG,
        )
    }
}
