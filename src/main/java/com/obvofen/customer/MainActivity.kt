/*
 * Draws the retailer app in Compose from a single CustomerViewModel state. CustomerRoot picks
 * sign-in or the tabbed shell, and every screen reads the shared CustomerState and sends user
 * actions back as view model calls. Text being typed lives in local saved state and reaches the
 * view model only when a button is pressed. The shop tab swaps itself for the cart, and the orders
 * tab for an order's detail, through local flags rather than navigation.
 */
package com.obvofen.customer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obvofen.core.api.Order
import com.obvofen.core.api.Product
import com.obvofen.core.api.ProfileUpdate
import com.obvofen.core.ui.KsColors
import com.obvofen.core.ui.KsTheme
import com.obvofen.core.ui.paymentLabel
import com.obvofen.core.ui.rupees
import com.obvofen.core.ui.statusLabel
import java.util.Locale
import com.obvofen.core.R as CoreR

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KsTheme { CustomerRoot() } }
    }
}

/**
 * String ids of the bottom bar. A tab's index here is the number CustomerRoot switches on, so 0 is
 * shop, 1 is orders and the rest is account.
 */
private val tabs = listOf(R.string.tab_shop, R.string.tab_orders, R.string.tab_account)

/** Sign-in while signed out, else the shop, orders and account tabs. */
@Composable
internal fun CustomerRoot(viewModel: CustomerViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()
    // While signed out, the shell and its tab index are never composed, so after signing in the
    // tab starts at the shop.
    if (!state.signedIn) {
        SignIn(state, viewModel)
        return
    }
    // Saveable, so the chosen tab survives rotation and process recreation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(bottomBar = {
        NavigationBar {
            // Choosing the orders tab reloads the list on every tap, not only the first.
            tabs.forEachIndexed { i, label ->
                NavigationBarItem(
                    selected = tab == i,
                    onClick = { tab = i; if (i == 1) viewModel.loadOrders() },
                    icon = {},
                    label = { Text(stringResource(label)) },
                )
            }
        }
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The bar and the text sit above whichever tab is shown, so one flag covers all three.
            if (state.loading) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
                Text(stringResource(CoreR.string.ks_loading), Modifier.padding(horizontal = 16.dp), color = KsColors.Muted)
            }
            state.error?.let {
                Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(it, Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                    // Retry repeats the load of the open tab: orders on tab 1, and the shop on the
                    // others, the account tab included.
                    TextButton(onClick = { if (tab == 1) viewModel.loadOrders() else viewModel.loadShop() }) {
                        Text(stringResource(CoreR.string.ks_retry))
                    }
                }
            }
            when (tab) {
                0 -> ShopTab(state, viewModel)
                1 -> OrdersTab(state, viewModel)
                else -> AccountTab(state, viewModel)
            }
        }
    }
}

/**
 * One-line, full-width text field labelled by a string resource id; secret masks the typed
 * characters.
 */
@Composable
internal fun Field(label: Int, value: String, secret: Boolean = false, onChange: (String) -> Unit) = OutlinedTextField(
    value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) }, singleLine = true,
    visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
)

/**
 * Three modes, checked in order: code entry once the view model has sent a code, then password
 * entry, then asking for a code. The sent-code flag comes from the view model and wins over the
 * local usePassword choice.
 */
@Composable
private fun SignIn(state: CustomerState, viewModel: CustomerViewModel) {
    // Typed values stay in this composable and are passed to the view model only by the buttons.
    var phone by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var usePassword by rememberSaveable { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), color = KsColors.Green, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Text(stringResource(R.string.tagline), color = KsColors.Muted)
        Text(stringResource(if (state.otpSent) R.string.login_code_title else R.string.login_title), style = MaterialTheme.typography.titleLarge)
        when {
            state.otpSent -> {
                // Shows the number as the view model holds it, not the typed text; the sign-in
                // test types it with a space and sees it without.
                Text(stringResource(R.string.login_code_sent, state.phone))
                // The code itself appears only when the state carries one.
                state.devCode?.let { Text(stringResource(R.string.login_dev_code, it), color = KsColors.Muted) }
                Field(R.string.login_code, code) { code = it }
                Button(onClick = { viewModel.verifyCode(code) }) { Text(stringResource(R.string.login_verify)) }
                TextButton(onClick = viewModel::changeNumber) { Text(stringResource(R.string.login_change_number)) }
            }
            usePassword -> {
                Field(R.string.login_phone, phone) { phone = it }
                Field(R.string.login_password, password, secret = true) { password = it }
                Button(onClick = { viewModel.passwordSignIn(phone, password) }) { Text(stringResource(R.string.login_sign_in)) }
                Text(stringResource(R.string.login_password_help), color = KsColors.Muted, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { usePassword = false }) { Text(stringResource(R.string.login_use_sms)) }
            }
            else -> {
                Field(R.string.login_phone, phone) { phone = it }
                Button(onClick = { viewModel.requestCode(phone) }) { Text(stringResource(R.string.login_send_code)) }
                TextButton(onClick = { usePassword = true }) { Text(stringResource(R.string.login_use_password)) }
            }
        }
        // Errors show under every mode, since the sign-in screen is drawn without the shell's
        // error row.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Account form; draws nothing until the retailer profile is loaded.
 */
@Composable
private fun AccountTab(state: CustomerState, viewModel: CustomerViewModel) {
    val r = state.retailer ?: return
    // Keyed on the retailer, so a newly loaded or saved profile resets the form and drops unsaved
    // edits.
    var form by remember(r) {
        mutableStateOf(ProfileUpdate(r.shopName, r.ownerName, town = r.town, address = r.address, pincode = r.pincode, language = r.language))
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(R.string.account_title), style = MaterialTheme.typography.titleLarge)
        if (r.status == "lead") Text(stringResource(R.string.account_status_lead), color = KsColors.Orange)
        Field(R.string.account_shop_name, form.shopName.orEmpty()) { form = form.copy(shopName = it) }
        Field(R.string.account_owner, form.ownerName.orEmpty()) { form = form.copy(ownerName = it) }
        Field(R.string.account_town, form.town.orEmpty()) { form = form.copy(town = it) }
        Field(R.string.account_address, form.address.orEmpty()) { form = form.copy(address = it) }
        Field(R.string.account_pincode, form.pincode.orEmpty()) { form = form.copy(pincode = it) }
        Text(stringResource(R.string.account_language))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each language chip names itself in its own language, from Locale's display name.
            listOf("en", "ml").forEach { code ->
                val locale = Locale(code)
                FilterChip(form.language == code, { form = form.copy(language = code) }, { Text(locale.getDisplayName(locale)) })
            }
        }
        // Saves the whole form, not only the changed fields.
        Button(onClick = { viewModel.saveProfile(form) }) { Text(stringResource(CoreR.string.ks_save)) }
        state.message?.let { Text(it, color = KsColors.Green) }
        OutlinedButton(onClick = { viewModel.signOut() }) { Text(stringResource(CoreR.string.ks_sign_out)) }
    }
}

/**
 * Product list with category chips, a reorder offer and a cart bar. The cart replaces the whole
 * tab while showCart is set or an order has just been placed.
 */
@Composable
private fun ShopTab(state: CustomerState, viewModel: CustomerViewModel) {
    var showCart by rememberSaveable { mutableStateOf(false) }
    // placedOrder forces the cart view even after showCart is cleared, so the confirmation stays
    // until placedSeen clears it.
    if (showCart || state.placedOrder != null) {
        Cart(state, viewModel) { showCart = false }
        return
    }
    // With language ml, category chips show nameMl and fall back to name when it is null.
    val ml = state.retailer?.language == "ml"
    // A null category means all. For example, category 3 keeps only products whose categoryId is
    // 3.
    val products = state.catalogue.products.filter { state.selectedCategory == null || it.categoryId == state.selectedCategory }
    Column {
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(state.selectedCategory == null, { viewModel.selectCategory(null) }, { Text(stringResource(R.string.shop_all)) })
            state.catalogue.categories.forEach { c ->
                FilterChip(state.selectedCategory == c.id, { viewModel.selectCategory(c.id) }, { Text(if (ml) c.nameMl ?: c.name else c.name) })
            }
        }
        // The reorder offer is shown only when the view model has suggested quantities.
        if (state.suggested.isNotEmpty()) {
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.shop_reorder_text), Modifier.weight(1f))
                TextButton(onClick = viewModel::reorder) { Text(stringResource(R.string.shop_reorder)) }
            }
        }
        // The empty text sits above the list, which stays composed with no items.
        if (products.isEmpty()) Text(stringResource(R.string.shop_empty), Modifier.padding(16.dp), color = KsColors.Muted)
        // Weight 1 lets the list take the space left, keeping the cart bar at the bottom.
        LazyColumn(Modifier.weight(1f)) {
            items(
                products.size,
                key = ItemKeyLookup({ (it as Product).id }, products),
                contentType = ItemContentTypeLookup(ItemsNullContentType, products),
            ) { i ->
                Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) { ProductCardContent(ml, products[i], state, viewModel) }
            }
        }
        if (state.cart.isNotEmpty()) {
            Surface(color = KsColors.Green, contentColor = KsColors.Cream) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Count and subtotal come from the view model; with 6 units at 120 the bar
                    // reads 6 and rupees of 720.
                    Text(stringResource(R.string.shop_cart_bar, state.cartCount, rupees(state.cartSubtotal)), Modifier.weight(1f))
                    TextButton(onClick = { showCart = true }) { Text(stringResource(R.string.shop_view_cart), color = KsColors.Cream) }
                }
            }
        }
    }
}

/**
 * Back arrow and heading used by the cart and the order detail.
 */
@Composable
private fun Title(text: String, onBack: () -> Unit) = Row(verticalAlignment = Alignment.CenterVertically) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
    Text(text, style = MaterialTheme.typography.titleLarge)
}

/**
 * Label and rupee amount on one full-width row, the amount bold on request.
 */
@Composable
private fun Amount(label: Int, value: Double, bold: Boolean = false) = Row(Modifier.fillMaxWidth()) {
    Text(stringResource(label), Modifier.weight(1f))
    Text(rupees(value), fontWeight = if (bold) FontWeight.Bold else null)
}

/**
 * Cart review and checkout, or, when an order was just placed, its confirmation.
 */
@Composable
private fun Cart(state: CustomerState, viewModel: CustomerViewModel, onBack: () -> Unit) {
    val placed = state.placedOrder
    // Payment choice and note are local and saved across recreation; the order uses them only when
    // placed.
    var method by rememberSaveable { mutableStateOf("cod") }
    var notes by rememberSaveable { mutableStateOf("") }
    // Total shown and compared with the credit limit: 6 × 120 with 5 % GST gives 720 + 36 = 756.
    val total = state.cartSubtotal + state.cartGst
    // Null unless the retailer may use credit, which both disables that option and picks the note
    // below.
    val credit = state.retailer?.takeIf { it.canUseCredit }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (placed != null) {
            Text(stringResource(R.string.placed_title), style = MaterialTheme.typography.titleLarge, color = KsColors.Green)
            Text(stringResource(R.string.placed_text, placed.number))
            // Both steps are needed: placedSeen clears placedOrder, which otherwise keeps ShopTab
            // on this screen, and onBack clears showCart.
            Button(onClick = { viewModel.placedSeen(); onBack() }) { Text(stringResource(R.string.placed_done)) }
            // Nothing else of the cart is drawn once an order is confirmed.
            return@Column
        }
        Title(stringResource(R.string.cart_title), onBack)
        if (state.cartLines.isEmpty()) Text(stringResource(R.string.cart_empty), color = KsColors.Muted)
        state.cartLines.forEach { line ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(line.product.name, fontWeight = FontWeight.Medium)
                    Text(line.sku.packSize, color = KsColors.Muted, style = MaterialTheme.typography.bodySmall)
                }
                Text("× ${line.qty}", Modifier.padding(horizontal = 12.dp))
                Text(rupees(line.amount))
            }
        }
        Amount(CoreR.string.ks_subtotal, state.cartSubtotal)
        Amount(CoreR.string.ks_gst, state.cartGst)
        Amount(CoreR.string.ks_total, total, bold = true)
        Text(stringResource(R.string.cart_gst_note), color = KsColors.Muted, style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.cart_payment), style = MaterialTheme.typography.titleMedium)
        listOf("cod", "upi", "credit").forEach { m ->
            val enabled = m != "credit" || (credit != null && total <= credit.creditLeft)
            // The whole row is the click target; the radio button has no handler of its own.
            Row(Modifier.selectable(method == m, enabled) { method = m }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(method == m, null, enabled = enabled)
                Text(stringResource(paymentLabel(m)))
            }
        }
        Text(
            if (credit != null) stringResource(R.string.cart_credit_limit, rupees(credit.creditLeft)) else stringResource(R.string.cart_credit_not_ready),
            color = KsColors.Muted,
        )
        Field(R.string.cart_notes, notes) { notes = it }
        // Disabled while loading, so a second tap during the request can't submit again, and also
        // disabled when the cart is empty.
        Button(onClick = { viewModel.placeOrder(method, notes) }, enabled = state.cartLines.isNotEmpty() && !state.loading) {
            Text(stringResource(R.string.cart_place))
        }
    }
}

/**
 * Order list, or one order's detail while an order number is open.
 */
@Composable
private fun OrdersTab(state: CustomerState, viewModel: CustomerViewModel) {
    // The open order number is kept in saved state; its details come from state.order, loaded by
    // openOrder.
    var open by rememberSaveable { mutableStateOf<String?>(null) }
    open?.let { number ->
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Title(stringResource(R.string.order_title, number)) { open = null }
            // Until the detail loads, only the title and back arrow are shown.
            val o = state.order ?: return@Column
            Text("${stringResource(statusLabel(o.status))} · ${stringResource(paymentLabel(o.paymentMethod))}", color = KsColors.Muted)
            // A missing items list draws no rows.
            o.items.orEmpty().forEach { item ->
                Row {
                    Text(item.description, Modifier.weight(1f))
                    Text("${item.qty} × ${rupees(item.unitPrice)}", Modifier.padding(horizontal = 12.dp))
                    Text(rupees(item.lineTotal))
                }
            }
            Amount(CoreR.string.ks_subtotal, o.subtotal)
            Amount(CoreR.string.ks_gst, o.tax)
            Amount(CoreR.string.ks_total, o.total, bold = true)
        }
        return
    }
    // The empty text waits for loading to end, so it doesn't flash before the list arrives.
    if (state.orders.isEmpty() && !state.loading) Text(stringResource(R.string.orders_empty), Modifier.padding(16.dp), color = KsColors.Muted)
    LazyColumn {
        items(
            state.orders.size,
            key = ItemKeyLookup({ (it as Order).id }, state.orders),
            contentType = ItemContentTypeLookup(ItemsNullContentType, state.orders),
        ) { i ->
            val o = state.orders[i]
            // Opening sets the local number and asks the view model for the order's detail.
            Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clickable { open = o.number; viewModel.openOrder(o.number) }) {
                Column(Modifier.padding(14.dp)) {
                    Row {
                        Text(o.number, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        Text(stringResource(statusLabel(o.status)), color = KsColors.Green)
                    }
                    Row {
                        Text(o.placedAt, Modifier.weight(1f), color = KsColors.Muted, style = MaterialTheme.typography.bodySmall)
                        Text(rupees(o.total), fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
