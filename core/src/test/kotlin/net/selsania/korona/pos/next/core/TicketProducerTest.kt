package net.selsania.korona.pos.next.core

import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.math.BigDecimal
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.Database
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed
import pos.next.stubs.backoffice.string
import pos.stubs.entry.EntryStandIn

/**
 * A product whose production type validates tickets: adding it creates a ticket at the ticketing
 * service (the EntryManager's client from the back office's data exchange configuration) and uses
 * it; its number becomes the sale's serial number, and cancelling the sale locks the ticket.
 */
class TicketProducerTest {
    @Test
    fun aTicketIsCreatedOnAddingTheSaleAndLockedOnCancellingIt() = runBlocking {
        val entry = EntryStandIn("entry", "secret")
        val entryPort = ServerSocket(0).use { it.localPort }
        val entryServer = embeddedServer(Netty, port = entryPort, host = "127.0.0.1") { with(entry) { module() } }.start()
        // the producer runs only with a printer assigned to it; validating prints nothing
        val printer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { while (true) printer.runCatching { accept() }.getOrNull() ?: break }
        val data = BackOfficeData.load(defaultSeed())
        val ticketDefinition = data.put("ticket_definition", json("""{"number": "1", "name": "Eintritt", "possibleAdmissions": {"total": 2}}"""))
        val productionType = data.put("production_type", json("""{"number": "1", "name": "Entwerten", "method": "TICKET_VALIDATE", "trigger": "IMMEDIATELY"}"""))
        data.put("data_exchange_configuration", json("""{"number": "1", "name": "Entry", "type": "KORONA_ENTRY",
            "configurations": {"url": "http://127.0.0.1:$entryPort", "user": "entry", "password": "secret"}}"""))
        data.put("product", JsonObject(data.findByNumber("product", "1001")!! + json("""{"id": "${UUID.randomUUID()}", "number": "2002", "codes": [],
            "productionType": {"id": "${productionType.string("id")}"}, "ticketDefinition": {"id": "${ticketDefinition.string("id")}"}}""")))
        data.merge("pos_profile", data.findByNumber("pos_profile", "1")!!, json("""{"deviceProfileConfigurations": [{"device": "ESC_PRINTER",
            "port": "NETWORK", "portParameter": "127.0.0.1:${printer.localPort}", "productionTypeSettings": [{"productionType": {"id": "${productionType.string("id")}"}}]}]}"""))
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        val posNext = startPosNext(port, data, Database(), listeners = listOf(
            activePosProfileListener))
        try {
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            posNext.get<DeviceManager>().reInitPosDevices(posId)
            posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
            val transaction = posNext.get<TransactionManager>().currentTransaction(posId, UUID.fromString("00000000-0000-4000-8000-000000000030"))
            val sales = posNext.get<SaleManager>()
            val added = sales.addSaleToTransaction(transaction, BigDecimal.ONE, Reference.Number("2002")).getOrThrow()
            val number = added.sales.single().sale.serialNumbers.single()
            assertEquals(1L, entry.tickets.getValue(number).uses)
            sales.removeSaleBundlesFromTransaction(listOf(added.sales.single().id), added).getOrThrow()
            assertTrue(entry.tickets.getValue(number).locked)
        } finally {
            posNext.shutdownWithDatabases()
            server.stop()
            entryServer.stop(100, 500)
            printer.close()
        }
    }
}
