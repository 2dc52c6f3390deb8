package com.obvofen.core.api

import kotlinx.serialization.Serializable

/**
 * The shop's categories and products; both lists are empty when the keys are missing.
 */
@Serializable
data class Catalogue(
    val categories: List<Category> = emptyList(),
    val products: List<Product> = emptyList(),
)
