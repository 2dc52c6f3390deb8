/*
 * Holds one suggested item: its sku_id, a quantity and a description.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuggestedItem(
    @SerialName("sku_id") val skuId: Long,
    val qty: Int,
    val description: String,
)
