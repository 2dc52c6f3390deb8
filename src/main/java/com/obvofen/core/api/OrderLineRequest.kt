/*
 * Serialises one requested SKU and quantity, keyed as sku_id and qty.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderLineRequest(
    @SerialName("sku_id") val skuId: Long,
    val qty: Int,
)
