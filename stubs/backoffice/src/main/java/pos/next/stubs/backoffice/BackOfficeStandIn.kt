// Stand-in for the back-office server that the point of sale reports to (the counterpart of the
// cloud.apiv3 client library): serves the account and its master data under
// /api/v3/accounts/{accountId} with basic auth, and takes point-of-sale coupling, receipts, end-of-day
// statements, vouchers, customer orders and fiscal units, keeping them so they can be read back.
// Settings (system property or environment): backoffice.port / BACKOFFICE_PORT (8094),
// backoffice.user / BACKOFFICE_USER and backoffice.password / BACKOFFICE_PASSWORD (pos / pos),
// backoffice.seed / BACKOFFICE_SEED (a seed file; default: the one in the resources),
// backoffice.update.dir / BACKOFFICE_UPDATE_DIR (the files of the update-server stand-in served at /kup).
package pos.next.stubs.backoffice

import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.UserIdPrincipal
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.basic
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.io.File
import java.util.UUID
import java.math.BigDecimal
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import pos.next.stubs.updateserver.UpdateServerStandIn

/** The collection an API path names. */
private val collectionOfPath = mapOf(
    "pointsOfSale" to "pos", "receipts" to "receipt", "vouchers" to "voucher", "customerOrders" to "customer_order",
    "fiscalUnits" to "fiscal_unit", "users" to "user",
)

fun setting(name: String, default: String): String =
    System.getProperty(name) ?: System.getenv(name.uppercase().replace('.', '_')) ?: default

fun main() {
    val seed = setting("backoffice.seed", "").let { if (it.isEmpty()) defaultSeed() else File(it).readText() }
    val data = BackOfficeData.load(seed)
    val port = setting("backoffice.port", "8094").toInt()
    println("back-office stand-in on http://127.0.0.1:$port/api/v3 (account ${data.accountId})")
    val updateServer = UpdateServerStandIn(dataDir = File(setting("backoffice.update.dir", "update-server-data")))
    embeddedServer(CIO, port = port, host = "127.0.0.1") {
        backOffice(data, setting("backoffice.user", "pos"), setting("backoffice.password", "pos"), updateServer)
    }.start(wait = true)
}

fun defaultSeed(): String = BackOfficeData::class.java.getResource("/backoffice-seed.json")!!.readText()

private fun RoutingCall.query(): Map<String, String> = request.queryParameters.entries().associate { it.key to it.value.first() }

private suspend fun RoutingCall.body(): List<JsonObject> = receive<JsonArray>().map { it.jsonObject }

/** Serves the back office; with an update server, that one's routes too, under /kup (the server's update URL). */
fun Application.backOffice(data: BackOfficeData, username: String, password: String, updateServer: UpdateServerStandIn? = null) {
    install(ContentNegotiation) { json(BackOfficeData.json) }
    install(Authentication) {
        basic("backoffice") {
            validate { if (it.name == username && it.password == password) UserIdPrincipal(it.name) else null }
        }
    }
    updateServer?.run { module() }
    routing {
        // the installation check takes a server that answers its base address with a body as reachable
        get("/") { call.respondText("back-office stand-in") }
        get("/api/v3") { call.respondText("back-office stand-in") }
        authenticate("backoffice") {
            // another account id finds no route: 404
            route("/api/v3/accounts/${data.accountId}") {
                get { call.respond(data.account) }

                // master data and everything else that is kept: one page of a collection
                get("/{collection}") {
                    val path = call.parameters["collection"]!!
                    call.respond(data.page(collectionOfPath[path] ?: path, call.query()))
                }

                route("/pointsOfSale/{id}") {
                    get {
                        val key = call.parameters["id"]!!
                        val pos = data.get("pos", key) ?: data.collection("pos").values.firstOrNull { it.string("apiToken") == key }
                        if (pos == null) call.respond(HttpStatusCode.NotFound, "no such point of sale") else call.respond(pos)
                    }
                    patch {
                        val pos = data.get("pos", call.parameters["id"]!!)
                            ?: return@patch call.respond(HttpStatusCode.NotFound, "no such point of sale")
                        val update = call.receive<JsonObject>()
                        val query = call.query()
                        if (query["decouple"] == "true") {
                            if (pos.string("couplingId") != query["couplingId"]) {
                                return@patch call.respond(HttpStatusCode.Forbidden, "coupling id does not match")
                            }
                            data.merge("pos", pos, JsonObject(mapOf("coupled" to JsonPrimitive(false)))).let {
                                data.put("pos", JsonObject(it - "couplingId"))
                            }
                        } else {
                            val coupling = update.string("couplingId")?.let { mapOf("coupled" to JsonPrimitive(true)) } ?: emptyMap()
                            data.merge("pos", pos, data.withFiscalUnitId(JsonObject(update + coupling)))
                        }
                        call.respond(result(pos, action = "UPDATED"))
                    }
                    get("/endOfDayStatements") {
                        val posId = call.parameters["id"]!!
                        call.respond(data.page("end_of_day_statement", call.query()) { it.ref("pointOfSale") == posId })
                    }
                    post("/receipts") { call.addToPos("receipt", data, "number", "lastReceiptNumber") }
                    post("/endOfDayStatements") { call.addToPos("end_of_day_statement", data, "zCount", "lastZCount") }
                }
                patch("/pointsOfSale") {
                    call.respond(call.body().map { update ->
                        val pos = update.string("id")?.let { data.get("pos", it) }
                        if (pos == null) result(update, "ERROR", "NONE", "no such point of sale")
                        else result(data.merge("pos", pos, update), action = "UPDATED")
                    })
                }

                post("/vouchers") {
                    call.respond(call.body().map { voucher ->
                        val number = voucher.string("number") ?: "V%06d".format(data.collection("voucher").size + 1)
                        if (data.findByNumber("voucher", number) != null) return@map result(voucher, "ERROR", "NONE", "voucher number exists")
                        result(data.put("voucher", voucher.with("number" to JsonPrimitive(number),
                            "amount" to (voucher["amount"]?.takeIf { it != JsonNull } ?: JsonPrimitive(0)))))
                    })
                }
                post("/vouchers/{id}/transactions") {
                    val voucherId = call.parameters["id"]!!
                    val voucher = data.get("voucher", voucherId) ?: return@post call.respond(HttpStatusCode.NotFound, "no such voucher")
                    var balance = voucher.decimal("amount")
                    val results = call.body().map { transaction ->
                        balance += transaction.decimal("amount")
                        result(data.put("voucher_transaction", transaction.with("voucher" to buildJsonObject { put("id", voucherId) })))
                    }
                    data.merge("voucher", voucher, JsonObject(mapOf("amount" to JsonPrimitive(balance))))
                    call.respond(results)
                }
                delete("/vouchers/{id}/transactions/{transactionId}") {
                    val voucher = data.get("voucher", call.parameters["id"]!!)
                    val transaction = data.get("voucher_transaction", call.parameters["transactionId"]!!)
                    if (voucher == null || transaction == null || transaction.string("voided") == "true") {
                        return@delete call.respond(HttpStatusCode.NotFound, "no such voucher transaction")
                    }
                    data.merge("voucher_transaction", transaction, JsonObject(mapOf("voided" to JsonPrimitive(true))))
                    data.merge("voucher", voucher, JsonObject(mapOf("amount" to JsonPrimitive(voucher.decimal("amount") - transaction.decimal("amount")))))
                    call.respond(result(transaction, action = "UPDATED"))
                }

                get("/customerOrders/{id}") {
                    val order = data.get("customer_order", call.parameters["id"]!!)
                    if (order == null) call.respond(HttpStatusCode.NotFound, "no such customer order") else call.respond(order)
                }
                patch("/customerOrders/{id}") {
                    val order = data.get("customer_order", call.parameters["id"]!!)
                        ?: return@patch call.respond(HttpStatusCode.NotFound, "no such customer order")
                    call.respond(result(data.merge("customer_order", order, call.receive<JsonObject>()), action = "UPDATED"))
                }
                patch("/customerOrders") {
                    call.respond(call.body().map { update ->
                        val order = update.string("id")?.let { data.get("customer_order", it) }
                            ?: update.string("number")?.let { data.findByNumber("customer_order", it) }
                        if (order == null) result(update, "ERROR", "NONE", "no such customer order")
                        else result(data.merge("customer_order", order, update), action = "UPDATED")
                    })
                }

                post("/fiscalUnits") {
                    val addOnly = call.query()["writeMode"] != "ADD_OR_UPDATE"
                    call.respond(call.body().map { unit ->
                        val existing = unit.string("id")?.let { data.get("fiscal_unit", it) }
                            ?: unit.string("number")?.let { data.findByNumber("fiscal_unit", it) }
                        when {
                            existing == null -> result(data.put("fiscal_unit", unit))
                            addOnly -> result(unit, "ERROR", "NONE", "fiscal unit exists")
                            else -> result(data.merge("fiscal_unit", existing, unit), action = "UPDATED")
                        }
                    })
                }
                patch("/fiscalUnits") {
                    call.respond(call.body().map { update ->
                        val unit = update.string("id")?.let { data.get("fiscal_unit", it) }
                        if (unit == null) result(update, "ERROR", "NONE", "no such fiscal unit")
                        else result(data.merge("fiscal_unit", unit, update), action = "UPDATED")
                    })
                }
            }
        }
    }
}

/**
 * Gives a receipt what a back office adds when it stores one: an id for each item, and the id of the
 * fiscal unit that its finished fiscal transactions name by number.
 */
private fun BackOfficeData.completeReceipt(receipt: JsonObject): JsonObject {
    val items = (receipt["items"] as? JsonArray)?.map { item ->
        item.jsonObject.let { if (it.string("id") == null) it.with("id" to JsonPrimitive(UUID.randomUUID().toString())) else it }
    }
    val fiscal = (receipt["finishedFiscalTransactions"] as? JsonArray)?.map { withFiscalUnitId(it.jsonObject) }
    return receipt.with(*listOfNotNull(items?.let { "items" to JsonArray(it) }, fiscal?.let { "finishedFiscalTransactions" to JsonArray(it) }).toTypedArray())
}

/** The object with the id of the stored fiscal unit that its fiscalUnit reference names by number only. */
private fun BackOfficeData.withFiscalUnitId(value: JsonObject): JsonObject {
    val unit = value["fiscalUnit"] as? JsonObject
    val known = unit?.takeIf { it.string("id") == null }?.string("number")?.let { findByNumber("fiscal_unit", it) }
    return if (known == null) value else value.with("fiscalUnit" to unit.with("id" to known["id"]!!))
}

private fun JsonObject.decimal(field: String): BigDecimal = string(field)?.toBigDecimalOrNull() ?: BigDecimal.ZERO

/**
 * Takes receipts or end-of-day statements of a coupled point of sale (checked by its coupling id) and
 * moves the point of sale's last number or count along.
 */
private suspend fun RoutingCall.addToPos(collection: String, data: BackOfficeData, counterField: String, posField: String) {
    val posId = parameters["id"]!!
    val pos = data.get("pos", posId) ?: return respond(HttpStatusCode.NotFound, "no such point of sale")
    val query = query()
    if (query["couplingId"] != null && pos.string("couplingId") != query["couplingId"]) {
        return respond(HttpStatusCode.Forbidden, "point of sale is not coupled with this coupling id")
    }
    val prefix = pos.string("receiptNumberPrefix")
    val results = body().map { value ->
        if (value.string("id")?.let { data.get(collection, it) } != null) return@map result(value, "ERROR", "NONE", "already exists")
        val number = value.string("number")
        val numbered = if (collection == "receipt" && number != null && prefix != null && query["disableReceiptNumberPrefix"] != "true") {
            value.with("number" to JsonPrimitive("$prefix-$number"))
        } else value
        val completed = if (collection == "receipt") data.completeReceipt(numbered) else numbered
        val stored = data.put(collection, completed.with("pointOfSale" to buildJsonObject {
            put("id", posId); pos.string("number")?.let { put("number", it) }; pos.string("name")?.let { put("name", it) }
        }))
        stored[counterField]?.takeIf { it != JsonNull }?.let { counter -> data.merge("pos", data.get("pos", posId)!!, JsonObject(mapOf(posField to counter))) }
        result(stored)
    }
    respond(results)
}
