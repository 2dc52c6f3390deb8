package com.obvofen.core

import com.obvofen.core.api.ApiClient
import com.obvofen.core.api.OrderLineRequest
import com.obvofen.core.api.PasswordLoginRequest
import com.obvofen.core.api.PlaceOrderRequest
import com.obvofen.core.api.TeamLoginRequest
import com.obvofen.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private val backend = StubBackend()
    private var token: String? = null
    private var unauthorized = 0
    private val client = ApiClient(backend.url, { token }, { unauthorized++ })
    private val api = client.api

    @After fun stop() = backend.stop()

    private suspend fun teamLogin() { token = api.teamLogin(TeamLoginRequest("driver@obvofen.test", "drive123", "test")).token }

    /** Places an order as the seeded retailer and returns its id; the team user is signed in after. */
    private suspend fun placeOrder(): Long {
        token = api.passwordLogin(PasswordLoginRequest("9876543210", "secret123", "test")).token
        val order = api.placeOrder(PlaceOrderRequest(listOf(OrderLineRequest(100, 2)), "cod")).data
        teamLogin()
        return order.id
    }

    @Test fun teamSignInAndProfile() = runBlocking {
        val session = api.teamLogin(TeamLoginRequest("driver@obvofen.test", "drive123", "test"))
        token = session.token
        assertEquals("Anil", session.user.name)
        assertEquals(session.user, api.teamMe())
    }

    @Test fun deliveriesOfADayOrAll() = runBlocking {
        val id = placeOrder()
        assertEquals(listOf(id), api.deliveries().data.map { it.id })
        assertEquals("Ravi Stores", api.deliveries().data.single().retailer?.shopName)
        assertEquals(listOf(id), api.deliveries(LocalDate.now().plusDays(1).toString()).data.map { it.id })
        assertTrue(api.deliveries(LocalDate.now().toString()).data.isEmpty())
    }

    @Test fun dispatchAnOrder() = runBlocking {
        val id = placeOrder()
        assertEquals("dispatched", api.dispatch(id).data.status)
        assertEquals("dispatched", api.deliveries().data.single().status)
    }

    @Test fun deliverWithAPhotoAndFields() = runBlocking {
        val id = placeOrder()
        val photo = MultipartBody.Part.createFormData("photo", "door.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        val order = api.deliver(id, mapOf("payment_status" to "paid".toRequestBody()), photo).data
        assertEquals("delivered", order.status)
        assertEquals("paid", order.paymentStatus)
        assertTrue(api.deliveries().data.isEmpty())
    }

    @Test fun errorsAreDescribedAndA401SignalsExpiry() = runBlocking {
        val wrong = runCatching { api.teamLogin(TeamLoginRequest("driver@obvofen.test", "nope", "test")) }.exceptionOrNull()!!
        assertEquals("The email or password is wrong.", client.describe(wrong, "offline", "error"))
        val elsewhere = ApiClient(backend.url.replace("api/v1", "none"), { null }, {})
        val noMessage = runCatching { elsewhere.api.teamMe() }.exceptionOrNull()!!
        assertEquals("error", client.describe(noMessage, "offline", "error"))
        assertEquals(0, unauthorized)
        token = "revoked"
        val expired = runCatching { api.teamMe() }.exceptionOrNull()!!
        assertEquals(1, unauthorized)
        assertEquals("Unauthenticated.", client.describe(expired, "offline", "error"))
        assertEquals("error", client.describe(IllegalStateException(), "offline", "error"))
        backend.stop()
        val offline = runCatching { api.teamMe() }.exceptionOrNull()!!
        assertEquals("offline", client.describe(offline, "offline", "error"))
    }
}
