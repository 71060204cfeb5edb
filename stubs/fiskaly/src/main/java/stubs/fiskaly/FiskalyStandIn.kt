// Stand-in for the Fiskaly-style cloud TSE server (the signing API v2 that tse's
// fiskaly/api/FiskalySignService calls), which can't be reached here. It keeps its TSSs in memory
// and signs for real, each TSS with its own EC key. Field names are those of fiskaly/api/Data.java.
// Start: java -cp ... stubs.fiskaly.FiskalyStandInKt [port] [apiKey] [apiSecret]
// (defaults 8090, test-key, test-secret); the base URL is then http://127.0.0.1:<port>/api/v2.
package stubs.fiskaly

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.time.Instant
import java.util.Base64
import java.util.HexFormat
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.Json

private const val ACCESS_SECONDS = 300L
private const val REFRESH_SECONDS = 3600L
private const val MAX_CLIENTS = 100L
private const val MAX_ACTIVE_TRANSACTIONS = 500L

private class ApiError(val status: HttpStatusCode, message: String) : Exception(message)

private class Client(val id: String, val serialNumber: String, var state: String = "REGISTERED", val created: Long)

private class Tx(
    val id: String, val number: Long, val clientId: String, val timeStart: Long,
    var revision: Long = 0, var state: String = "ACTIVE", var timeEnd: Long? = null,
    var processData: String = "", var processType: String = "", var last: JsonObject? = null,
)

private class Tss(val id: String, val created: Long) {
    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    val publicKey: ByteArray = keys.public.encoded
    val privateKey: PrivateKey = keys.private
    val serialNumber: String = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(publicKey))
    val adminPuk: String = (1..10).map { "0123456789".random() }.joinToString("")
    var adminPin: String? = null
    var adminLoggedIn = false
    var state = "CREATED"
    var description = ""
    var signatureCounter = 0L
    var transactionCounter = 0L
    val clients = linkedMapOf<String, Client>()
    val transactions = linkedMapOf<String, Tx>()
    val exports = linkedMapOf<String, JsonObject>()

    fun sign(message: ByteArray): String = Base64.getEncoder().encodeToString(
        Signature.getInstance("SHA256withECDSAinP1363Format").run {
            initSign(privateKey)
            update(message)
            sign()
        })
}

/**
 * The API's state: the one key pair it accepts, the tokens it gave out, and its TSSs.
 */
class FiskalyStandIn(private val apiKey: String, private val apiSecret: String) {
    private val accessTokens = mutableMapOf<String, Long>()
    private val refreshTokens = mutableMapOf<String, Long>()
    private val tsss = linkedMapOf<String, Tss>()
    private val now get() = Instant.now().epochSecond

    @Synchronized
    internal fun auth(request: JsonObject): JsonObject {
        val refresh = request.text("refresh_token")
        val valid = if (refresh != null) (refreshTokens.remove(refresh) ?: 0) > now
        else request.text("api_key") == apiKey && request.text("api_secret") == apiSecret
        if (!valid) throw ApiError(HttpStatusCode.Unauthorized, "invalid credentials")
        val access = UUID.randomUUID().toString()
        val newRefresh = UUID.randomUUID().toString()
        accessTokens[access] = now + ACCESS_SECONDS
        refreshTokens[newRefresh] = now + REFRESH_SECONDS
        return buildJsonObject {
            put("access_token", access)
            put("access_token_expires_in", ACCESS_SECONDS)
            put("refresh_token", newRefresh)
            put("refresh_token_expires_in", REFRESH_SECONDS)
            putJsonObject("access_token_claims") { put("env", "TEST") }
        }
    }

    @Synchronized
    internal fun authorize(header: String?) {
        val token = header?.removePrefix("Bearer ")
        if ((accessTokens[token] ?: 0) <= now) throw ApiError(HttpStatusCode.Unauthorized, "access token missing or expired")
    }

    private fun tss(id: String) = tsss[id] ?: throw ApiError(HttpStatusCode.NotFound, "TSS $id not found")

    @Synchronized
    internal fun createTss(id: String): JsonObject {
        if (id in tsss) throw ApiError(HttpStatusCode.Conflict, "TSS $id exists")
        val tss = Tss(id, now).also { tsss[id] = it }
        return JsonObject(tssJson(tss) + ("admin_puk" to JsonPrimitive(tss.adminPuk)))
    }

    @Synchronized
    internal fun retrieveTss(id: String) = tssJson(tss(id))

    @Synchronized
    internal fun listTss(query: Query) = page(tsss.values.map(::tssJson), query)

    /**
     * The TSS goes CREATED, UNINITIALIZED, INITIALIZED (the admin logged in), and any state may
     * end in DISABLED.
     */
    @Synchronized
    internal fun updateTss(id: String, request: JsonObject): JsonObject {
        val tss = tss(id)
        request.text("description")?.let { tss.description = it }
        when (val target = request.text("state")) {
            null, tss.state -> {}
            "UNINITIALIZED" -> if (tss.state == "CREATED") tss.state = target else conflict(tss, target)
            "INITIALIZED" -> {
                if (tss.state != "UNINITIALIZED") conflict(tss, target)
                requireAdmin(tss)
                tss.state = target
            }
            "DISABLED" -> tss.state = target
            else -> conflict(tss, target)
        }
        return tssJson(tss)
    }

    private fun conflict(tss: Tss, target: String): Nothing =
        throw ApiError(HttpStatusCode.Conflict, "TSS ${tss.id} can't go from ${tss.state} to $target")

    private fun requireAdmin(tss: Tss) {
        if (!tss.adminLoggedIn) throw ApiError(HttpStatusCode.Unauthorized, "admin not logged in")
    }

    @Synchronized
    internal fun changeAdminPin(id: String, request: JsonObject): JsonObject {
        val tss = tss(id)
        if (request.text("admin_puk") != tss.adminPuk) throw ApiError(HttpStatusCode.Unauthorized, "wrong PUK")
        val pin = request.text("new_admin_pin")
        if (pin == null || pin.length < 6) throw ApiError(HttpStatusCode.BadRequest, "the admin PIN needs 6 characters or more")
        tss.adminPin = pin
        tss.adminLoggedIn = false
        return tssJson(tss)
    }

    @Synchronized
    internal fun adminAuth(id: String, request: JsonObject): JsonObject {
        val tss = tss(id)
        if (tss.adminPin == null || request.text("admin_pin") != tss.adminPin) throw ApiError(HttpStatusCode.Unauthorized, "wrong PIN")
        tss.adminLoggedIn = true
        return JsonObject(emptyMap())
    }

    @Synchronized
    internal fun adminLogout(id: String): JsonObject {
        tss(id).adminLoggedIn = false
        return JsonObject(emptyMap())
    }

    @Synchronized
    internal fun createClient(id: String, clientId: String, request: JsonObject): JsonObject {
        val tss = tss(id)
        if (tss.state != "INITIALIZED") throw ApiError(HttpStatusCode.Conflict, "TSS ${tss.id} is ${tss.state}")
        requireAdmin(tss)
        if (clientId in tss.clients) throw ApiError(HttpStatusCode.Conflict, "client $clientId exists")
        if (tss.clients.size >= MAX_CLIENTS) throw ApiError(HttpStatusCode.Conflict, "too many clients")
        val serial = request.text("serial_number") ?: throw ApiError(HttpStatusCode.BadRequest, "serial_number missing")
        val client = Client(clientId, serial, created = now).also { tss.clients[clientId] = it }
        return clientJson(tss, client)
    }

    @Synchronized
    internal fun listClients(id: String, query: Query): JsonObject {
        val tss = tss(id)
        return page(tss.clients.values.map { clientJson(tss, it) }, query)
    }

    /**
     * Revision 1 starts a transaction; each later call names the next revision. A FINISHED or
     * CANCELLED state ends it. Each call is signed.
     */
    @Synchronized
    internal fun updateTx(id: String, txId: String, revision: Long?, request: JsonObject): JsonObject {
        val tss = tss(id)
        if (tss.state != "INITIALIZED") throw ApiError(HttpStatusCode.Conflict, "TSS ${tss.id} is ${tss.state}")
        val clientId = request.text("client_id") ?: throw ApiError(HttpStatusCode.BadRequest, "client_id missing")
        val client = tss.clients[clientId]?.takeIf { it.state == "REGISTERED" }
            ?: throw ApiError(HttpStatusCode.Conflict, "client $clientId not registered")
        val target = request.text("state") ?: throw ApiError(HttpStatusCode.BadRequest, "state missing")
        val tx = tss.transactions[txId] ?: run {
            if (revision != 1L) throw ApiError(HttpStatusCode.NotFound, "transaction $txId not found")
            if (tss.transactions.values.count { it.state == "ACTIVE" } >= MAX_ACTIVE_TRANSACTIONS)
                throw ApiError(HttpStatusCode.Conflict, "too many active transactions")
            Tx(txId, ++tss.transactionCounter, clientId, now).also { tss.transactions[txId] = it }
        }
        if (tx.state != "ACTIVE") throw ApiError(HttpStatusCode.Conflict, "transaction $txId is ${tx.state}")
        if (revision != tx.revision + 1) throw ApiError(HttpStatusCode.Conflict, "revision ${tx.revision + 1} expected")
        if (target !in listOf("ACTIVE", "FINISHED", "CANCELLED")) throw ApiError(HttpStatusCode.BadRequest, "state $target")
        val raw = request["schema"]?.jsonObject?.get("raw")?.jsonObject
        tx.processData = raw?.text("process_data") ?: ""
        tx.processType = raw?.text("process_type") ?: ""
        tx.revision = revision
        tx.state = target
        val operation = when {
            revision == 1L -> "StartTransaction"
            target == "ACTIVE" -> "UpdateTransaction"
            else -> "FinishTransaction"
        }
        val logTime = now
        if (target != "ACTIVE") tx.timeEnd = logTime
        val counter = ++tss.signatureCounter
        val processData = String(Base64.getDecoder().decode(tx.processData))
        // The stub signs these fields joined by semicolons as plain text, whereas a fiskaly TSS
        // signs a log message structured as BSI TR-03151 lays down.
        val message = listOf(operation, client.serialNumber, tx.number, counter, logTime, tx.processType, processData)
            .joinToString(";")
        val signature = tss.sign(message.toByteArray())
        val publicKey = Base64.getEncoder().encodeToString(tss.publicKey)
        val qr = listOf("V0", client.serialNumber, tx.processType, processData, tx.number, counter, tx.timeStart,
            logTime, "ecdsa-plain-SHA256", "unixTime", signature, publicKey).joinToString(";")
        tx.last = buildJsonObject {
            put("_id", tx.id)
            put("_type", "TRANSACTION")
            put("number", tx.number)
            put("state", tx.state)
            put("latest_revision", tx.revision)
            put("client_id", client.id)
            put("client_serial_number", client.serialNumber)
            put("tss_id", tss.id)
            put("tss_serial_number", tss.serialNumber)
            put("time_start", tx.timeStart)
            tx.timeEnd?.let { put("time_end", it) }
            put("qr_code_data", qr)
            putJsonObject("schema") { putJsonObject("raw") { put("process_data", tx.processData); put("process_type", tx.processType) } }
            putJsonObject("log") { put("operation", operation); put("timestamp", logTime); put("timestamp_format", "unixTime") }
            putJsonObject("signature") {
                put("value", signature)
                put("algorithm", "ecdsa-plain-SHA256")
                put("counter", counter.toString())
                put("public_key", publicKey)
            }
        }
        return tx.last!!
    }

    @Synchronized
    internal fun listTx(id: String, query: Query) = page(tss(id).transactions.values.mapNotNull { it.last }, query)

    /**
     * Gathers the TSS's signed transactions as one export, done at once.
     */
    @Synchronized
    internal fun triggerExport(id: String, exportId: String): JsonObject {
        val tss = tss(id)
        if (exportId in tss.exports) throw ApiError(HttpStatusCode.Conflict, "export $exportId exists")
        // The export is COMPLETED at once, with the signed transactions inline as a JSON data
        // array; in the fiskaly SIGN DE API an export is only triggered here, finishes later on
        // its own, and its contents are fetched as a TAR file.
        val export = buildJsonObject {
            put("_id", exportId)
            put("_type", "EXPORT")
            put("tss_id", tss.id)
            put("state", "COMPLETED")
            put("time_request", now)
            put("time_start", now)
            put("time_end", now)
            put("estimated_time_of_completion", now)
            put("data", JsonArray(tss.transactions.values.mapNotNull { it.last }))
        }
        tss.exports[exportId] = export
        return export
    }

    @Synchronized
    internal fun retrieveExport(id: String, exportId: String) =
        tss(id).exports[exportId] ?: throw ApiError(HttpStatusCode.NotFound, "export $exportId not found")

    @Synchronized
    internal fun listExports(id: String, query: Query) = page(tss(id).exports.values.toList(), query)

    private fun tssJson(tss: Tss) = buildJsonObject {
        put("_id", tss.id)
        put("_type", "TSS")
        put("_env", "TEST")
        put("_version", "2.0.0")
        put("state", tss.state)
        put("description", tss.description)
        put("serial_number", tss.serialNumber)
        put("public_key", Base64.getEncoder().encodeToString(tss.publicKey))
        put("signature_algorithm", "ecdsa-plain-SHA256")
        put("signature_timestamp_format", "unixTime")
        put("transaction_data_encoding", "UTF-8")
        put("signature_counter", tss.signatureCounter.toString())
        put("transaction_counter", tss.transactionCounter.toString())
        put("number_registered_clients", tss.clients.size.toLong())
        put("max_number_registered_clients", MAX_CLIENTS)
        put("number_active_transactions", tss.transactions.values.count { it.state == "ACTIVE" }.toLong())
        put("max_number_active_transactions", MAX_ACTIVE_TRANSACTIONS)
        put("supported_update_variants", "SIGNED")
        put("time_creation", tss.created)
    }

    private fun clientJson(tss: Tss, client: Client) = buildJsonObject {
        put("_id", client.id)
        put("_type", "CLIENT")
        put("serial_number", client.serialNumber)
        put("state", client.state)
        put("tss_id", tss.id)
        put("time_creation", client.created)
    }

    /**
     * Filters by states[i], sorts by order_by (as text, numbers by value) and cuts the page.
     */
    private fun page(items: List<JsonObject>, query: Query): JsonObject {
        val filtered = items.filter { query.states.isEmpty() || it.text("state") in query.states }
        val sorted = query.orderBy?.let { key ->
            filtered.sortedWith(compareBy<JsonObject> { it.text(key)?.toLongOrNull() }.thenBy { it.text(key) })
        } ?: filtered
        val ordered = if (query.order == "desc") sorted.reversed() else sorted
        return buildJsonObject {
            put("data", JsonArray(ordered.drop(query.offset).take(query.limit)))
            put("count", filtered.size.toLong())
        }
    }
}

internal data class Query(val orderBy: String?, val order: String?, val states: List<String>, val limit: Int, val offset: Int)

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

private fun ApplicationCall.query(): Query {
    val p = request.queryParameters
    val states = p.names().filter { it.startsWith("states[") }.sorted().mapNotNull { p[it] }
    return Query(p["order_by"], p["order"], states, p["limit"]?.toInt() ?: 100, p["offset"]?.toInt() ?: 0)
}

private suspend fun RoutingCall.body(): JsonObject =
    receiveText().takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())

private suspend fun RoutingCall.answer(api: FiskalyStandIn, authorized: Boolean = true, handler: suspend () -> JsonElement) {
    val (status, body) = try {
        if (authorized) api.authorize(request.headers["Authorization"])
        HttpStatusCode.OK to handler()
    } catch (e: ApiError) {
        e.status to buildJsonObject {
            put("status_code", e.status.value)
            put("error", e.status.description)
            put("message", e.message)
        }
    }
    respondText(body.toString(), ContentType.Application.Json, status)
}

/**
 * The stand-in as a server on 127.0.0.1, routes under /api/v2.
 */
fun fiskalyServer(port: Int, apiKey: String, apiSecret: String): EmbeddedServer<*, *> {
    val api = FiskalyStandIn(apiKey, apiSecret)
    return embeddedServer(CIO, port = port, host = "127.0.0.1") {
        routing {
            route("/api/v2") {
                post("/auth") { call.answer(api, authorized = false) { api.auth(call.body()) } }
                get("/tss") { call.answer(api) { api.listTss(call.query()) } }
                route("/tss/{tss}") {
                    put { call.answer(api) { api.createTss(call.parameters["tss"]!!) } }
                    get { call.answer(api) { api.retrieveTss(call.parameters["tss"]!!) } }
                    patch { call.answer(api) { api.updateTss(call.parameters["tss"]!!, call.body()) } }
                    patch("/admin") { call.answer(api) { api.changeAdminPin(call.parameters["tss"]!!, call.body()) } }
                    post("/admin/auth") { call.answer(api) { api.adminAuth(call.parameters["tss"]!!, call.body()) } }
                    post("/admin/logout") { call.answer(api) { api.adminLogout(call.parameters["tss"]!!) } }
                    get("/client") { call.answer(api) { api.listClients(call.parameters["tss"]!!, call.query()) } }
                    put("/client/{client}") {
                        call.answer(api) { api.createClient(call.parameters["tss"]!!, call.parameters["client"]!!, call.body()) }
                    }
                    get("/tx") { call.answer(api) { api.listTx(call.parameters["tss"]!!, call.query()) } }
                    put("/tx/{tx}") {
                        call.answer(api) {
                            api.updateTx(call.parameters["tss"]!!, call.parameters["tx"]!!,
                                call.request.queryParameters["tx_revision"]?.toLongOrNull(), call.body())
                        }
                    }
                    get("/export") { call.answer(api) { api.listExports(call.parameters["tss"]!!, call.query()) } }
                    put("/export/{export}") { call.answer(api) { api.triggerExport(call.parameters["tss"]!!, call.parameters["export"]!!) } }
                    get("/export/{export}") { call.answer(api) { api.retrieveExport(call.parameters["tss"]!!, call.parameters["export"]!!) } }
                }
            }
        }
    }
}

fun main(args: Array<String>) {
    fiskalyServer(
        args.getOrNull(0)?.toInt() ?: 8090,
        args.getOrNull(1) ?: "test-key",
        args.getOrNull(2) ?: "test-secret",
    ).start(wait = true)
}
