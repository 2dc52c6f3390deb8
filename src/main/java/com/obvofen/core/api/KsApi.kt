/*
 * Declares the backend endpoints as Retrofit suspend functions: customer sign-in by OTP or
 * password, profile, catalogue and orders, then delivery-team login, deliveries, dispatch and
 * delivery. Retrofit generates the implementation from the annotations, and each call suspends
 * until the body is decoded into the declared type, several of them wrapped in DataEnvelope or
 * Page.
 */
package com.obvofen.core.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit surface over the backend API. */
internal interface KsApi {

    // --- customer, phone and OTP (or password) ---
    @POST("auth/otp/request") suspend fun requestOtp(@Body body: PhoneRequest): OtpSent
    /**
     * This is the second OTP step after requestOtp; it and passwordLogin both yield a
     * CustomerSession.
     */
    @POST("auth/otp/verify") suspend fun verifyOtp(@Body body: OtpVerifyRequest): CustomerSession
    @POST("auth/password") suspend fun passwordLogin(@Body body: PasswordLoginRequest): CustomerSession
    /**
     * Declares no body type, so only the response status matters.
     */
    @POST("auth/logout") suspend fun logout()
    @GET("me") suspend fun me(): DataEnvelope<Retailer>

    // --- retailer profile ---
    @PUT("me") suspend fun updateMe(@Body body: ProfileUpdate): DataEnvelope<Retailer>

    // --- catalogue and ordering ---
    @GET("catalogue") suspend fun catalogue(): Catalogue
    @POST("orders") suspend fun placeOrder(@Body body: PlaceOrderRequest): DataEnvelope<Order>
    /**
     * Omitting page requests page 1.
     */
    @GET("orders") suspend fun orders(@Query("page") page: Int = 1): Page<Order>
    /**
     * Keyed by the order number string, while the team endpoints use the Long id.
     */
    @GET("orders/{number}") suspend fun order(@Path("number") number: String): DataEnvelope<Order>
    @GET("orders/suggested") suspend fun suggested(): Suggested

    // --- delivery team ---
    @POST("team/login") suspend fun teamLogin(@Body body: TeamLoginRequest): TeamSession
    @GET("team/me") suspend fun teamMe(): TeamUser
    /**
     * A null date leaves the query parameter out entirely.
     */
    @GET("team/deliveries") suspend fun deliveries(@Query("date") date: String? = null): Page<Order>
    @POST("team/orders/{id}/dispatch") suspend fun dispatch(@Path("id") orderId: Long): DataEnvelope<Order>

    /**
     * Mark delivered: `photo` is sent as a multipart file part and `fields`
     * as the remaining form parts.
     */
    @Multipart
    @POST("team/orders/{id}/deliver")
    suspend fun deliver(
        @Path("id") orderId: Long,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part photo: MultipartBody.Part,
    ): DataEnvelope<Order>
}
