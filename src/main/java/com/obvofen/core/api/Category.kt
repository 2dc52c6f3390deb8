/*
 * Serializable category with id and name; JSON name_ml maps to nameMl, null when absent.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: Long,
    val name: String,
    @SerialName("name_ml") val nameMl: String? = null,
)
