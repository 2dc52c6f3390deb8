/*
 * Describes one order line read from JSON; skuId and gstRate may be absent and fall back to
 * defaults.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderItem(
    @SerialName("sku_id") val skuId: Long? = null,
    val description: String,
    val qty: Int,
    @SerialName("unit_price") val unitPrice: Double,
    @SerialName("gst_rate") val gstRate: Double = 0.0,
    @SerialName("line_total") val lineTotal: Double,
)
