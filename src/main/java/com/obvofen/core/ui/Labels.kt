/*
 * Maps raw order-status and payment-method strings to string resource ids that screens resolve for
 * display.
 */
package com.obvofen.core.ui

import com.obvofen.core.R

/**
 * Matching is exact and case-sensitive, so an unrecognized value such as "Placed" still shows the
 * placed label.
 */
fun statusLabel(status: String): Int = when (status) {
    "placed" -> R.string.ks_status_placed
    "confirmed" -> R.string.ks_status_confirmed
    "packed" -> R.string.ks_status_packed
    "dispatched" -> R.string.ks_status_dispatched
    "delivered" -> R.string.ks_status_delivered
    "cancelled" -> R.string.ks_status_cancelled
    else -> R.string.ks_status_placed
}

fun paymentLabel(method: String): Int = when (method) {
    "upi" -> R.string.ks_pay_upi
    "credit" -> R.string.ks_pay_credit
    else -> R.string.ks_pay_cod
}
