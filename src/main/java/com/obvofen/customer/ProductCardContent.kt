/*
 * Renders the inner body of a product card: the title, an optional brand line, then one row per
 * SKU with pack size, price, an optional minimum-order note and a quantity stepper. Each row's
 * count is read from CustomerState.cart by SKU id, and stepper changes go to
 * CustomerViewModel.setQty, so the shown count changes only once a state reflecting the update is
 * passed back in.
 */
package com.obvofen.customer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obvofen.core.api.Product
import com.obvofen.core.ui.KsColors
import com.obvofen.core.ui.rupees

/**
 * Card body for a single product: name (the [Product.nameMl] variant when [ml] is set and it is not blank),
 * brand, then each SKU row with price + quantity stepper.
 */
@Composable
internal fun ColumnScope.ProductCardContent(
    ml: Boolean,
    product: Product,
    state: CustomerState,
    viewModel: CustomerViewModel,
) {
    Column(Modifier.padding(14.dp)) {
        Text(
            if (ml && !product.nameMl.isNullOrBlank()) product.nameMl else product.name,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        product.brand?.let { Text(it, color = KsColors.Muted, style = MaterialTheme.typography.bodySmall) }
        // A divider comes before every SKU row, the first included, so it also separates the title
        // block from the SKUs; an empty SKU list shows only name and brand.
        product.skus.forEach { sku ->
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 8.dp),
                color = KsColors.Line,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives this text column all width the stepper leaves unused, pushing
                // the stepper to the row's end.
                Column(Modifier.weight(1f)) {
                    Text(sku.packSize, fontWeight = FontWeight.Medium)
                    Text(
                        rupees(sku.price),
                        color = KsColors.Green,
                        fontWeight = FontWeight.Bold,
                    )
                    // Only minimums above 1 are shown; a minimum of 0 or 1 adds no line.
                    if (sku.minOrderQty > 1) {
                        Text(
                            stringResource(R.string.shop_min, sku.minOrderQty),
                            color = KsColors.Muted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // A SKU absent from the cart shows 0, so a cart holding only SKU A at 3 shows 3
                // for A and 0 for B.
                val qty = state.cart[sku.id] ?: 0
                // Keyed on (viewModel, sku) so recomposition passes a stable lambda.
                val onQtyChange = remember(viewModel, sku) { { q: Int -> viewModel.setQty(sku, q) } }
                QtyStepper(qty, onQtyChange, sku.minOrderQty)
            }
        }
    }
}
