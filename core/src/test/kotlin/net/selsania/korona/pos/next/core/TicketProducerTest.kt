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
import net.selsania.korona.pos.next.core.data.models.ExternalSystemCall
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.core.utils.Database
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed
import pos.next.stubs.backoffice.string
import pos.stubs.entry.EntryStandIn

/**
 * A product whose production type validates tickets: adding it creates a ticket at the ticketing
 * service (the EntryManager's client from the back office's data exchange configuration) and uses
 * it; its number becomes the sale's serial number, and cancelling the sale locks the ticket. A
 * voucher whose production type calls an outside system, through the external-system-call listener. A
 * product's production type gives the sale its producers, its chain of sub producers included.
 */
class TicketProducerTest {
    /**
     * The producer starts in INIT. Adding the sale creates the ticket and moves the producer to
     * CREATED, and removing the sale then locks that ticket.
     */
    @Test
    fun aTicketIsCreatedOnAddingTheSaleAndLockedOnCancellingIt() = runBlocking {
        val entry = EntryStandIn("entry", "secret")
        // Port 0 lets the OS choose a free port. The socket is closed at once so the server can
        // bind to that port.
        val entryPort = ServerSocket(0).use { it.localPort }
        val entryServer = embeddedServer(Netty, port = entryPort, host = "127.0.0.1") { with(entry) { module() } }.start()
        // the producer runs only with a printer assigned to it; validating prints nothing
        val printer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Connections are accepted and never read. Once `printer` is closed in `finally`, accept
        // throws, runCatching yields null and the loop ends. As a daemon thread it cannot keep the
        // JVM alive.
        thread(isDaemon = true) { while (true) printer.runCatching { accept() }.getOrNull() ?: break }
        // Every test loads its own seed, so the puts and merges below never reach the other tests.
        val data = BackOfficeData.load(defaultSeed())
        val ticketDefinition = data.put("ticket_definition", json("""{"number": "1", "name": "Eintritt", "possibleAdmissions": {"total": 2}}"""))
        // The IMMEDIATELY trigger runs the producer when the sale is added. In ProducerManager,
        // TICKET_VALIDATE passes true as the validate flag to createTickets, and only the _PRINT
        // variants print.
        val productionType = data.put("production_type", json("""{"number": "1", "name": "Entwerten", "method": "TICKET_VALIDATE", "trigger": "IMMEDIATELY"}"""))
        data.put("data_exchange_configuration", json("""{"number": "1", "name": "Entry", "type": "KORONA_ENTRY",
            "configurations": {"url": "http://127.0.0.1:$entryPort", "user": "entry", "password": "secret"}}"""))
        // In a Kotlin map `+`, keys from the right side win. The copy of product 1001 therefore
        // takes a new id, number 2002, no codes, and this production type and ticket definition.
        data.put("product", JsonObject(data.findByNumber("product", "1001")!! + json("""{"id": "${UUID.randomUUID()}", "number": "2002", "codes": [],
            "productionType": {"id": "${productionType.string("id")}"}, "ticketDefinition": {"id": "${ticketDefinition.string("id")}"}}""")))
        // Assigns the loopback printer to the production type through the POS profile's device
        // configuration.
        data.merge("pos_profile", data.findByNumber("pos_profile", "1")!!, json("""{"deviceProfileConfigurations": [{"device": "ESC_PRINTER",
            "port": "NETWORK", "portParameter": "127.0.0.1:${printer.localPort}", "productionTypeSettings": [{"productionType": {"id": "${productionType.string("id")}"}}]}]}"""))
        val port = ServerSocket(0).use { it.localPort }
        // This back office uses its own free port and accepts the credentials "pos"/"pos".
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        val posNext = startPosNext(port, data, Database(), listeners = listOf(
            activePosProfileListener))
        try {
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            // The steps run in this order: coupling, loading the profile's devices, cashier login,
            // then fetching the transaction.
            posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            posNext.get<DeviceManager>().reInitPosDevices(posId)
            posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
            val transaction = posNext.get<TransactionManager>().currentTransaction(posId, UUID.fromString("00000000-0000-4000-8000-000000000030"))
            val sales = posNext.get<SaleManager>()
            // In INIT the producer creates the ticket, merges its number into the sale's serial
            // numbers, and sets the producer to CREATED.
            val added = sales.addSaleToTransaction(transaction, BigDecimal.ONE, Reference.Number("2002")).getOrThrow()
            // single() also checks that quantity one produced exactly one ticket number.
            val number = added.sales.single().sale.serialNumbers.single()
            // A count of one use shows the ticket was validated when it was created.
            assertEquals(1L, entry.tickets.getValue(number).uses)
            // The test expects removal to run the producer in CREATED, where ProducerManager locks
            // the sale's serial numbers.
            sales.removeSaleBundlesFromTransaction(listOf(added.sales.single().id), added).getOrThrow()
            assertTrue(entry.tickets.getValue(number).locked)
        } finally {
            posNext.shutdownWithDatabases()
            server.stop()
            // The arguments are the grace period and the timeout, in milliseconds.
            entryServer.stop(100, 500)
            printer.close()
        }
    }

    /**
     * The voucher's production type makes an external system call. The listener decides whether
     * each call succeeds.
     */
    @Test
    fun aVoucherVoidedByTheBackOfficeLeavesTheSaleEvenIfItsCallFails() = runBlocking {
        // the outside system takes the call when the voucher is sold and fails the one on its cancellation
        var failCalls = false
        // ProducerManager looks up the result by the call's id, and a failure entry is passed on
        // as the producer's failure.
        val calls = object : ExternalSystemCallListener {
            override suspend fun notifyNewCalls(calls: List<ExternalSystemCall>, posId: UUID, salesTransaction: SalesTransaction) =
                calls.associate { it.id to if (failCalls) Result.failure<Unit>(IllegalStateException("unreachable")) else Result.success(Unit) }
        }
        // the producer runs only with a printer assigned to it; the call prints nothing
        val printer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { while (true) printer.runCatching { accept() }.getOrNull() ?: break }
        val data = BackOfficeData.load(defaultSeed())
        val call = data.put("external_system_call", json("""{"number": "1", "name": "Kassenmeldung", "systemUrl": "http://127.0.0.1:1"}"""))
        // Because the trigger is not MANUAL_ONLY, ProducerManager needs an assigned printer for
        // this producer. Without one it stays unproduced and never calls the listener.
        val productionType = data.put("production_type", json("""{"number": "1", "name": "Melden", "method": "EXTERNAL_SYSTEM_CALL",
            "trigger": "IMMEDIATELY", "externalSystemCall": {"id": "${call.string("id")}"}}"""))
        data.put("voucher_configuration", json("""{"number": "5", "name": "Gutschein", "type": "VALUE", "productionType": {"id": "${productionType.string("id")}"},
            "sector": {"id": "00000000-0000-4000-8000-000000000008", "number": "1", "name": "Normal"}}"""))
        data.merge("pos_profile", data.findByNumber("pos_profile", "1")!!, json("""{"deviceProfileConfigurations": [{"device": "ESC_PRINTER",
            "port": "NETWORK", "portParameter": "127.0.0.1:${printer.localPort}", "productionTypeSettings": [{"productionType": {"id": "${productionType.string("id")}"}}]}]}"""))
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        // Without `calls` in this list, the result map would be empty and the producer would stay
        // unproduced.
        val posNext = startPosNext(port, data, Database(), listeners = listOf(activePosProfileListener, calls))
        try {
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            posNext.get<DeviceManager>().reInitPosDevices(posId)
            posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
            val transaction = posNext.get<TransactionManager>().currentTransaction(posId, UUID.fromString("00000000-0000-4000-8000-000000000030"))
            val vouchers = posNext.get<VoucherManager>()
            // Adding the voucher with amount 25 runs the producer while `failCalls` is still
            // false, so the call succeeds.
            val withVoucher = vouchers.addVoucherToSalesTransaction(Reference.Number("5"), transaction, amount = BigDecimal(25)).getOrThrow()
            val voucherTransaction = withVoucher.voucherTransactions.single()
            // The flag is switched only after the sale, so only the call made on cancellation
            // fails.
            failCalls = true
            // getOrThrow requires the cancellation to succeed even though its call fails.
            val cancelled = vouchers.cancelVoucherTransactionOnSalesTransaction(voucherTransaction.id, withVoucher).getOrThrow()
            // the back office has voided it, and the sale no longer holds it
            assertEquals("true", data.get("voucher_transaction", voucherTransaction.id.toString())?.string("voided"))
            assertTrue(cancelled.voucherTransactions.isEmpty())
        } finally {
            posNext.shutdownWithDatabases()
            server.stop()
            printer.close()
        }
    }

    /**
     * Kitchen names bar as its sub producer and bar names kitchen, so following the chain loops
     * back to the start.
     */
    @Test
    fun aSubProducerChainLeadingBackToTheParentListsEachProducerOnce() = runBlocking {
        val data = BackOfficeData.load(defaultSeed())
        val kitchen = UUID.randomUUID()
        val bar = UUID.randomUUID()
        // MANUAL_ONLY keeps the PRINT producers from running when the sale is added, so no printer
        // is needed.
        data.put("production_type", json("""{"id": "$kitchen", "number": "1", "name": "Küche", "method": "PRINT", "trigger": "MANUAL_ONLY",
            "subProducer": {"id": "$bar"}}"""))
        data.put("production_type", json("""{"id": "$bar", "number": "2", "name": "Bar", "method": "PRINT", "trigger": "MANUAL_ONLY",
            "subProducer": {"id": "$kitchen"}}"""))
        data.put("product", JsonObject(data.findByNumber("product", "1001")!! + json("""{"id": "${UUID.randomUUID()}", "number": "2003", "codes": [],
            "productionType": {"id": "$kitchen"}}""")))
        val port = ServerSocket(0).use { it.localPort }
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        // No listeners and no device setup are needed, since no producer runs in this test.
        val posNext = startPosNext(port, data, Database())
        try {
            val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
            posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
            posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
            val transaction = posNext.get<TransactionManager>().currentTransaction(posId, UUID.fromString("00000000-0000-4000-8000-000000000030"))
            val added = posNext.get<SaleManager>().addSaleToTransaction(transaction, BigDecimal.ONE, Reference.Number("2003")).getOrThrow()
            // Kitchen comes first as the product's own production type, then bar. The loop back to
            // kitchen adds no third entry.
            assertEquals(listOf(kitchen, bar), added.sales.single().sale.producers.map { it.id })
        } finally {
            posNext.shutdownWithDatabases()
            server.stop()
        }
    }
}
