/*
 * Before each test, an EntryStandIn module starts on Netty at a free local port, and it stops
 * after the test, so tickets never carry over between tests. Clients are NextEntryApiClient
 * instances over CIO; given a token, each one adds a Bearer Authorization header to every request
 * by default. The first test gets its token from an unauthenticated auth call and then creates,
 * checks and locks tickets in sequence. Later steps depend on server state left by earlier ones.
 */
package net.selsania.korona.pos.next.api.client

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.net.ServerSocket
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.api.client.entry.client.NextEntryApiClient
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.AuthCredentialsSchema
import net.selsania.korona.pos.next.api.client.entry.model.CreateTicketDataSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotAcceptableErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketNumberBulkSchema
import net.selsania.korona.pos.next.api.client.entry.model.ValidityDataSchema
import net.selsania.korona.pos.next.api.client.entry.openapi.common.ClientConfig
import pos.stubs.entry.EntryStandIn

/**
 * The ticketing client against the stand-in service, in the order the core's EntryManager calls
 * it: authenticate, create tickets, check them in, lock them.
 */
class EntryClientTest {
    /**
     * Port 0 makes the operating system pick a free port; the socket is closed at once so Netty
     * can bind that port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val baseUrl = "http://127.0.0.1:$port"
    /**
     * Set in start before every test and stopped in stop after it.
     */
    private lateinit var server: EmbeddedServer<*, *>
    private val user = "pos-next"

    @BeforeTest
    fun start() {
        // The login and password given here are the only ones auth accepts; the tests use "secret"
        // to succeed and "wrong" to fail.
        val standIn = EntryStandIn("till", "secret")
        // wait = false returns as soon as the server is up, so the test body can run against it.
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") { with(standIn) { module() } }.start(wait = false)
    }

    @AfterTest
    fun stop() = server.stop(100, 500)

    /**
     * The CIO config type is cast to the generic one the client takes. Without a token, no default
     * Authorization header is added.
     */
    @Suppress("UNCHECKED_CAST")
    private fun client(token: String?) = NextEntryApiClient(
        baseUrl,
        ClientConfig(CIO) { token?.let { defaultRequest { header(HttpHeaders.Authorization, "Bearer $it") } } }
            as ClientConfig<HttpClientEngineConfig>
    )

    @Test
    fun `tickets are created, checked in and locked`() = runBlocking {
        // This client only fetches the token; use closes it before the authenticated one opens.
        val token = client(null).use {
            it.authentication.auth(user, AuthCredentialsSchema(login = "till", password = "secret")).response200Body
        }
        assertNotNull(token)
        client(token).use { client ->
            val created = client.tickets.createTicketsSupplemental(
                user,
                List(2) { CreateTicketDataSchema(validityData = ValidityDataSchema(usesMax = 1)) }
            ).response200Body!!
            assertEquals(listOf(AddOrUpdateResultSchema.StatusEnum.OK, AddOrUpdateResultSchema.StatusEnum.OK), created.map { it.status })
            // Destructuring takes the numbers of the first two tickets, so the create call must
            // return at least two results.
            val (first, second) = created.map { it.modelReference!!.number!! }

            // commit = true counts the check as a use, so repeating it on a ticket with usesMax =
            // 1 returns 406 with EXHAUSTED.
            val entry = client.tickets.checkTicket(user) { commit = true; ticketNumber = first }
            assertEquals(first, entry.response200Body!!.ticket!!.number)
            assertNotNull(entry.response200Body!!.ticketEntry)
            // a ticket for one use cannot be used twice
            assertEquals(
                NotAcceptableErrorSchema.CodeEnum.EXHAUSTED,
                client.tickets.checkTicket(user) { commit = true; ticketNumber = first }.response406Body!!.code
            )

            // The lock answer is not read; the check that follows shows whether it took effect.
            client.tickets.lockTicketsSupplemental(user, listOf(TicketNumberBulkSchema(ticketNumber = second)))
            // A check without commit still reports a locked ticket as 406 with code LOCKED.
            val locked = client.tickets.checkTicket(user) { ticketNumber = second }
            assertEquals(HttpStatusCode.NotAcceptable, locked.httpStatus)
            assertEquals(NotAcceptableErrorSchema.CodeEnum.LOCKED, locked.response406Body!!.code)
            // An unknown ticket number is answered with 404.
            assertEquals(HttpStatusCode.NotFound, client.tickets.checkTicket(user) { ticketNumber = "none" }.httpStatus)
        }
    }

    @Test
    fun `wrong credentials get no token and calls without one are refused`() = runBlocking {
        client(null).use { client ->
            val auth = client.authentication.auth(user, AuthCredentialsSchema(login = "till", password = "wrong"))
            assertEquals(HttpStatusCode.Unauthorized, auth.httpStatus)
            assertNull(auth.response200Body)
            // Without a token, the ticket check is refused with 401.
            val check = client.tickets.checkTicket(user) { ticketNumber = "1" }
            assertEquals(HttpStatusCode.Unauthorized, check.httpStatus)
        }
    }
}
