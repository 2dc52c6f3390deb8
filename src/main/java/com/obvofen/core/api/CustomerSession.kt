/*
 * Serializable session pairing a token with a Retailer; JSON is_new maps to isNew, false when
 * absent.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerSession(
    val token: String,
    val retailer: Retailer,
    @SerialName("is_new") val isNew: Boolean = false,
)
