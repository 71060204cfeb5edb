/*
 * Drives one core, started once for the class against the back-office stub, through twenty-one
 * tests that run in @Order sequence and build on each other. The stub's BackOfficeData is both
 * what the core syncs from and what tests edit (prices, an account, a voucher configuration, a
 * deposit product, codes) before calling updateCloudApiStore to pull the change in. Results are
 * read back through the DAOs on posNext's databases, or by polling the stub's collections, because
 * exports reach the back office in the background. An interceptor can slow the receipt endpoint to
 * make exports overlap.
 */
package net.selsania.korona.pos.next.core

import cloud.apiv3.store.dao.ProductDao
import io.ktor.http.HttpMethod
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import java.math.BigDecimal
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.sale.flattenToReceiptItems
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionSpoolDao
import net.selsania.korona.pos.next.core.data.store.dao.masterData.ProductCodesDao
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.core.utils.Database
import net.selsania.korona.pos.next.print.next.models.general.EndOfDayStatement as PrintedEndOfDayStatement
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/**
 * The core as the server starts it, on SQLite in a temporary folder, against the back-office
 * stand-in with its seed data; then a sale through the managers, from the coupling of the till to
 * the end of the day.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class PosNextStartTest {
    /**
     * One seed instance is shared by the stub server and the assertions. Because the class is
     * PER_CLASS, an edit made by one test stays visible to every later test.
     */
    private val data = BackOfficeData.load(defaultSeed())
    /**
     * A free port found by binding port 0 and closing the socket. The stub binds it in start, and
     * startPosNext points the core's API URL at it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var server: EmbeddedServer<*, *>
    private lateinit var posNext: PosNext
    /**
     * Set by aSaleIsPricedByTheCalculations and read again by the payment test and the
     * receipt-numbering test. Run alone, those tests fail with an uninitialized lateinit.
     */
    private lateinit var sale: SalesTransaction
    // how long the back office takes to answer a posted batch of receipts
    @Volatile private var receiptDelay = 0L

    /**
     * Ids from the default seed: the till the coupling token couples, and the cashier whose PIN is
     * 1234.
     */
    private val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
    private val cashierId = UUID.fromString("00000000-0000-4000-8000-000000000030")

    @BeforeAll
    fun start() {
        // The interceptor sits in the Plugins phase, ahead of the back-office routes. It suspends
        // only POST requests whose path ends in /receipts, for receiptDelay milliseconds; every
        // other call passes straight through.
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            intercept(ApplicationCallPipeline.Plugins) {
                if (call.request.httpMethod == HttpMethod.Post && call.request.path().endsWith("/receipts")) delay(receiptDelay)
            }
            backOffice(data, "pos", "pos")
        }.start()
        // The core starts only after the stub is up, since its start already syncs master data
        // from it, as the first test asserts.
        posNext = startPosNext(port, data, Database())
    }

    @AfterAll
    fun stop() {
        posNext.shutdownWithDatabases()
        server.stop()
    }

    @Test
    @Order(1)
    fun startSyncsTheMasterDataOfTheBackOffice() {
        // mapNotNull drops products without a number, and sorted makes the check independent of
        // the order getAll returns.
        assertEquals(listOf("1001", "1002", "1003"), ProductDao.getAll(asyncTx = posNext.masterDataDatabase).mapNotNull { it.number }.sorted())
        // the codes of the stored products are looked up by the number parser
        assertEquals(UUID.fromString("00000000-0000-4000-8000-000000000021"), ProductCodesDao.findFirstByCode("4000000000024", posNext.masterDataDatabase))
    }

    @Test
    @Order(2)
    fun theTillCouplesAndTheCashierLogsInByPin() = runBlocking {
        // The second argument is a fresh random UUID on every run. The result must be a Success
        // carrying the seeded till id.
        val coupling = posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
        assertEquals(PosManager.CouplingResult.Success(posId), coupling)
        // A wrong PIN comes back as a failed Result rather than a thrown exception. The right PIN
        // returns the till's transaction with the cashier set on it.
        assertTrue(posNext.get<CashierManager>().authorizeCashier(posId, "9999", null).isFailure)
        val transaction = posNext.get<CashierManager>().authorizeCashier(posId, "1234", null).getOrThrow()
        assertEquals(cashierId, transaction.cashier?.id)
    }

    @Test
    @Order(3)
    fun aSaleIsPricedByTheCalculations() = runBlocking {
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val withSale = posNext.get<SaleManager>()
            .addSaleToTransaction(transaction, BigDecimal(2), Reference.Number("1001"))
            .getOrThrow()
        val bundle = withSale.sales.single()
        assertEquals("Kaffee", bundle.sale.description)
        // 2 x 2.50, less the seeded promotion of 10 % on drinks, with 19 % VAT included
        assertEquals("10 % auf Getränke", bundle.sale.discounts.single().label)
        // Worked through: 2 × 2.50 = 5.00, 10 % off is 0.50, so gross is 4.50. The included VAT is
        // 4.50 × 19 / 119 ≈ 0.7185, shown as 0.72. compareTo is used so that a scale difference
        // such as 4.5 against 4.50 does not fail the check.
        assertEquals(0, BigDecimal("0.50").compareTo(withSale.total.discount))
        assertEquals(0, BigDecimal("4.50").compareTo(withSale.total.gross))
        assertEquals(0, BigDecimal("0.72").compareTo(withSale.total.taxPayments.single().amount))
        // Kept for the payment test and for
        // receiptItemsAreNumberedOnAcrossBundlesWithAdditionalSales.
        sale = withSale
    }

    @Test
    @Order(4)
    fun aPaidSaleIsFinishedAndSentToTheBackOffice() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        // Each step returns a Result, and the next step works on the transaction it returned,
        // never on the older copy.
        val paying = transactions.switchTransactionState(sale, SalesTransaction.TransactionState.PAYMENT).getOrThrow()
        // cash, the payment method number 1 of the seed
        val paid = posNext.get<PaymentManager>().addPaymentToSalesTransaction(paying, Reference.Number("1"), BigDecimal("4.50")).getOrThrow()
        // finishing hands back the POS's next, empty transaction
        val next = transactions.finishTransaction(paid).getOrThrow()
        assertTrue(next.isEmpty && next.id != paid.id)
        // the export spool hands the finished receipt to the back office in the background
        withTimeout(10_000) { while (data.collection("receipt").isEmpty()) delay(50) }
        val receipt = data.collection("receipt").values.single()
        // The receipt keeps the transaction's id, and the gross arrives as the text 4.50 with two
        // decimals.
        assertEquals(paid.id.toString(), receipt.getValue("id").jsonPrimitive.content)
        assertEquals("4.50", receipt.getValue("total").jsonObject.getValue("gross").jsonPrimitive.content)
    }

    @Test
    @Order(5)
    fun theEndOfDayStatementClosesThePeriod() = runBlocking {
        val statement = posNext.get<EndOfDayStatementManager>().executeEndOfDayStatement(posId).getOrThrow()
        // Both counts are 1: this is the run's first statement, and the paid sale is the only
        // finished receipt so far.
        assertEquals(1L, statement.zCount)
        assertEquals(1L, statement.receiptCount)
        withTimeout(10_000) { while (data.collection("end_of_day_statement").isEmpty()) delay(50) }
    }

    @Test
    @Order(6)
    fun theMasterDataRefreshBringsNewPricesPastTheCache() = runBlocking {
        // the back office raises the price of the coffee, that the sale above has cached
        val coffee = data.findByNumber("product", "1001")!!
        // Adding the pair to the price object replaces its value key and keeps its other fields.
        // The merge then sets prices to that single entry.
        val price = coffee.getValue("prices").jsonArray.single().jsonObject
        data.merge("product", coffee, buildJsonObject {
            put("prices", JsonArray(listOf(JsonObject(price + ("value" to JsonPrimitive(3))))))
        })
        // what the scheduled master-data job runs
        posNext.updateCloudApiStore()
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val withSale = posNext.get<SaleManager>().addSaleToTransaction(transaction, BigDecimal.ONE, Reference.Number("1001")).getOrThrow()
        // 3.00 less 10 %
        assertEquals(0, BigDecimal("2.70").compareTo(withSale.total.gross))
    }

    @Test
    @Order(7)
    fun aParkedTransactionIsResumed() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        val open = transactions.currentTransaction(posId, cashierId)
        // Parking returns a fresh, empty transaction and leaves the parked one stored under its id
        // in the core database, where it is read back below.
        val fresh = transactions.parkTransaction(open).getOrThrow()
        assertTrue(fresh.isEmpty)
        // as the till opens it from the list of parked transactions
        val parked = SalesTransactionDao.findOneByIdOrNull(open.id, posNext.coreDatabase)!!
        val resumed = transactions.openSalesTransaction(posId, cashierId, parked).getOrThrow()
        assertEquals(open.id, resumed.id)
        // The id lists are compared in order, so the resumed transaction must keep both its sales
        // and their sequence.
        assertEquals(open.sales.map { it.id }, resumed.sales.map { it.id })
    }

    @Test
    @Order(8)
    fun aCustomerBringsTheirGroupOntoTheTransaction() = runBlocking {
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        // Customer number 1 is the seeded Max, and the transaction then carries the customer group
        // Laufkundschaft. An unknown number gives a failed Result.
        val withCustomer = posNext.get<CustomerManager>().setCustomerOnSalesTransaction(Reference.Number("1"), transaction).getOrThrow()
        assertEquals("Max", withCustomer.customer?.firstname)
        assertEquals("Laufkundschaft", withCustomer.customerGroup.name)
        assertTrue(posNext.get<CustomerManager>().setCustomerOnSalesTransaction(Reference.Number("404"), transaction).isFailure)
    }

    @Test
    @Order(9)
    fun cancellingAReceiptNeedsThePermission() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        val transaction = transactions.currentTransaction(posId, cashierId)
        // the seeded cashier role may not delete receipts
        val denied = transactions.cancelTransaction(transaction, startNew = true).exceptionOrNull() as NextException
        assertEquals(MessageKey.MISSING_PERMISSION, denied.key)
        // without a cashier the receipt is cancelled and handed to the back office as such
        val withoutCashier = posNext.get<CashierManager>().removeCashierFromTransaction(transaction, parkTransaction = false).getOrThrow()
        transactions.cancelTransaction(withoutCashier, startNew = true).getOrThrow()
        // The cancelled receipt is looked up under the transaction's id. isCanceled is a JSON
        // boolean, read as its text true.
        withTimeout(10_000) { while (data.get("receipt", transaction.id.toString()) == null) delay(50) }
        assertEquals("true", data.get("receipt", transaction.id.toString())!!.getValue("isCanceled").jsonPrimitive.content)
    }

    @Test
    @Order(10)
    fun aReturnedItemKeepsItsPrice() = runBlocking {
        val sales = posNext.get<SaleManager>()
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val withSale = sales.addSaleToTransaction(transaction, BigDecimal.ONE, Reference.Number("1002")).getOrThrow()
        // Without a quantity the whole bundle is returned in place: the single bundle now has
        // quantity -1 and carries the reason.
        val returned = sales.returnSaleBundleOnTransaction(withSale.sales.single().id, withSale, returnReason = "defekt").getOrThrow()
        val bundle = returned.sales.single()
        assertEquals(0, BigDecimal.ONE.negate().compareTo(bundle.quantity))
        assertEquals("defekt", bundle.sale.returnReason)
        // 1.20 less 10 %, now paid back
        assertEquals(0, BigDecimal("-1.08").compareTo(returned.total.gross))
    }

    @Test
    @Order(11)
    fun theReceiptPreviewIsRendered() {
        // Only the suspending call is wrapped in runBlocking. ImageIO decodes the preview bytes,
        // and the image must be 512 pixels wide.
        val transaction = runBlocking { posNext.get<TransactionManager>().currentTransaction(posId, cashierId) }
        val image = javax.imageio.ImageIO.read(posNext.get<TransactionManager>().printPreviewSalesTransaction(transaction, null).inputStream())
        assertEquals(512, image.width)
    }

    @Test
    @Order(12)
    fun aWithdrawalFromANewAccountIsBooked() = runBlocking {
        // the back office gets a withdrawal account, which two refreshes bring over
        data.put("account", buildJsonObject { put("number", "9"); put("name", "Entnahme"); put("type", "WITHDRAWAL") })
        posNext.updateCloudApiStore()
        posNext.updateCloudApiStore()
        // The product count stays at 3, so the refreshes added the account without touching the
        // products.
        assertEquals(3, ProductDao.getAll(asyncTx = posNext.masterDataDatabase).size)
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val booked = posNext.get<AccountManager>()
            .addAccountTransactionToSalesTransaction(Reference.Number("9"), BigDecimal.TEN, null, null, transaction, null, null)
            .getOrThrow()
        // A withdrawal of 10 is stored as -10 and lowers the gross by 10 from the transaction it
        // was booked on.
        assertEquals(0, BigDecimal.TEN.negate().compareTo(booked.accountTransactions.single().amount))
        assertEquals(0, (transaction.total.gross - BigDecimal.TEN).compareTo(booked.total.gross))
    }

    @Test
    @Order(13)
    fun aSoldVoucherIsIssuedByTheBackOffice() = runBlocking {
        data.put("voucher_configuration", buildJsonObject {
            put("number", "5"); put("name", "Gutschein"); put("type", "VALUE")
            // The configuration refers to the seeded sector by id, number and name.
            put("sector", buildJsonObject { put("id", "00000000-0000-4000-8000-000000000008"); put("number", "1"); put("name", "Normal") })
        })
        posNext.updateCloudApiStore()
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val withVoucher = posNext.get<VoucherManager>()
            .addVoucherToSalesTransaction(Reference.Number("5"), transaction, amount = BigDecimal(25))
            .getOrThrow()
        val voucherTransaction = withVoucher.voucherTransactions.single()
        assertEquals(0, BigDecimal(25).compareTo(voucherTransaction.amount))
        // the voucher and its first transaction stand in the back office
        assertEquals(voucherTransaction.voucher.id.toString(), data.collection("voucher").values.single().getValue("id").jsonPrimitive.content)
        // Selling a voucher worth 25 raises the gross by 25.
        assertEquals(0, (transaction.total.gross + BigDecimal(25)).compareTo(withVoucher.total.gross))
    }

    @Test
    @Order(14)
    fun aPartialReturnSplitsTheBundleAndAnOversizedReturnIsCapped() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        val sales = posNext.get<SaleManager>()
        // Parking first yields an empty transaction, so the croissant bundle below is the only one
        // on it.
        val fresh = transactions.parkTransaction(transactions.currentTransaction(posId, cashierId)).getOrThrow()
        val withSale = sales.addSaleToTransaction(fresh, BigDecimal(5), Reference.Number("1003")).getOrThrow()
        // 2 of 5 back: the rest and the reversal are told apart by their ids
        val split = sales.returnSaleBundleOnTransaction(withSale.sales.single().id, withSale, BigDecimal(2)).getOrThrow()
        assertEquals(2, split.sales.map { it.id }.toSet().size)
        assertEquals(2, split.sales.map { it.sale.id }.toSet().size)
        // 9 asked back of the 3 left: only the 3 are reversed
        val rest = split.sales.first { it.quantity.signum() > 0 }
        val returned = sales.returnSaleBundleOnTransaction(rest.id, split, BigDecimal(9)).getOrThrow()
        // The sum of -5 is -2 from the first return plus -3 from the second. All five are
        // reversed, and the 9 asked for is capped at the 3 left.
        assertEquals(0, BigDecimal(-5).compareTo(returned.sales.sumOf { it.quantity }))
    }

    @Test
    @Order(15)
    fun theTotalIsRoundedDownAtTheDigitOfTheRounding() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        // Parking again gives an empty transaction, so the gross below comes from the seven
        // croissants alone.
        val fresh = transactions.parkTransaction(transactions.currentTransaction(posId, cashierId)).getOrThrow()
        // 7 croissants, 12.60 before the drinks promotion
        val withSale = posNext.get<SaleManager>().addSaleToTransaction(fresh, BigDecimal(7), Reference.Number("1003")).getOrThrow()
        val gross = withSale.total.gross
        // Each rounding starts from withSale, not from the previous result, so the three calls are
        // independent. With 0.5 the gross is cut to whole units, with 5 it ends at 10, and with 1
        // it stays as it was.
        val toHalf = transactions.roundTransactionTotalDown(withSale, BigDecimal("0.5"), "Rundung").getOrThrow()
        assertEquals(0, gross.setScale(0, java.math.RoundingMode.DOWN).compareTo(toHalf.total.gross))
        val toFive = transactions.roundTransactionTotalDown(withSale, BigDecimal(5), "Rundung").getOrThrow()
        assertEquals(0, BigDecimal.TEN.compareTo(toFive.total.gross))
        val toOne = transactions.roundTransactionTotalDown(withSale, BigDecimal.ONE, "Rundung").getOrThrow()
        assertEquals(0, gross.compareTo(toOne.total.gross))
    }

    @Test
    @Order(16)
    fun aReturnedDepositIsBookedBackAtItsUnitPrice() = runBlocking {
        // the back office gets a deposit of -0.25 a piece, which the refresh brings over
        val croissant = data.findByNumber("product", "1003")!!
        val price = croissant.getValue("prices").jsonArray.single().jsonObject
        // The copy drops the croissant's id and codes and keeps its other fields. The asserted
        // -0.50 is 2 × -0.25 with no discount taken off.
        data.put("product", JsonObject(croissant - "id" - "codes" + mapOf(
            "number" to JsonPrimitive("1004"), "name" to JsonPrimitive("Pfand"), "discountable" to JsonPrimitive(false),
            "prices" to JsonArray(listOf(JsonObject(price + ("value" to JsonPrimitive(-0.25))))),
        )))
        posNext.updateCloudApiStore()
        val sales = posNext.get<SaleManager>()
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val withDeposit = sales.addSaleToTransaction(transaction, BigDecimal(2), Reference.Number("1004")).getOrThrow()
        val deposit = withDeposit.sales.single { it.sale.description == "Pfand" }
        assertEquals(0, BigDecimal("-0.50").compareTo(deposit.total.gross))
        // the two deposits taken back again are booked at 0.25 each, the other way round
        val returned = sales.returnSaleBundleOnTransaction(deposit.id, withDeposit, returnReason = "defekt").getOrThrow()
        // The returned bundle keeps its id, which is how it is found again; its gross flips from
        // -0.50 to +0.50.
        assertEquals(0, BigDecimal("0.50").compareTo(returned.sales.single { it.id == deposit.id }.total.gross))
    }

    @Test
    @Order(17)
    fun aCodeEntryWithoutACodeDoesNotUndoTheSyncOfTheOthers() = runBlocking {
        // the water gets a new code beside an entry that has none
        data.merge("product", data.findByNumber("product", "1002")!!, json("""{"codes": [{"productCode": "4000000000048"}, {}]}"""))
        posNext.updateCloudApiStore()
        // The new code resolves to the id of product 1002, the same id the first test got for code
        // 4000000000024. So the empty entry beside it did not stop the codes from being stored.
        assertEquals(UUID.fromString("00000000-0000-4000-8000-000000000021"), ProductCodesDao.findFirstByCode("4000000000048", posNext.masterDataDatabase))
    }

    @Test
    @Order(18)
    fun receiptItemsAreNumberedOnAcrossBundlesWithAdditionalSales() {
        // the coffee of the first sale, once with an additional sale (as a deposit) and once alone
        val bundle = sale.sales.single()
        // The first bundle counts its sale and its additional sale as indices 0 and 1. The second
        // bundle continues with 2 rather than starting again at 0.
        val items = listOf(bundle.copy(additionalSales = listOf(bundle.sale)), bundle).flattenToReceiptItems()
        assertEquals(listOf(0, 1, 2), items.map { it.index })
    }

    @Test
    @Order(19)
    fun aPaymentWithoutExpectedAmountPrintsTheDifferenceThatTheTotalCounts() {
        // Only the actual amount is set, so the payment has no expected amount. Printing with an
        // empty map must show -4.50 both on the method's line and in the payment total.
        val payment = EndOfDayStatement.EndOfDayStatementSummary.PaymentSummary(actualAmount = BigDecimal("4.50"))
        val statement = EndOfDayStatement(
            active = true, id = UUID.randomUUID(), receiptCount = 1L, revision = 0L, successfullyChecked = true,
            summaries = EndOfDayStatement.EndOfDayStatementSummary(payments = setOf(payment)), zCount = 1L,
        )
        val summary = (statement.toPrintObject(emptyMap(), posNext) as PrintedEndOfDayStatement).summary
        assertEquals(0, BigDecimal("-4.50").compareTo(summary.paymentMethodSummaries.single().differenceAmount))
        assertEquals(0, BigDecimal("-4.50").compareTo(summary.paymentMethodTotal.differenceAmount))
    }

    @Test
    @Order(20)
    fun salesFinishedWhileAnExportIsUnderwayAreEachExportedOnce() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        var transaction = transactions.parkTransaction(transactions.currentTransaction(posId, cashierId)).getOrThrow()
        // Each receipts POST now waits two seconds in the stub. Each loop round replaces
        // transaction with the next empty one that finishing returns, so every sale goes onto its
        // own receipt.
        receiptDelay = 2_000
        val finished = (1..2).map {
            // the second sale is finished while the back office still works on the first one's export
            val withSale = posNext.get<SaleManager>().addSaleToTransaction(transaction, BigDecimal.ONE, Reference.Number("1002")).getOrThrow()
            val paying = transactions.switchTransactionState(withSale, SalesTransaction.TransactionState.PAYMENT).getOrThrow()
            val paid = posNext.get<PaymentManager>().addPaymentToSalesTransaction(paying, Reference.Number("1"), withSale.total.gross).getOrThrow()
            transaction = transactions.finishTransaction(paid).getOrThrow()
            paid.id.toString()
        }
        // both receipts reach the back office, and none stays in the spool as failed
        withTimeout(20_000) { while (finished.any { data.get("receipt", it) == null }) delay(50) }
        // The delay is reset only after both waits pass, so the receipts that later tests post are
        // not slowed.
        withTimeout(10_000) { while (SalesTransactionSpoolDao.getAll(posNext.coreDatabase).isNotEmpty()) delay(50) }
        receiptDelay = 0
    }

    @Test
    @Order(21)
    fun aListenerOfAManagerBlockIsAskedBesideTheOneOfTheSameTypeOnTheBuilder() = runBlocking {
        // A thread-safe list, since the listeners may be called off the test thread. Each listener
        // answers false and records its name.
        val asked = CopyOnWriteArrayList<String>()
        fun automaticPrint(name: String) = object : AutomaticPrintListener {
            override suspend fun onRequest(posId: UUID) = false.also { asked += name }
        }
        // A second core on the same stub and seed, in its own temporary folder with a new
        // Database(). One AutomaticPrintListener is given to the builder, and another is set on
        // DeviceManager in the init block.
        val other = startPosNext(port, data, Database(), listeners = listOf(automaticPrint("builder"))) {
            manager<DeviceManager> { automaticPrintListener = automaticPrint("manager") }
        }
        try {
            other.get<DeviceManager>().printSync(posId, "Hallo", considerAutomaticPrinting = true)
            // Both listeners are asked, the builder's first.
            assertEquals(listOf("builder", "manager"), asked)
        } finally {
            other.shutdownWithDatabases()
        }
    }
}
