/*
 * Holds the reply to a one-time-code request, decoded from JSON.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys fall back to sent false, expires_in 300 and a null dev_code.
 */
@Serializable
data class OtpSent(
    val sent: Boolean = false,
    @SerialName("expires_in") val expiresIn: Int = 300,
    @SerialName("dev_code") val devCode: String? = null,
)
