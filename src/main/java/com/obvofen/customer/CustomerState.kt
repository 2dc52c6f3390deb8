/*
 * Immutable UI state for the customer flow, from OTP sign-in through catalogue, cart and orders;
 * cart totals are derived on each read from the cart map and the loaded catalogue.
 */
package com.obvofen.customer

import com.obvofen.core.api.Catalogue
import com.obvofen.core.api.Order
import com.obvofen.core.api.Retailer

data class CustomerState(
    val signedIn: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    // — OTP handshake —
    val phone: String = "",
    val otpSent: Boolean = false,
    val devCode: String? = null,
    // — account —
    val retailer: Retailer? = null,
    // — catalogue —
    val catalogue: Catalogue = Catalogue(),
    val selectedCategory: Long? = null,
    // — cart —
    val cart: Map<Long, Int> = emptyMap(),
    val suggested: Map<Long, Int> = emptyMap(),
    // — orders —
    val orders: List<Order> = emptyList(),
    val order: Order? = null,
    /** The just-placed order. */
    val placedOrder: Order? = null,
) {
    /**
     * Cart keys are SKU ids; entries whose SKU is not in the current catalogue are dropped, and
     * lines follow catalogue order.
     */
    val cartLines: List<CartLine>
        get() = catalogue.products.flatMap { product ->
            product.skus.mapNotNull { sku -> cart[sku.id]?.let { CartLine(product, sku, it) } }
        }
    /**
     * Counts units rather than lines, and includes SKUs missing from the catalogue, unlike the
     * subtotal.
     */
    val cartCount: Int get() = cart.values.sum()
    val cartSubtotal: Double get() = cartLines.sumOf { it.amount }
    val cartGst: Double get() = cartLines.sumOf { it.gst }
}
