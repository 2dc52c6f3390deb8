/*
 * Holds a retailer's order details decoded from JSON by kotlinx.serialization.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, shop_name and phone have no defaults, so decoding fails if one is missing.
 */
@Serializable
data class OrderRetailer(
    val id: Long,
    val code: String? = null,
    @SerialName("shop_name") val shopName: String,
    val phone: String,
    val address: String? = null,
    val town: String? = null,
    val district: String? = null,
    val language: String? = null,
)
