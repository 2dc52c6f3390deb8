/*
 * Builds the Retrofit client and turns failures into text. One interceptor adds a JSON Accept
 * header and, when the provider returns a token, a bearer header. The token is read on every
 * request, so signing in or out needs no new client.
 */
package com.obvofen.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException

/**
 * Builds [KsApi] over OkHttp: every request asks for JSON and carries the bearer token when
 * [tokenProvider] has one; a 401 response calls [onUnauthorized].
 */
class ApiClient(
    baseUrl: String,
    tokenProvider: () -> String?,
    onUnauthorized: () -> Unit,
    debug: Boolean = false,
) {
    /**
     * Shared by the converter and describe; unknown keys from the backend don't fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().header("Accept", "application/json")
            tokenProvider()?.let { request.header("Authorization", "Bearer $it") }
            // The response is still returned after the callback, so Retrofit goes on to throw its
            // HttpException.
            chain.proceed(request.build()).also { if (it.code == 401) onUnauthorized() }
        }
        .apply { if (debug) addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)) }
        .build()

    internal val api: KsApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(http)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(KsApi::class.java)

    /** A text for [e]: [offline] without a connection, the backend's message, else [error]. */
    fun describe(e: Throwable, offline: String, error: String): String = when (e) {
        is IOException -> offline
        is HttpException -> runCatching {
            // Any body that isn't a JSON object with a message string ends in null here, and so in
            // the error text.
            json.parseToJsonElement(e.response()?.errorBody()?.string().orEmpty()).jsonObject["message"]?.jsonPrimitive?.content
        }.getOrNull() ?: error
        else -> error
    }
}
