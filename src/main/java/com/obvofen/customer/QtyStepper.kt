/*
 * Quantity control for one product line: an add button at zero, otherwise minus, count and plus,
 * each reporting the new quantity through onQtyChange.
 */
package com.obvofen.customer

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

/** Add button at 0, else minus, quantity and plus; the view model applies the minimum, and minus at it removes. */
@Composable
internal fun QtyStepper(qty: Int, onQtyChange: (Int) -> Unit, min: Int) {
    if (qty == 0) {
        Button(onClick = { onQtyChange(1) }) { Text(stringResource(R.string.shop_add)) }
        return
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With min 5, minus at 6 gives 5, and at 5 it sends 0, which removes the line.
        TextButton(onClick = { onQtyChange(if (qty > min) qty - 1 else 0) }) { Text("−") }
        Text("$qty", fontWeight = FontWeight.Bold)
        TextButton(onClick = { onQtyChange(qty + 1) }) { Text("+") }
    }
}
