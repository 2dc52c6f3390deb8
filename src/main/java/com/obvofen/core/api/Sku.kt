/*
 * Serializable pack-and-price record, where two of its properties read snake_case JSON keys.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no mrp it decodes to null, and if it has no min_order_qty it decodes to 1.
 */
@Serializable
data class Sku(
    val id: Long,
    val code: String,
    @SerialName("pack_size") val packSize: String,
    val mrp: Double? = null,
    val price: Double,
    @SerialName("min_order_qty") val minOrderQty: Int = 1,
)
