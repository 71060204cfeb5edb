/*
 * Tests the ZVT device end to end against a VirtualTerminal thread on a free local port. device()
 * starts that terminal, waits for its ready callback, and then builds the device through the
 * configurator with a remote port parameter. stopTerminal interrupts and joins the thread after
 * each test. The listener stores ShowMessageEvent texts in messages, which saleAndRefund checks.
 * The tests cover sale and refund, two concurrent sales, declines and unsupported operations,
 * administration runs, and aborting a sale that is still running.
 */
package net.selsania.korona.pos.payment.device

import com.ionspin.kotlin.bignum.integer.BigInteger
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import net.selsania.korona.pos.payment.device.configuration.ZvtCreditAuthorizationTerminalConfigurator
import net.selsania.korona.pos.payment.misc.Currency
import net.selsania.korona.pos.payment.misc.DeviceConfiguration
import net.selsania.korona.pos.payment.misc.Event
import net.selsania.korona.pos.payment.misc.EventListener
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.zvt.workflow.VirtualTerminal

/**
 * The ZVT device, built by its configurator, against VirtualTerminal on 127.0.0.1.
 */
class ZvtCreditAuthorizationTerminalDeviceTest {

    private val eur = Currency("EUR")
    /**
     * Only ShowMessageEvent texts land here. concurrentSalesBothSettle passes a null listener, so
     * two coroutines never write to the list at the same time.
     */
    private val messages = mutableListOf<String>()
    private val listener = object : EventListener {
        override fun processEvent(event: Event) {
            if (event is Event.ShowMessageEvent) messages += event.message
        }
    }
    /**
     * Holds the thread from the latest device() call, which stopTerminal interrupts and joins for
     * up to 5000 ms.
     */
    private var terminal: Thread? = null

    @AfterTest
    fun stopTerminal() {
        terminal?.interrupt()
        terminal?.join(5000)
    }

    private fun device(autoApprove: Boolean = true, vararg parameters: Pair<String, String>): ZvtCreditAuthorizationTerminalDevice {
        // Opening and closing a server socket on port 0 finds a free port, which the terminal then
        // binds once use has closed the socket.
        val port = ServerSocket(0).use { it.localPort }
        val ready = CountDownLatch(1)
        terminal = VirtualTerminal.createVirtualTerminalThread(port, autoApprove, { ready.countDown() }, { it.printStackTrace() })
            .also { it.start() }
        // The latch counts down in the terminal's ready callback. If that does not happen within
        // five seconds, the test fails before any device is configured.
        assertTrue(ready.await(5, TimeUnit.SECONDS))
        // Extra pairs are spread after the defaults, and mapOf keeps the later value for a
        // repeated key, so an extra terminalPassword pair would replace "000000".
        return ZvtCreditAuthorizationTerminalConfigurator(
            DeviceConfiguration(
                deviceParameters = mapOf("terminalPassword" to "000000", "usePosPrinter" to "true", *parameters),
                portParameter = DeviceConfiguration.PortParameter.Remote("127.0.0.1:$port"),
            )
        ).configure()
    }

    @Test
    fun saleAndRefund() = runBlocking {
        val device = device()
        val sale = device.authorizeSales(BigInteger(1250), null, eur, "4711", "1", "7", null, listener)
        val authorization = sale.getOrNull()!!
        assertEquals(BigInteger(1250), authorization.settledAmountCent)
        assertEquals(Payment.Authorization.TransactionType.SALES, authorization.transactionType)
        assertEquals("0222", authorization.slipNumber)
        assertTrue(messages.isNotEmpty())

        // A negative cent amount also goes through authorizeSales and is expected to settle as
        // -300.
        val refund = device.authorizeSales(BigInteger(-300), null, eur, "4712", "1", "7", null, listener)
        assertEquals(BigInteger(-300), refund.getOrNull()!!.settledAmountCent)
    }

    @Test
    fun concurrentSalesBothSettle() = runBlocking {
        // Both sales run on the IO dispatcher at once, and each must still settle with its own
        // amount.
        val device = device(true, "statusEnquiryIntervalSeconds" to "1")
        val first = async(Dispatchers.IO) { device.authorizeSales(BigInteger(1250), null, eur, "4715", "1", "7", null, null) }
        val second = async(Dispatchers.IO) { device.authorizeSales(BigInteger(700), null, eur, "4716", "1", "7", null, null) }
        assertEquals(BigInteger(1250), first.await().getOrNull()?.settledAmountCent)
        assertEquals(BigInteger(700), second.await().getOrNull()?.settledAmountCent)
    }

    @Test
    fun declinedSaleVoidAndUnsupportedOperations() = runBlocking {
        val device = device()
        assertTrue(device.authorizeSales(BigInteger(1199), null, eur, "4713", "1", "7", null, listener).isFailure)
        // the virtual terminal answers every reversal with "already reversed"
        val void = device.authorizeVoid(BigInteger(1250), "11111", eur, Clock.System.now(), "1", null, "0222", null, null, null, null, listener)
        assertTrue(void.exceptionOrNull()!!.message!!.contains("B4"))
        // The same void without a slip number must fail as well.
        assertTrue(device.authorizeVoid(BigInteger(1250), "11111", eur, Clock.System.now(), "1", null, null, null, null, null, null, listener).isFailure)
        assertTrue(device.authorizeTip(BigInteger(100), "11111", eur, null, "0222", null, null, null, listener).isFailure)
        assertTrue(device.authorizeAdjustment(BigInteger(100), "11111", eur, null, "0222", null, null, listener).isFailure)
        assertTrue(device.authorizeFinalize(BigInteger(100), "11111", null, "0222", null, eur, listener).isFailure)
    }

    @Test
    fun administration() = runBlocking {
        val device = device()
        assertTrue(device.runEndOfDay(listener).isSuccess)
        assertTrue(device.runDiagnosis("EXTENDED_DIAGNOSIS", listener).isSuccess)
        assertTrue(device.runInitialization(listener).isSuccess)
        assertTrue(device.runRepeatReceipt(listener).isSuccess)
        assertTrue(device.runMaintenance("1").isSuccess)
        // Only this test closes the device.
        device.close()
    }

    @Test
    fun abortRunningSale() = runBlocking {
        // With autoApprove off, the sale stays open on the terminal until it is aborted.
        val device = device(autoApprove = false)
        // With no dispatcher, the sale runs on the runBlocking thread once the test suspends in
        // delay.
        val sale = async { device.authorizeSales(BigInteger(900), null, eur, "4714", "1", "7", null, listener) }
        // after the registration (2 s) the sale is running on the terminal
        delay(3500)
        assertTrue(device.abortCurrentWorkflow().isSuccess)
        // The aborted sale must end as a failure and not hang.
        assertTrue(sale.await().isFailure)
    }
}
