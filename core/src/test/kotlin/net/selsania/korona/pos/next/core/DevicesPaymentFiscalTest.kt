/*
 * Drives one coupled core through its device layer over real sockets. A loopback ESC/POS listener
 * stands in for the printer and the cash drawer, and a VirtualTerminal thread answers ZVT. start()
 * rewrites the profile in the back office stub to point at both. All six tests share this one
 * instance and run in a fixed order, because later tests reuse earlier state: the card sale paid
 * in test 2 is finished and checked in test 3, and test 4 switches automatic printing off for the
 * rest of the run. Assertions read the listener's captured bytes, the lists filled by the core's
 * listener callbacks, or the sales archive in the core database.
 */
package net.selsania.korona.pos.next.core

import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalUnit
import net.selsania.korona.pos.next.core.data.models.jobs.executeAutomaticEndOfDayStatement
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.PrinterListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.devices.payment.AdyenCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.BlockchypCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.DatacapCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.DejavooCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.EconduitCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.GeniusCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.PaxCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.PayworksCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.SixPaymentCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.SquarePaymentCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.VerifonePointCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.devices.payment.ZvtCreditAuthorizationTerminal
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.fiscalization.germany.GermanyFiscalService
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.Database
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.commands.EscPos
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import net.selsania.korona.pos.next.print.next.models.receipt.Image
import net.selsania.korona.pos.zvt.workflow.VirtualTerminal
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.defaultSeed
import pos.next.stubs.backoffice.backOffice

/**
 * The devices of the POS as the core builds them from the device configurations of its profile: a
 * network ESC/POS printer and a cash drawer behind it on a TCP listener, the ZVT card terminal of
 * the zvt module (VirtualTerminal); and the demo TSE that the POS's fiscal pre-configuration selects in DEV
 * mode. A card sale is then authorised by the terminal, signed by the TSE and printed; a cash
 * sale's reversal prints as the TSE signed it. The automatic end of day of a profile that prints
 * receipts automatically prints its statement twice.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class DevicesPaymentFiscalTest {
    private val data = BackOfficeData.load(defaultSeed())
    /**
     * Free port numbers taken by opening and closing port 0; the back office server and the
     * virtual terminal bind them later, in start().
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val zvtPort = ServerSocket(0).use { it.localPort }
    private val printer = EscPosListener()
    private lateinit var zvt: Thread
    private lateinit var server: EmbeddedServer<*, *>
    private lateinit var posNext: PosNext
    private lateinit var paid: SalesTransaction
    /**
     * Appended from the core's listener callbacks while the test thread reads them, hence
     * copy-on-write lists; tests look at the last entry or search for a state.
     */
    private val paperStates = CopyOnWriteArrayList<PaperStatus>()
    private val drawerStates = CopyOnWriteArrayList<CashDrawerState>()
    /**
     * Read by the AutomaticPrintListener on the core's side and written by test 4, so the write
     * has to be visible across threads.
     */
    @Volatile private var automaticPrinting = true

    private val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
    private val cashierId = UUID.fromString("00000000-0000-4000-8000-000000000030")

    @BeforeAll
    fun start() {
        // start() blocks until the virtual terminal calls its ready callback and fails after five
        // seconds, so the core never connects before the terminal listens.
        val ready = CountDownLatch(1)
        zvt = VirtualTerminal.createVirtualTerminalThread(zvtPort, true, { ready.countDown() }, { it.printStackTrace() })
            .also { it.start() }
        assertTrue(ready.await(5, TimeUnit.SECONDS))
        // Printer and drawer both point at the one listener port, so drawer commands and GS r 2
        // queries land in the same captured byte stream as the prints.
        val network = """"port": "NETWORK", "portParameter": "127.0.0.1:${printer.port}""""
        data.merge("pos_profile", data.findByNumber("pos_profile", "1")!!, json("""{"deviceProfileConfigurations": [
            {"device": "ESC_PRINTER", $network, "defaultDevice": true}, {"device": "ESC_DRAWER", $network},
            {"device": "DEFAULT_ZVT_CREDIT_AUTHORIZATION_TERMINAL", "port": "NETWORK", "portParameter": "127.0.0.1:$zvtPort",
             "deviceParameters": [{"parameterKey": "terminalPassword", "parameterValue": "000000"},
                                  {"parameterKey": "usePosPrinter", "parameterValue": "true"}]}]}"""))
        // The POS record gets its pre-configuration before the back office server starts, so the
        // coupling below already reads it.
        data.merge("pos", data.findByNumber("pos", "1")!!, json("""{"fiscalUnitPreConfiguration": {}}"""))
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        posNext = startPosNext(port, data, Database(), listeners = listOf(
            // as the server's listeners: the profile of the POS, automatic printing as the till switches it, the device prints
            activePosProfileListener,
            object : AutomaticPrintListener { override suspend fun onRequest(posId: UUID) = automaticPrinting },
            object : PrinterListener { override suspend fun onPaperStatusChange(posId: UUID, paperStatus: PaperStatus) { paperStates += paperStatus } },
            object : CashDrawerStateListener { override suspend fun onStateChange(posId: UUID, state: CashDrawerState) { drawerStates += state } },
        ))
        // Order matters: coupling has to succeed before the devices are rebuilt, and the cashier
        // login with PIN 1234 comes last; the tests then open transactions under cashierId.
        runBlocking {
            // coupling sets up the fiscal service; the till's connection builds the devices
            assertEquals(PosManager.CouplingResult.Success(posId), posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token"))
            posNext.get<DeviceManager>().reInitPosDevices(posId)
            posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
        }
    }

    @AfterAll
    fun stop() {
        // Stops the core first and then its peers: the back office, the printer listener (whose
        // accept loop ends once its socket is closed) and the terminal thread.
        posNext.shutdownWithDatabases()
        server.stop()
        printer.close()
        zvt.interrupt()
    }

    @Test
    @Order(1)
    fun theNetworkPrinterPrintsReportsItsPaperAndOpensTheDrawer() = runBlocking {
        val devices = posNext.get<DeviceManager>()
        // The listener starts with paper = 0, which the core reports as SUFFICIENT; setting it to
        // 12 below makes the next query return END.
        devices.printSync(posId, "Hallo", considerAutomaticPrinting = false).getOrThrow()
        // the rendered text is cut off, and the paper state asked afterwards goes to the listener
        assertTrue(printer.received(CUT))
        assertEquals(PaperStatus.SUFFICIENT, paperStates.last())
        printer.paper = 12
        assertEquals(PaperStatus.END, devices.queryPaperStatus(posId))
        // the drawer opens through the printer (ESC p) and reports its state from GS r 2
        devices.openCashDrawerSync(posId)
        // The drawer bytes and the state report arrive on other threads, so both are polled every
        // 50 ms for up to five seconds. The listener's initial drawer value of 1 is reported as
        // CLOSED, and after drawer = 0 a direct query answers OPEN.
        withTimeout(5_000) { while (!printer.received(byteArrayOf(0x1B, 0x70, 0x00))) delay(50) }
        withTimeout(5_000) { while (CashDrawerState.CLOSED !in drawerStates) delay(50) }
        printer.drawer = 0
        assertEquals(CashDrawerState.OPEN, devices.queryCashDrawerState(posId))
    }

    @Test
    @Order(2)
    fun aCardPaymentIsAuthorisedByTheZvtTerminal() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        val sale = posNext.get<SaleManager>()
            .addSaleToTransaction(transactions.currentTransaction(posId, cashierId), BigDecimal(2), Reference.Number("1001"))
            .getOrThrow()
        // The sale has to be switched to PAYMENT before payments are added; each call returns the
        // updated transaction, which the next call takes.
        val paying = transactions.switchTransactionState(sale, SalesTransaction.TransactionState.PAYMENT).getOrThrow()
        // 0.50 in cash, the rest by "Karte", the payment method number 2 of the seed, through the terminal
        val payments = posNext.get<PaymentManager>()
        val cash = payments.addPaymentToSalesTransaction(paying, Reference.Number("1"), BigDecimal("0.50")).getOrThrow()
        // The card payment runs through the ZVT terminal; its result is kept in paid, and test 3
        // finishes that same transaction.
        paid = payments.addPaymentToSalesTransaction(cash, Reference.Number("2"), BigDecimal("4.00")).getOrThrow()
        val authorization = assertNotNull(paid.payments.last().authorization)
        // 4.00 settled by card is 400 cents; the slip number is whatever the virtual terminal
        // assigns.
        assertEquals(BigInteger.valueOf(400), authorization.settledAmountCent)
        assertEquals("0222", authorization.slipNumber)
    }

    @Test
    @Order(3)
    fun theFinishedSaleIsSignedByTheDemoTseAndPrinted() = runBlocking {
        val fiscalService = assertIs<GermanyFiscalService>(posNext.get<FiscalizationManager>().findFiscalService(posId))
        assertEquals(FiscalUnit.Type.DEMO, fiscalService.queryFiscalUnit().type)
        // Clearing the listener first means the CUT found below can only come from this sale's
        // print.
        printer.clear()
        posNext.get<TransactionManager>().finishTransaction(paid).getOrThrow()
        val started = assertNotNull(paid.startFiscalTransaction)
        // The end transaction is read back from the archive in the core database, where the
        // finished sale is stored with its signature.
        val signed = assertNotNull(SalesTransactionArchiveDao.findOneById(paid.id, posNext.coreDatabase)?.endFiscalTransaction)
        // the demo TSE signs with empty signatures, but counts them
        assertTrue(signed.failed != true && signed.signatureCounter!! > started.signatureCounter!!)
        assertEquals("Kassenbeleg-V1", signed.processType)
        // The process data ends with the payment split of test 2, 0.50 in cash and 4.00 by card,
        // which ties it to that sale.
        assertTrue(signed.processData!!.endsWith("^0.50:Bar_4.00:Unbar"), signed.processData)
        val unit = fiscalService.queryFiscalUnit()
        assertEquals(unit.number, signed.fiscalUnit?.number)
        // The unit's public key bytes, read as a String in the default charset, must equal the
        // public key stored with the signature.
        assertEquals(unit.publicKey?.byteArray?.let { String(it) }, signed.fiscalUnitData?.publicKey)
        // the receipt is printed automatically after the sale
        withTimeout(20_000) { while (!printer.received(CUT)) delay(100) }
    }

    @Test
    @Order(4)
    fun theReversalIsPrintedAsTheTseSignedIt() = runBlocking {
        // the till's automatic printing switched off, so only the reversal's own print reaches the printer
        automaticPrinting = false
        val transactions = posNext.get<TransactionManager>()
        val sale = posNext.get<SaleManager>()
            .addSaleToTransaction(transactions.currentTransaction(posId, cashierId), BigDecimal.ONE, Reference.Number("1001"))
            .getOrThrow()
        val paying = transactions.switchTransactionState(sale, SalesTransaction.TransactionState.PAYMENT).getOrThrow()
        val cash = posNext.get<PaymentManager>().addPaymentToSalesTransaction(paying, Reference.Number("1"), BigDecimal("2.25")).getOrThrow()
        // This cash sale, one item paid with 2.25, is finished before the printer is cleared, so
        // only what the void prints is left in the capture.
        transactions.finishTransaction(cash).getOrThrow()
        printer.clear()
        // The void takes the archived copy of the sale. Afterwards the archived original carries
        // reversedReceiptReference, and its id leads to the reversal's own archive record.
        transactions.voidTransaction(assertNotNull(SalesTransactionArchiveDao.findOneById(cash.id, posNext.coreDatabase)), posId, forceVoid = false).getOrThrow()
        val reversalId = assertNotNull(SalesTransactionArchiveDao.findOneById(cash.id, posNext.coreDatabase)?.reversedReceiptReference).id
        val reversal = assertNotNull(SalesTransactionArchiveDao.findOneById(reversalId, posNext.coreDatabase))
        assertNotNull(reversal.endFiscalTransaction?.signatureCounter)
        // The expected bytes come from rendering the reversal's print object to PNG and passing it
        // through escPosBitImage. The check passes only if that exact byte run is in the capture,
        // so the print has to match the archived, signed reversal.
        assertTrue(printer.received(escPosBitImage(PrintNextRendererHelper.renderByteArray(posNext, reversal.toPrintObject(emptyMap(), posNext)))))
    }

    /**
     * Twelve terminal types are built directly with false for their init state and an empty
     * DeviceConfiguration; Datacap takes its arguments in another order. Each of the nine actions
     * must fail with a NextException keyed DEVICE_NOT_INITIALIZED_PROPERLY, 108 checks in all. A
     * success fails assertIs, because exceptionOrNull is then null.
     */
    @Test
    @Order(5)
    fun aTerminalThatIsNotInitialisedAnswersEachActionWithAFailure() = runBlocking {
        // as a terminal whose init failed stays in the POS's devices: not initialised
        listOf(
            ZvtCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            AdyenCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            BlockchypCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            DatacapCreditAuthorizationTerminal(posId, posNext, DeviceConfiguration(), false),
            DejavooCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            EconduitCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            GeniusCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            PaxCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            PayworksCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            SixPaymentCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            SquarePaymentCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
            VerifonePointCreditAuthorizationTerminal(DeviceConfiguration(), false, posNext, posId),
        ).forEach { terminal ->
            listOf(
                terminal.runEndOfDay(), terminal.runDiagnosis("1"), terminal.runRepeatReceipt(), terminal.runInitialization(),
                terminal.runConfiguration(), terminal.runMaintenance("1"), terminal.runEbtBalanceCash(),
                terminal.runEbtBalanceFoodStamp(), terminal.abortCurrentProcess(),
            ).forEach { assertEquals(MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY, assertIs<NextException>(it.exceptionOrNull()).key) }
        }
    }

    @Test
    @Order(6)
    fun theAutomaticEndOfDayPrintsTheStatementOnceMoreWhenTheProfilePrintsReceiptsAutomatically() = runBlocking {
        // Clearing first makes the count below cover only this run. At this point
        // automaticPrinting is still false from test 4, and printAdditionalStatement = true is
        // passed explicitly.
        printer.clear()
        executeAutomaticEndOfDayStatement(posNext, posId, printAdditionalStatement = true)
        // the statement and the additional one, each cut off
        assertEquals(2, printer.count(CUT))
    }

    /** A rendered receipt as the ESC/POS printer sends it: 24-dot bands of bit image, each ended by a line feed. */
    private fun escPosBitImage(png: ByteArray) = ByteArrayOutputStream().apply {
        // Image.getPixelsSlow turns the decoded PNG into rows of pixels indexed by y and then x.
        // The rows are walked in bands of 24, so a 50-row image gives bands at y = 0, 24 and 48.
        val image = Image()
        val pixels = image.getPixelsSlow(ImageIO.read(png.inputStream()))
        for (y in pixels.indices step 24) {
            // Each band header ends with the row width as two bytes, low byte first: a width of
            // 576 gives 0x40 and then 0x02.
            write(EscPos.LINE_SPACE_24 + EscPos.SELECT_BIT_IMAGE_MODE + byteArrayOf(pixels[y].size.toByte(), (pixels[y].size shr 8).toByte()))
            // One slice per column x comes from Image.recollectSlice for the band starting at y;
            // the line feed then ends the band.
            pixels[y].indices.forEach { x -> write(image.recollectSlice(y, x, pixels)) }
            write(EscPos.CTL_LF)
        }
    }.toByteArray()

    private companion object {
        // The byte sequence the tests search for and count as one cut print.
        val CUT = byteArrayOf(0x0A, 0x1D, 0x56, 0x41, 0x00)
    }
}

/**
 * A network ESC/POS printer on 127.0.0.1: keeps what it is sent and answers the status queries
 * GS r 1 (paper) and GS r 2 (drawer) with [paper] and [drawer].
 */
private class EscPosListener : AutoCloseable {
    /**
     * Bound to port 0 on the loopback address with a backlog of 50; port exposes the number the
     * system picked.
     */
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    /**
     * Every byte from every client goes into this one buffer, guarded by synchronizing on it,
     * because each client is served on its own thread.
     */
    private val bytes = ByteArrayOutputStream()
    val port = socket.localPort
    /**
     * Volatile because tests set these values while serving threads read them; the low byte of
     * each is what gets written as the answer.
     */
    @Volatile var paper = 0
    @Volatile var drawer = 1

    init {
        // Accept loop on a daemon thread, with one more daemon thread per connection. When close()
        // shuts the socket, accept throws, runCatching yields null and the loop ends.
        thread(isDaemon = true) { while (true) socket.runCatching { accept() }.getOrNull()?.let { thread(isDaemon = true) { serve(it) } } ?: break }
    }

    private fun serve(client: Socket) = client.use {
        // Reads up to 64 KiB at a time; read returns -1 at end of stream, which ends the loop and
        // closes the client.
        val buffer = ByteArray(1 shl 16)
        while (true) {
            val n = client.getInputStream().read(buffer).takeIf { it > 0 } ?: break
            synchronized(bytes) { bytes.write(buffer, 0, n) }
            // Only a read whose last three bytes are GS r n is answered: n = 1 gets paper, and any
            // other n gets drawer. A query that does not end its read gets no answer.
            if (n >= 3 && buffer[n - 3] == 0x1D.toByte() && buffer[n - 2] == 0x72.toByte()) {
                client.getOutputStream().write(if (buffer[n - 1] == 0x01.toByte()) paper else drawer)
            }
        }
    }

    /**
     * Dropping what was captured so far lets a test look only at bytes sent after this call.
     */
    fun clear() = synchronized(bytes) { bytes.reset() }

    fun received(part: ByteArray): Boolean {
        val all = synchronized(bytes) { bytes.toByteArray() }
        // Searches a snapshot of the buffer position by position; if part is longer than the
        // capture, the range is empty and the result is false.
        return (0..all.size - part.size).any { i -> part.indices.all { all[i + it] == part[it] } }
    }

    fun count(part: ByteArray): Int {
        val all = synchronized(bytes) { bytes.toByteArray() }
        // Counts each matching start position, overlapping ones included; a capture shorter than
        // part gives 0.
        return (0..all.size - part.size).count { i -> part.indices.all { all[i + it] == part[it] } }
    }

    override fun close() = socket.close()
}
