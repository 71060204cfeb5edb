/*
 * Stand-in for the update server that the updater logs into. It is no real update
 * server: it checks the client's signed login and hands out a token signed with its own key
 * (keys/ku-proxy.key), keeps one websocket per POS under {base}/kup/kuws, records every message
 * the POS sends, forwards commands given through the admin routes or the Kotlin API, serves files
 * under {base}/kup/file/{id} and stores uploads from {base}/kup/upload/{posId}/{commandId}.
 */
package pos.next.stubs.updateserver

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.application.pluginOrNull
import io.ktor.server.auth.UserIdPrincipal
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.authentication
import io.ktor.server.auth.bearer
import io.ktor.server.auth.principal
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receive
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.jvm.javaio.copyTo
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.interfaces.RSAPrivateKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/** Package of the commands (ProxyMessage) the client decodes. */
const val PROXY_PACKAGE = "net.selsania.korona.update.serviceproxycommunication.proxy."

class UpdateServerStandIn(
    private val host: String = "127.0.0.1",
    private val port: Int = 0,
    private val dataDir: File,
    /** lifetime of the tokens handed out at login */
    var tokenTtl: Duration = Duration.ofHours(1),
) : AutoCloseable {
    private val json = Json { ignoreUnknownKeys = true }
    private val clientKey: RSAPublicKey = readKey("/keys/ku-client.pub") { X509EncodedKeySpec(it) }
    private val algorithm = Algorithm.RSA256(
        readKey("/keys/ku-proxy.pub") { X509EncodedKeySpec(it) },
        readKey("/keys/ku-proxy.key") { PKCS8EncodedKeySpec(it) },
    )
    private val sessions = ConcurrentHashMap<String, DefaultWebSocketServerSession>()
    private val received = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private val servicePrograms = ConcurrentHashMap<String, JsonObject>()

    /** number of logins answered with a token, per POS */
    val logins = ConcurrentHashMap<String, Int>()

    /** uploads as stored files, per POS and command id */
    val uploads = ConcurrentHashMap<String, File>()

    private val server = embeddedServer(CIO, host = host, port = port) { module() }

    /**
     * Installs the routes into an application; another stand-in can serve them at its own address,
     * as the server derives the update URL ({base}/kup) from the back-office URL.
     */
    fun Application.module() {
        if (pluginOrNull(WebSockets) == null) install(WebSockets)
        authentication {
            bearer("kup") {
                authenticate { credential ->
                    runCatching { JWT.require(algorithm).build().verify(credential.token).subject }
                        .getOrNull()?.let { UserIdPrincipal(it) }
                }
            }
        }
        routing {
            post("/kup/auth") {
                val request = json.parseToJsonElement(call.receiveText()).jsonObject
                val posId = login(request)
                if (posId == null) call.respond(HttpStatusCode.Unauthorized)
                else call.respondText(
                    buildJsonObject { put("token", token(posId)) }.toString(), ContentType.Application.Json
                )
            }
            authenticate("kup") {
                webSocket("/kup/kuws") {
                    val posId = call.principal<UserIdPrincipal>()!!.name
                    sessions.put(posId, this)?.close(CloseReason(CloseReason.Codes.NORMAL, "replaced"))
                    try {
                        for (frame in incoming) {
                            if (frame is Frame.Text) onMessage(posId, json.parseToJsonElement(frame.readText()).jsonObject)
                        }
                    } finally {
                        sessions.remove(posId, this)
                    }
                }
                get("/kup/file/{id}") {
                    val file = File(dataDir, "files/${call.parameters["id"]}")
                    if (file.isFile) call.respondFile(file) else call.respond(HttpStatusCode.NotFound)
                }
                post("/kup/upload/{posId}/{commandId}") {
                    val posId = call.parameters["posId"]!!
                    val file = File(dataDir, "uploads/$posId/${call.parameters["commandId"]}")
                    file.parentFile.mkdirs()
                    file.outputStream().use { call.receiveChannel().copyTo(it) }
                    uploads["$posId/${call.parameters["commandId"]}"] = file
                    call.respond(HttpStatusCode.OK)
                }
            }
            // driving routes for a person or script standing in for the update center
            get("/kup/admin/pos") { call.respond(JsonArray(sessions.keys.map(::JsonPrimitive)).toString()) }
            get("/kup/admin/pos/{posId}/messages") {
                call.respondText(JsonArray(messages(call.parameters["posId"]!!)).toString(), ContentType.Application.Json)
            }
            post("/kup/admin/pos/{posId}/command/{type}") {
                val body = json.parseToJsonElement(call.receiveText().ifBlank { "{}" }).jsonObject
                val id = send(call.parameters["posId"]!!, call.parameters["type"]!!, body)
                if (id == null) call.respond(HttpStatusCode.NotFound) else call.respondText(id.toString())
            }
            delete("/kup/admin/pos/{posId}/session") {
                val closed = disconnect(call.parameters["posId"]!!)
                call.respond(if (closed) HttpStatusCode.OK else HttpStatusCode.NotFound)
            }
            put("/kup/admin/files") { call.respondText(addFile(call.receive<ByteArray>()).toString()) }
            put("/kup/admin/service-programs") {
                addServiceProgram(json.parseToJsonElement(call.receiveText()).jsonObject)
                call.respond(HttpStatusCode.OK)
            }
        }
    }

    /** Starts the server and gives the base URL the client is configured with (its cloud base URL). */
    fun start(): String {
        server.start(wait = false)
        val port = runBlocking { server.engine.resolvedConnectors().first().port }
        return "http://$host:$port"
    }

    override fun close() = server.stop(100, 500)

    /** Checks the signed login request: the client's key over "cid:cbu:pid:cv:epochSecond", at most 10 minutes old. */
    private fun login(request: JsonObject): String? {
        val field = { name: String -> request[name]?.jsonPrimitive?.content }
        val ts = Instant.ofEpochMilli(request["ts"]?.jsonPrimitive?.long ?: return null)
        if (Duration.between(ts, Instant.now()).abs() > Duration.ofMinutes(10)) return null
        val signed = "${field("cid")}:${field("cbu")}:${field("pid")}:${field("cv")}:${ts.epochSecond}"
        val valid = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(clientKey)
                update(signed.encodeToByteArray())
                verify(Base64.getDecoder().decode(field("signature")))
            }
        }.getOrDefault(false)
        val posId = field("pid")?.takeIf { valid } ?: return null
        logins.merge(posId, 1, Int::plus)
        return posId
    }

    private fun token(posId: String): String = JWT.create()
        .withSubject(posId)
        .withIssuedAt(Date())
        .withExpiresAt(Date.from(Instant.now().plus(tokenTtl)))
        .sign(algorithm)

    private suspend fun onMessage(posId: String, message: JsonObject) {
        received.getOrPut(posId) { CopyOnWriteArrayList() }.add(message)
        // a POS asking for service programs gets their install infos, and unknown ids as removed
        if (message.type == "RequestServiceProgramInstallInfo") {
            val ids = message["serviceIds"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
            send(posId, "ServiceProgramInstallInfoResponse", buildJsonObject {
                put("serviceProgramInstallInfo", JsonArray(ids.mapNotNull { servicePrograms[it] }))
                put("removedServicePrograms", JsonArray(ids.filterNot(servicePrograms::containsKey).map(::JsonPrimitive)))
                message["ccId"]?.let { put("ccId", it) }
            })
        }
    }

    /** Messages the POS has sent so far, oldest first, each with its "type". */
    fun messages(posId: String): List<JsonObject> = received[posId]?.toList() ?: emptyList()

    /** Waits until the POS has sent a message that matches. */
    suspend fun awaitMessage(posId: String, timeout: Duration, match: (JsonObject) -> Boolean): JsonObject? =
        withTimeoutOrNull(timeout.toMillis()) {
            var found: JsonObject? = null
            while (found == null) {
                found = messages(posId).firstOrNull(match)
                if (found == null) delay(100)
            }
            found
        }

    fun isConnected(posId: String) = sessions.containsKey(posId)

    /**
     * Sends a proxy message of the given type (its simple class name) to the POS; a command gets a
     * new commandId unless the body has one. Returns the commandId, or null when the POS is not
     * connected.
     */
    suspend fun send(posId: String, type: String, body: JsonObject = JsonObject(emptyMap())): UUID? {
        val session = sessions[posId] ?: return null
        val commandId = body["commandId"]?.jsonPrimitive?.content?.let(UUID::fromString) ?: UUID.randomUUID()
        val message = buildJsonObject {
            put("type", PROXY_PACKAGE + type)
            if (type != "ServiceProgramInstallInfoResponse") put("commandId", commandId.toString())
            body.forEach { (key, value) -> put(key, value) }
        }
        session.send(Frame.Text(message.toString()))
        return commandId
    }

    /** Closes the POS's websocket, as a restarted server would. */
    suspend fun disconnect(posId: String): Boolean =
        sessions.remove(posId)?.also { it.close(CloseReason(CloseReason.Codes.GOING_AWAY, "stand-in disconnect")) } != null

    /** Stores a file to download and gives its id; a DownloadCommand names its sha256 hex as checksum. */
    fun addFile(bytes: ByteArray): UUID = UUID.randomUUID().also { id ->
        File(dataDir, "files").mkdirs()
        File(dataDir, "files/$id").writeBytes(bytes)
    }

    /** Keeps a ServiceProgramInstallInfo (JSON) to answer install-info requests for its serviceId. */
    fun addServiceProgram(installInfo: JsonObject) {
        servicePrograms[installInfo["serviceId"]!!.jsonPrimitive.content] = installInfo
    }

    private fun <T> readKey(resource: String, spec: (ByteArray) -> java.security.spec.KeySpec): T {
        val pem = javaClass.getResourceAsStream(resource)!!.reader().readLines().filterNot { it.startsWith("-----") }.joinToString("")
        val keySpec = spec(Base64.getDecoder().decode(pem))
        val factory = KeyFactory.getInstance("RSA")
        @Suppress("UNCHECKED_CAST")
        return (if (keySpec is PKCS8EncodedKeySpec) factory.generatePrivate(keySpec) else factory.generatePublic(keySpec)) as T
    }
}

/** Simple class name of a message's "type". */
val JsonObject.type: String? get() = this["type"]?.jsonPrimitive?.content?.substringAfterLast('.')

/** Runs the stand-in: --host 127.0.0.1 --port 8480 --dir update-server-data --token-ttl 3600 (seconds). */
fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
    val server = UpdateServerStandIn(
        host = options["host"] ?: "127.0.0.1",
        port = options["port"]?.toInt() ?: 8480,
        dataDir = File(options["dir"] ?: "update-server-data"),
        tokenTtl = Duration.ofSeconds(options["token-ttl"]?.toLong() ?: 3600),
    )
    println("update-server stand-in at ${server.start()}/kup")
    Thread.currentThread().join()
}
