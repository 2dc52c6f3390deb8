/*
 * Holds one CustomerState flow for a customer app and changes it in response to screen actions:
 * sign-in by one-time code or password, loading the shop, editing the cart, placing orders,
 * listing orders and saving the profile. Most actions go through run, which marks the state as
 * loading, clears old error and message, runs the suspend block in viewModelScope, and then either
 * clears loading or passes the exception to failed. The token and shop name are kept in the
 * application's session. An expiry signal from the app's signedOut flow triggers a local sign-out.
 */
package com.obvofen.customer

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obvofen.core.api.OrderLineRequest
import com.obvofen.core.api.OtpVerifyRequest
import com.obvofen.core.api.PasswordLoginRequest
import com.obvofen.core.api.PhoneRequest
import com.obvofen.core.api.PlaceOrderRequest
import com.obvofen.core.api.Product
import com.obvofen.core.api.ProfileUpdate
import com.obvofen.core.api.Sku
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CustomerViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as CustomerApp
    private val api = app.client.api

    /**
     * A saved token means the user starts signed in, and init then loads the shop straight away.
     */
    private val _state = MutableStateFlow(CustomerState(signedIn = app.session.token != null))
    val state: StateFlow<CustomerState> = _state

    init {
        if (_state.value.signedIn) loadShop()
        viewModelScope.launch {
            // On expiry the local session is cleared without sending a logout request.
            app.signedOut.collect { expired -> if (expired) signOut(callServer = false) }
        }
    }

    /**
     * Turns any exception into user-facing error text through client.describe, passing it the
     * offline and generic strings to choose from.
     */
    private fun failed(e: Throwable) = _state.update {
        it.copy(
            loading = false,
            error = app.client.describe(
                e,
                app.getString(com.obvofen.core.R.string.ks_offline),
                app.getString(com.obvofen.core.R.string.ks_error),
            ),
        )
    }

    private fun run(block: suspend () -> Unit) {
        _state.update { it.copy(loading = true, error = null, message = null) }
        viewModelScope.launch {
            try {
                block()
                _state.update { it.copy(loading = false) }
            } catch (e: Throwable) {
                failed(e)
            }
        }
    }

    fun clearMessages() = _state.update { it.copy(error = null, message = null) }

    // ---- Auth ----

    fun requestCode(phone: String) = run {
        // Keeps the last ten digits, so "+91 98765-43210" gives "919876543210" and then
        // "9876543210".
        val digits = phone.filter(Char::isDigit).takeLast(10)
        val r = api.requestOtp(PhoneRequest(digits))
        _state.update { it.copy(phone = digits, otpSent = r.sent, devCode = r.devCode) }
    }

    fun changeNumber() = _state.update { it.copy(otpSent = false, devCode = null, error = null) }

    fun verifyCode(code: String) = run {
        // Uses the phone number stored by requestCode, not a fresh input.
        val r = api.verifyOtp(OtpVerifyRequest(_state.value.phone, code.trim(), Build.MODEL ?: "Android"))
        app.session.signIn(r.token, r.retailer.shopName)
        // Clears any expiry flag left over from an earlier session.
        app.signedOut.value = false
        _state.update { it.copy(signedIn = true, retailer = r.retailer, otpSent = false, devCode = null) }
        // fetchShop runs inside the same run block, so its failures also go to failed, and loading
        // stays set until it finishes.
        fetchShop()
    }

    /** Signs in with phone number and password. */
    fun passwordSignIn(phone: String, password: String) = run {
        val digits = phone.filter(Char::isDigit).takeLast(10)
        val r = api.passwordLogin(PasswordLoginRequest(digits, password.trim(), Build.MODEL ?: "Android"))
        app.session.signIn(r.token, r.retailer.shopName)
        app.signedOut.value = false
        _state.update { it.copy(signedIn = true, phone = digits, retailer = r.retailer, otpSent = false, devCode = null) }
        fetchShop()
    }

    fun signOut(callServer: Boolean = true) {
        viewModelScope.launch {
            // A failed logout call is ignored, so the local sign-out below always happens.
            if (callServer) runCatching { api.logout() }
            app.session.signOut()
            // Resetting to a default state drops the cart, orders and retailer along with the
            // sign-in.
            _state.value = CustomerState()
        }
    }

    // ---- Shop ----

    fun loadShop() = run { fetchShop() }

    private suspend fun fetchShop() {
        val retailer = api.me().data
        val catalogue = api.catalogue()
        // If suggestions fail they become an empty map, but failures in me or catalogue abort the
        // whole load.
        val suggested = runCatching {
            api.suggested().items.associate { it.skuId to it.qty }
        }.getOrDefault(emptyMap())
        _state.update { it.copy(retailer = retailer, catalogue = catalogue, suggested = suggested) }
    }

    fun selectCategory(id: Long?) = _state.update { it.copy(selectedCategory = id) }

    /** Sets a SKU's cart quantity, raised to its minimum order quantity; zero or less removes it. */
    fun setQty(sku: Sku, qty: Int) = _state.update {
        val cart = it.cart.toMutableMap()
        // With minOrderQty 6, a qty of 2 is stored as 6, and a qty of 0 removes the SKU.
        if (qty <= 0) cart.remove(sku.id) else cart[sku.id] = maxOf(qty, sku.minOrderQty)
        it.copy(cart = cart)
    }

    fun reorder() = _state.update {
        // Keep only suggestions still in the catalogue.
        val known = it.catalogue.products.flatMap(Product::skus).map(Sku::id).toSet()
        // Map addition lets suggested quantities replace any cart quantities for the same SKU, and
        // they are not raised to the minimum.
        it.copy(cart = it.cart + it.suggested.filterKeys(known::contains))
    }

    fun placeOrder(paymentMethod: String, notes: String) = run {
        // An empty cart sends an empty item list.
        val lines = _state.value.cart.map { (skuId, qty) -> OrderLineRequest(skuId, qty) }
        val order = api.placeOrder(
            PlaceOrderRequest(items = lines, paymentMethod = paymentMethod, notes = notes.ifBlank { null })
        ).data
        _state.update {
            // it.cart is read before the cart is cleared, so the order just placed becomes the
            // suggestion.
            it.copy(cart = emptyMap(), placedOrder = order, suggested = it.cart) // this order becomes the new suggestion
        }
    }

    fun placedSeen() = _state.update { it.copy(placedOrder = null) }

    // ---- Orders ----

    fun loadOrders() = run {
        val page = api.orders()
        _state.update { it.copy(orders = page.data) }
    }

    fun openOrder(number: String) = run {
        // Clears the previous order so it isn't shown while the new one loads.
        _state.update { it.copy(order = null) }
        val order = api.order(number).data
        _state.update { it.copy(order = order) }
    }

    // ---- Account ----

    fun saveProfile(update: ProfileUpdate) = run {
        val r = api.updateMe(update).data
        _state.update { it.copy(retailer = r, message = app.getString(R.string.account_saved)) }
    }
}
