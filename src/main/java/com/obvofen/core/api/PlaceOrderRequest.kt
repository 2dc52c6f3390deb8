/*
 * Order placement body with line items, payment method under key payment_method, optional notes
 * defaulting to null, and channel defaulting to app.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PlaceOrderRequest(val items: List<OrderLineRequest>, @SerialName("payment_method") val paymentMethod: String, val notes: String? = null, val channel: String = "app")
