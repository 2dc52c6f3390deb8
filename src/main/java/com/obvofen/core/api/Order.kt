/*
 * Holds one order decoded from JSON, with snake_case keys mapped to properties through SerialName.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults, like id, totals and placed_at, must be present or decoding throws;
 * omitted keys take their defaults.
 */
@Serializable
data class Order(
    val id: Long,
    val number: String,
    val status: String,
    val channel: String = "app",
    @SerialName("payment_method") val paymentMethod: String,
    @SerialName("payment_status") val paymentStatus: String = "unpaid",
    val subtotal: Double, val tax: Double, val total: Double,
    @SerialName("delivery_date") val deliveryDate: String? = null,
    @SerialName("delivered_at") val deliveredAt: String? = null,
    val notes: String? = null,
    @SerialName("placed_at") val placedAt: String,
    val retailer: OrderRetailer? = null,
    val items: List<OrderItem>? = null,
)
