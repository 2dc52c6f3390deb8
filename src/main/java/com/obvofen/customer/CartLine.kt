/*
 * Prices a cart line from its SKU price and quantity.
 */
package com.obvofen.customer

import com.obvofen.core.api.Product
import com.obvofen.core.api.Sku

/** One resolved cart line. */
data class CartLine(
    val product: Product,
    val sku: Sku,
    val qty: Int,
) {
    val amount: Double get() = sku.price * qty
    /**
     * The rate is a percentage, so an amount of 600 at rate 5 gives 30.
     */
    val gst: Double get() = amount * product.gstRate / 100.0
}
