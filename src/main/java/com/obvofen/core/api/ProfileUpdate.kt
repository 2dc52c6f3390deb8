package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Partial profile update. All fields optional. */
@Serializable
data class ProfileUpdate(
    @SerialName("shop_name") val shopName: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    val district: String? = null,
    val town: String? = null,
    val address: String? = null,
    val pincode: String? = null,
    val language: String? = null,
)
