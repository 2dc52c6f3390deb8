/*
 * Runs the team endpoints and describe against a StubBackend. The token field is what the client's
 * provider lambda returns, so assigning it switches the account for later calls, and unauthorized
 * counts the 401 callbacks.
 */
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

    /**
     * Signs in as the team user and keeps its token for the calls that follow.
     */
    private suspend fun teamLogin() = api.teamLogin(TeamLoginRequest("driver@obvofen.test", "drive123", "t")).also { token = it.token }

    /** Places an order as the seeded retailer and returns its id; the team user is signed in after. */
    private suspend fun placeOrder(): Long {
        token = api.passwordLogin(PasswordLoginRequest("9876543210", "secret123", "t")).token
        // The order goes in under the retailer's token, and only then does the team sign-in
        // replace it.
        return api.placeOrder(PlaceOrderRequest(listOf(OrderLineRequest(100, 2)), "cod")).data.id.also { teamLogin() }
    }

    /** What describe says of the failure of [call]. */
    private fun describe(call: suspend () -> Any) = client.describe(runCatching { runBlocking { call() } }.exceptionOrNull()!!, "offline", "error")

    @Test fun teamSignInAndProfile() = runBlocking {
        assertEquals(teamLogin().user, api.teamMe())
    }

    @Test fun deliveriesOfADayOrAll() = runBlocking {
        val id = placeOrder()
        assertEquals("Ravi Stores", api.deliveries().data.single { it.id == id }.retailer?.shopName)
        // A freshly placed order is expected under tomorrow's date and not under today's.
        assertEquals(listOf(id), api.deliveries(LocalDate.now().plusDays(1).toString()).data.map { it.id })
        assertTrue(api.deliveries(LocalDate.now().toString()).data.isEmpty())
    }

    @Test fun dispatchAnOrder() = runBlocking {
        val id = placeOrder()
        assertEquals("dispatched", api.dispatch(id).data.status)
        assertEquals("dispatched", api.deliveries().data.single().status)
    }

    @Test fun deliverWithAPhotoAndFields() = runBlocking {
        val photo = MultipartBody.Part.createFormData("photo", "door.jpg", byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaType()))
        // Fields and the photo go as multipart parts, the photo as a small JPEG body.
        val order = api.deliver(placeOrder(), mapOf("payment_status" to "paid".toRequestBody()), photo).data
        assertEquals("delivered" to "paid", order.status to order.paymentStatus)
        // A delivered order leaves the deliveries list.
        assertTrue(api.deliveries().data.isEmpty())
    }

    @Test fun errorsAreDescribedAndA401SignalsExpiry() {
        assertEquals("The email or password is wrong.", describe { api.teamLogin(TeamLoginRequest("driver@obvofen.test", "no", "t")) })
        // A path the backend doesn't serve gives an error without a readable message, so describe
        // falls back to the error text.
        assertEquals("error", describe { ApiClient(backend.url.replace("api/v1", "none"), { null }, {}).api.teamMe() })
        // The failed calls so far were not 401s, so the callback has not run.
        assertEquals(0, unauthorized)
        token = "revoked"
        // An unknown token gets a 401: the body's message is shown and the callback runs once.
        assertEquals("Unauthenticated.", describe { api.teamMe() })
        assertEquals(1, unauthorized)
        // With the server gone the connection fails with an IOException, so describe gives the
        // offline text.
        backend.stop()
        assertEquals("offline", describe { api.teamMe() })
    }
}
