/*
 * Holds a product record that kotlinx.serialization reads from and writes to JSON, together with
 * its Sku list.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys. Every field except id and name has a default, so JSON
 * without those keys still decodes.
 */
@Serializable
data class Product(
    val id: Long,
    val name: String,
    @SerialName("name_ml") val nameMl: String? = null,
    val brand: String? = null,
    @SerialName("category_id") val categoryId: Long? = null,
    val description: String? = null,
    @SerialName("gst_rate") val gstRate: Double = 0.0,
    val skus: List<Sku> = emptyList(),
)
