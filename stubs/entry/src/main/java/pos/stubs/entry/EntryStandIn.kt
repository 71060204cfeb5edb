// Stand-in for the ticketing service that the core's EntryManager talks to (services/v2/{user}/...):
// it is not that service. It serves the calls the EntryManager makes (auth, create tickets, lock
// tickets, check tickets) with tickets kept in memory, on 127.0.0.1.
package pos.stubs.entry

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

// The wire format: only the fields this stand-in reads or writes.
@Serializable
data class AuthCredentials(val login: String? = null, val password: String? = null)

@Serializable
data class ValidityData(val validFrom: Instant? = null, val validTo: Instant? = null, val usesMax: Long? = null)

@Serializable
data class CreateTicketData(
    val newTicketNumber: String? = null,
    val customTicketNumberPrefix: String? = null,
    val referenceIdOrIndex: String? = null,
    val validityData: ValidityData = ValidityData(),
)

@Serializable
data class TicketNumberBulk(val ticketNumber: String? = null, val referenceIdOrIndex: String? = null)

@Serializable
data class ModelReference(val id: String? = null, val number: String? = null)

@Serializable
data class AddOrUpdateResult(
    val action: String,
    val status: String,
    val referenceIdOrIndex: String,
    val modelReference: ModelReference? = null,
    val message: String? = null,
)

@Serializable
data class EntryResponse(val ticket: ModelReference, val ticketEntry: ModelReference? = null, val validToMax: Instant? = null)

@Serializable
data class ErrorResponse(val code: String, val message: String, val ticket: ModelReference? = null)

/**
 * The ticketing service stand-in. Only [login] with [password] gets a token; every other call
 * needs that token as a bearer.
 */
class EntryStandIn(private val login: String, private val password: String) {

    class Ticket(
        val id: UUID,
        val number: String,
        val validFrom: Instant?,
        val validTo: Instant?,
        val usesMax: Long?,
        var uses: Long = 0,
        var locked: Boolean = false,
    ) {
        val reference get() = ModelReference(id = id.toString(), number = number)
    }

    val tickets = ConcurrentHashMap<String, Ticket>()
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val numbers = AtomicLong(1)

    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    fun Application.module() {
        install(ContentNegotiation) { json(json) }
        routing {
            route("/services/v2/{user}") {
                post("/auth") {
                    val credentials = call.receive<AuthCredentials>()
                    if (credentials.login == login && credentials.password == password) {
                        val token = UUID.randomUUID().toString()
                        tokens += token
                        call.respondText(token, ContentType.Text.Plain)
                    } else {
                        call.respond(HttpStatusCode.Unauthorized, ErrorResponse("TOKEN_INVALID", "Invalid credentials"))
                    }
                }
                post("/supplemental/createTickets") {
                    if (!call.authorized()) return@post
                    val requested = call.receive<List<CreateTicketData>>()
                    call.respond(requested.mapIndexed { index, data -> create(index, data) })
                }
                patch("/supplemental/lockTickets") {
                    if (!call.authorized()) return@patch
                    val requested = call.receive<List<TicketNumberBulk>>()
                    call.respond(requested.mapIndexed { index, bulk -> lock(index, bulk) })
                }
                get("/checkTicket") {
                    if (!call.authorized()) return@get
                    val number = call.request.queryParameters["ticketNumber"]
                    if (number == null) {
                        call.respond(HttpStatusCode.BadRequest, ErrorResponse("INVALID_MODEL_PROPERTY", "ticketNumber is missing"))
                        return@get
                    }
                    check(call, number, call.request.queryParameters["commit"] == "true")
                }
            }
        }
    }

    private suspend fun ApplicationCall.authorized(): Boolean {
        val token = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
        if (token != null && token in tokens) return true
        respond(HttpStatusCode.Unauthorized, ErrorResponse("TOKEN_INVALID", "No valid token"))
        return false
    }

    private fun create(index: Int, data: CreateTicketData): AddOrUpdateResult {
        val referenceIdOrIndex = data.referenceIdOrIndex ?: index.toString()
        val number = data.newTicketNumber ?: ((data.customTicketNumberPrefix ?: "") + numbers.getAndIncrement())
        val ticket = Ticket(
            id = UUID.randomUUID(),
            number = number,
            validFrom = data.validityData.validFrom,
            validTo = data.validityData.validTo,
            usesMax = data.validityData.usesMax,
        )
        if (tickets.putIfAbsent(number, ticket) != null) {
            return AddOrUpdateResult(
                action = "NONE",
                message = "Number $number already in use",
                referenceIdOrIndex = referenceIdOrIndex,
                status = "ERROR",
            )
        }
        return AddOrUpdateResult(
            action = "ADDED",
            modelReference = ticket.reference,
            referenceIdOrIndex = referenceIdOrIndex,
            status = "OK",
        )
    }

    private fun lock(index: Int, bulk: TicketNumberBulk): AddOrUpdateResult {
        val referenceIdOrIndex = bulk.referenceIdOrIndex ?: index.toString()
        val ticket = bulk.ticketNumber?.let { tickets[it] }
            ?: return AddOrUpdateResult(
                action = "NONE",
                message = "Ticket ${bulk.ticketNumber} not found",
                referenceIdOrIndex = referenceIdOrIndex,
                status = "ERROR",
            )
        val changed = synchronized(ticket) { !ticket.locked.also { ticket.locked = true } }
        return AddOrUpdateResult(
            action = if (changed) "UPDATED" else "NONE",
            modelReference = ticket.reference,
            referenceIdOrIndex = referenceIdOrIndex,
            status = "OK",
        )
    }

    /**
     * Validates a ticket; with commit the use is recorded as an entry.
     */
    private suspend fun check(call: ApplicationCall, number: String, commit: Boolean) {
        val ticket = tickets[number]
        if (ticket == null) {
            call.respond(HttpStatusCode.NotFound, ErrorResponse("NUMBER_NOT_FOUND", "Ticket $number not found"))
            return
        }
        val now = Clock.System.now()
        val refusal = synchronized(ticket) {
            val code = when {
                ticket.locked -> "LOCKED"
                ticket.validFrom != null && now < ticket.validFrom -> "BEFORE_TIME"
                ticket.validTo != null && now > ticket.validTo -> "TIME_UP"
                ticket.usesMax != null && ticket.uses >= ticket.usesMax -> "EXHAUSTED"
                else -> null
            }
            if (code == null && commit) ticket.uses++
            code
        }
        if (refusal != null) {
            call.respond(HttpStatusCode.NotAcceptable, ErrorResponse(code = refusal, message = refusal, ticket = ticket.reference))
            return
        }
        call.respond(
            EntryResponse(
                ticket = ticket.reference,
                ticketEntry = if (commit) ModelReference(id = UUID.randomUUID().toString()) else null,
                validToMax = ticket.validTo,
            )
        )
    }
}

/**
 * Arguments: port (default 8097), login and password (default "entry" / "entry").
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8097
    val standIn = EntryStandIn(args.getOrNull(1) ?: "entry", args.getOrNull(2) ?: "entry")
    embeddedServer(Netty, port = port, host = "127.0.0.1") { with(standIn) { module() } }.start(wait = true)
}
