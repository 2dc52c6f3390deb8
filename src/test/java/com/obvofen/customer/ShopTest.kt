/*
 * Drives the shop, cart and orders screens through the real activity, with orders set up
 * beforehand over the API. It also checks the cart rules on a view model whose state is seeded
 * directly.
 */
package com.obvofen.customer

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.obvofen.core.api.ApiClient
import com.obvofen.core.api.Catalogue
import com.obvofen.core.api.OrderLineRequest
import com.obvofen.core.api.PasswordLoginRequest
import com.obvofen.core.api.PlaceOrderRequest
import com.obvofen.core.api.Product
import com.obvofen.core.api.Sku
import com.obvofen.core.ui.rupees
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import com.obvofen.core.R as CoreR

class ShopTest : AppTest() {
    /** Places an order as the seeded retailer through the backend, before the app signs in. */
    private fun placed(skuId: Long, qty: Int) = runBlocking {
        // A separate client signs in with the password first, apart from the app's own session.
        val token = ApiClient(backend.url, { null }, {}).api.passwordLogin(PasswordLoginRequest("9876543210", "secret123", "t")).token
        ApiClient(backend.url, { token }, {}).api.placeOrder(PlaceOrderRequest(listOf(OrderLineRequest(skuId, qty)), "cod")).data
    }

    /**
     * Waits for the products to load, then taps the index-th Add button on screen.
     */
    private fun add(index: Int) = node("Basmati Rice").let { rule.onAllNodesWithText(str(R.string.shop_add))[index].performClick() }

    @Test fun categoryChipsFilterTheProducts() {
        signIn()
        click("Oils")
        node("Coconut Oil")
        assertEquals(true, gone("Matta Rice"))
        click("Spices")
        node(str(R.string.shop_empty))
    }

    @Test fun stepperStartsAtTheMinimumAndTheCartBarFollows() {
        signIn()
        // The first tap asks for 1; the view model raises it to the minimum of 5, so 5 × 120 =
        // 600.
        add(2)
        node(str(R.string.shop_cart_bar, 5, rupees(600.0)))
        click("+")
        node(str(R.string.shop_cart_bar, 6, rupees(720.0)))
        // 6 back to the minimum of 5.
        click("−")
        click("−") // below the minimum: out of the cart
        assertEquals(true, gone(str(R.string.shop_view_cart)))
    }

    @Test fun reorderFillsTheCartWithTheLastOrder() {
        // Placed before sign-in, so the shop loads it as the last order and offers a reorder: 7 ×
        // 120 = 840.
        placed(110, 7)
        signIn()
        click(str(R.string.shop_reorder))
        node(str(R.string.shop_cart_bar, 7, rupees(840.0)))
    }

    @Test fun placeAnOrderPayingCodWithANote() {
        signIn()
        add(1)
        click("+")
        click("+")
        click(str(R.string.shop_view_cart))
        // Credit can't be picked for this retailer and total.
        node(str(CoreR.string.ks_pay_credit)).assertIsNotEnabled()
        type(str(R.string.cart_notes), "Ring the bell")
        click(str(R.string.cart_place))
        node(str(R.string.placed_title))
        // The first order listed for the app's session, checked against what was placed.
        val order = runBlocking { api().orders().data.first() }
        node(str(R.string.placed_text, order.number))
        assertEquals(5880.0, order.total, 0.001)
        assertEquals("Ring the bell", order.notes)
        click(str(R.string.placed_done))
        node("Matta Rice")
    }

    @Test fun ordersListShowsNumberAndStatus() {
        val order = placed(200, 3)
        signIn()
        click(str(R.string.tab_orders))
        node(order.number)
        node(str(CoreR.string.ks_status_placed))
    }

    @Test fun orderDetailShowsItemsAndTotal() {
        val order = placed(200, 3)
        signIn()
        click(str(R.string.tab_orders))
        click(order.number)
        node(str(R.string.order_title, order.number))
        node("Coconut Oil 1 L")
        node(rupees(849.6))
    }

    @Suppress("UNCHECKED_CAST")
    @Test fun cartRules() {
        val basmati = Sku(110, "BR-1", "1 kg", price = 120.0, minOrderQty = 5)
        val viewModel = CustomerViewModel(app)
        // Relies on state being a MutableStateFlow at run time, so the test can seed it without
        // the backend.
        val state = viewModel.state as MutableStateFlow<CustomerState>
        state.value = CustomerState(
            catalogue = Catalogue(products = listOf(Product(11, "Basmati Rice", gstRate = 5.0, skus = listOf(basmati)))),
            suggested = mapOf(110L to 6, 999L to 2),
        )
        // 2 is below the minimum of 5 and is raised to it.
        viewModel.setQty(basmati, 2)
        assertEquals(mapOf(110L to 5), state.value.cart)
        // 0 removes the line rather than keeping it at zero.
        viewModel.setQty(basmati, 0)
        assertEquals(emptyMap<Long, Int>(), state.value.cart)
        viewModel.reorder()
        // Reorder copies the suggestion for the known SKU and drops 999, which has no product in
        // the catalogue.
        assertEquals(mapOf(110L to 6), state.value.cart)
        val unknown = state.value.copy(cart = mapOf(110L to 6, 999L to 1))
        // cartLines skips ids that match no catalogue SKU.
        assertEquals(listOf(110L), unknown.cartLines.map { it.sku.id })
        // GST on the one known line: 6 × 120 = 720 at 5 % is 36.
        assertEquals(36.0, unknown.cartGst, 0.001)
    }
}
