/*
 * Models a retailer decoded from JSON, mapping snake_case keys to properties and filling missing
 * optional keys with defaults.
 */
package com.obvofen.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, shopName and phone have no defaults, so JSON that lacks any of them fails to decode.
 */
@Serializable
data class Retailer(
    val id: Long,
    val code: String? = null,
    @SerialName("shop_name") val shopName: String,
    @SerialName("owner_name") val ownerName: String? = null,
    val phone: String,
    val email: String? = null,
    @SerialName("account_type") val accountType: String = "kirana",
    val district: String? = null,
    val town: String? = null,
    val address: String? = null,
    val pincode: String? = null,
    val gstin: String? = null,
    val language: String = "ml",
    val status: String = "lead",
    @SerialName("credit_limit") val creditLimit: Double = 0.0,
    @SerialName("can_use_credit") val canUseCredit: Boolean = false,
    @SerialName("credit_available") val creditAvailable: Double? = null,
) {
    /**
     * Prefers creditAvailable when present; for example, a null creditAvailable with creditLimit
     * 5000.0 gives 5000.0.
     */
    val creditLeft: Double get() = creditAvailable ?: creditLimit
}
