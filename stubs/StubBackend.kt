// Backend stand-in: a small in-memory replacement of the shop's backend API (/api/v1/) for runs and
// tests on loopback, seeded from stubs/seed.json. It sends no SMS: the OTP code comes back as dev_code.
package com.obvofen.stubs

import com.obvofen.core.api.Catalogue
import com.obvofen.core.api.CustomerSession
import com.obvofen.core.api.DataEnvelope
import com.obvofen.core.api.Order
import com.obvofen.core.api.OrderItem
import com.obvofen.core.api.OrderRetailer
import com.obvofen.core.api.OtpSent
import com.obvofen.core.api.Page
import com.obvofen.core.api.ProfileUpdate
import com.obvofen.core.api.Retailer
import com.obvofen.core.api.Suggested
import com.obvofen.core.api.SuggestedItem
import com.obvofen.core.api.TeamSession
import com.obvofen.core.api.TeamUser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlin.random.Random

@Serializable class SeedRetailer(val password: String? = null, val retailer: Retailer)
@Serializable class SeedTeamUser(val email: String, val password: String, val user: TeamUser)
@Serializable class Seed(val catalogue: Catalogue, val retailers: List<SeedRetailer>, val team: List<SeedTeamUser>)

class StubBackend(seedFile: File = File("stubs/seed.json")) {
    private class Fail(val code: Int, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    private val seed = json.decodeFromString<Seed>(seedFile.readText())
    private val retailers = seed.retailers.associate { it.retailer.id to it.retailer }.toMutableMap()
    private val passwords = seed.retailers.associate { it.retailer.id to it.password }
    private val codes = mutableMapOf<String, Pair<String, Instant>>()
    private val tokens = mutableMapOf<String, Any>() // token to retailer id (Long) or TeamUser
    private val orders = mutableListOf<Order>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Every request as "METHOD path", in order. */
    val calls = mutableListOf<String>()
    val url get() = "http://127.0.0.1:${server.address.port}/api/v1/"

    init {
        server.createContext("/api/v1/") { ex -> synchronized(this) { handle(ex) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/v1/")
        val route = "${ex.requestMethod} $path".also { calls += it }
        val (code, body) = try {
            200 to route(ex, route, path.split("/"))
        } catch (f: Fail) {
            f.code to """{"message":${json.encodeToString(f.message)}}"""
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, route: String, p: List<String>): String {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val me by lazy { retailers[tokens[token] as? Long ?: throw Fail(401, "Unauthenticated.")]!! }
        val teamUser by lazy { tokens[token] as? TeamUser ?: throw Fail(401, "Unauthenticated.") }
        val body by lazy { json.parseToJsonElement(ex.requestBody.readBytes().decodeToString()).jsonObject }
        return when {
            route == "POST auth/otp/request" -> {
                val phone = body.str("phone").orEmpty()
                if (!Regex("\\d{10}").matches(phone)) throw Fail(422, "Enter a 10-digit mobile number.")
                val code = "%06d".format(Random.nextInt(1_000_000))
                codes[phone] = code to Instant.now().plusSeconds(300)
                json.encodeToString(OtpSent(sent = true, expiresIn = 300, devCode = code))
            }
            route == "POST auth/otp/verify" -> {
                val phone = body.str("phone").orEmpty()
                val sent = codes[phone]
                if (sent == null || sent.first != body.str("code") || sent.second.isBefore(Instant.now())) {
                    throw Fail(422, "The code is wrong or has expired.")
                }
                codes.remove(phone)
                val known = retailers.values.firstOrNull { it.phone == phone }
                val retailer = known ?: Retailer(id = (retailers.keys.maxOrNull() ?: 0) + 1, shopName = "", phone = phone)
                retailers[retailer.id] = retailer
                json.encodeToString(CustomerSession(signIn(retailer.id), retailer, isNew = known == null))
            }
            route == "POST auth/password" -> {
                val r = retailers.values.firstOrNull {
                    it.phone == body.str("phone") && passwords[it.id] != null && passwords[it.id] == body.str("password")
                } ?: throw Fail(422, "The phone number or password is wrong.")
                json.encodeToString(CustomerSession(signIn(r.id), r))
            }
            route == "POST auth/logout" -> { me; tokens.remove(token); "{}" }
            route == "GET me" -> json.encodeToString(DataEnvelope(withCredit(me)))
            route == "PUT me" -> {
                val u = json.decodeFromJsonElement(ProfileUpdate.serializer(), body)
                val r = me.copy(
                    shopName = u.shopName ?: me.shopName, ownerName = u.ownerName ?: me.ownerName,
                    district = u.district ?: me.district, town = u.town ?: me.town, address = u.address ?: me.address,
                    pincode = u.pincode ?: me.pincode, language = u.language ?: me.language,
                )
                retailers[r.id] = r
                json.encodeToString(DataEnvelope(withCredit(r)))
            }
            route == "GET catalogue" -> { me; json.encodeToString(seed.catalogue) }
            route == "POST orders" -> json.encodeToString(DataEnvelope(placeOrder(me, body)))
            route == "GET orders" -> json.encodeToString(Page(ordersOf(me).map { it.copy(items = null) }))
            route == "GET orders/suggested" -> {
                val last = ordersOf(me).firstOrNull()?.items.orEmpty()
                json.encodeToString(Suggested(last.map { SuggestedItem(it.skuId!!, it.qty, it.description) }))
            }
            route.startsWith("GET orders/") && p.size == 2 ->
                json.encodeToString(DataEnvelope(ordersOf(me).firstOrNull { it.number == p[1] } ?: throw Fail(404, "Order not found.")))
            route == "POST team/login" -> {
                val t = seed.team.firstOrNull { it.email == body.str("email") && it.password == body.str("password") }
                    ?: throw Fail(422, "The email or password is wrong.")
                val session = TeamSession(UUID.randomUUID().toString(), t.user)
                tokens[session.token] = t.user
                json.encodeToString(session)
            }
            route == "GET team/me" -> json.encodeToString(teamUser)
            route == "GET team/deliveries" -> {
                teamUser
                val date = ex.requestURI.query?.split("&")?.firstOrNull { it.startsWith("date=") }?.substringAfter("=")
                json.encodeToString(Page(orders.filter {
                    it.status != "delivered" && it.status != "cancelled" && (date == null || it.deliveryDate == date)
                }))
            }
            route.startsWith("POST team/orders/") && p.size == 4 -> {
                teamUser
                val i = orders.indexOfFirst { it.id == p[2].toLongOrNull() }
                if (i < 0) throw Fail(404, "Order not found.")
                orders[i] = when (p[3]) {
                    "dispatch" -> orders[i].copy(status = "dispatched")
                    "deliver" -> deliver(orders[i], ex)
                    else -> throw Fail(404, "Not found.")
                }
                json.encodeToString(DataEnvelope(orders[i]))
            }
            else -> throw Fail(404, "Not found.")
        }
    }

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull

    private fun signIn(retailerId: Long) = UUID.randomUUID().toString().also { tokens[it] = retailerId }

    private fun ordersOf(r: Retailer) = orders.filter { it.retailer?.id == r.id }.reversed()

    private fun withCredit(r: Retailer) = r.copy(creditAvailable = r.creditLimit -
        ordersOf(r).filter { it.paymentMethod == "credit" && it.paymentStatus != "paid" && it.status != "cancelled" }.sumOf { it.total })

    private fun placeOrder(me: Retailer, body: JsonObject): Order {
        val method = body.str("payment_method")
        if (method !in listOf("cod", "upi", "credit")) throw Fail(422, "Choose cod, upi or credit.")
        val items = body["items"]!!.jsonArray.map { line ->
            val o = line.jsonObject
            val skuId = o["sku_id"]!!.jsonPrimitive.long
            val qty = o["qty"]!!.jsonPrimitive.int
            val product = seed.catalogue.products.firstOrNull { pr -> pr.skus.any { it.id == skuId } }
                ?: throw Fail(422, "Unknown product $skuId.")
            val sku = product.skus.first { it.id == skuId }
            if (qty < sku.minOrderQty) throw Fail(422, "${product.name} ${sku.packSize}: order at least ${sku.minOrderQty}.")
            OrderItem(skuId, "${product.name} ${sku.packSize}", qty, sku.price, product.gstRate, sku.price * qty)
        }
        if (items.isEmpty()) throw Fail(422, "The cart is empty.")
        val subtotal = items.sumOf { it.lineTotal }
        val tax = items.sumOf { it.lineTotal * it.gstRate / 100 }
        if (method == "credit") {
            if (!me.canUseCredit) throw Fail(422, "Credit is not open for this shop.")
            if (subtotal + tax > withCredit(me).creditLeft) throw Fail(422, "The total is more than the credit left.")
        }
        val order = Order(
            id = orders.size + 1L, number = "KS-%05d".format(orders.size + 1), status = "placed", paymentMethod = method!!,
            subtotal = subtotal, tax = tax, total = subtotal + tax, deliveryDate = LocalDate.now().plusDays(1).toString(),
            notes = body.str("notes"), placedAt = Instant.now().toString(), items = items,
            retailer = OrderRetailer(me.id, me.code, me.shopName, me.phone, me.address, me.town, me.district, me.language),
        )
        orders += order
        return order
    }

    private fun deliver(order: Order, ex: HttpExchange): Order {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: throw Fail(422, "Send the form as multipart.")
        val reader = MultipartReader(ex.requestBody.readBytes().toResponseBody(type.toMediaType()))
        val fields = mutableMapOf<String, String>()
        var photo = false
        while (true) {
            val part = reader.nextPart() ?: break
            val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
            if (name == "photo") photo = part.body.readByteArray().isNotEmpty() else if (name != null) fields[name] = part.body.readUtf8()
        }
        if (!photo) throw Fail(422, "A delivery photo is required.")
        return order.copy(
            status = "delivered", deliveredAt = Instant.now().toString(),
            paymentStatus = fields["payment_status"] ?: order.paymentStatus, notes = fields["notes"] ?: order.notes,
        )
    }
}
