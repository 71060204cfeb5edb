package net.selsania.korona.pos.next.core

import cloud.apiv3.store.dao.ProductDao
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.math.BigDecimal
import java.net.ServerSocket
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.masterData.ProductCodesDao
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.Database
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
    private val data = BackOfficeData.load(defaultSeed())
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var server: EmbeddedServer<*, *>
    private lateinit var posNext: PosNext
    private lateinit var sale: SalesTransaction

    private val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")
    private val cashierId = UUID.fromString("00000000-0000-4000-8000-000000000030")

    @BeforeAll
    fun start() {
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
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
        assertEquals(listOf("1001", "1002", "1003"), ProductDao.getAll(asyncTx = posNext.masterDataDatabase).mapNotNull { it.number }.sorted())
        // the codes of the stored products are looked up by the number parser
        assertEquals(UUID.fromString("00000000-0000-4000-8000-000000000021"), ProductCodesDao.findFirstByCode("4000000000024", posNext.masterDataDatabase))
    }

    @Test
    @Order(2)
    fun aSaleIsPricedByTheCalculations() = runBlocking {
        // the till couples with the token of its point of sale first
        val coupling = posNext.get<PosManager>().coupling("demo-pos-token", UUID.randomUUID(), "till-token")
        assertEquals(PosManager.CouplingResult.Success(posId), coupling)
        val transaction = posNext.get<TransactionManager>().currentTransaction(posId, cashierId)
        val withSale = posNext.get<SaleManager>()
            .addSaleToTransaction(transaction, BigDecimal(2), Reference.Number("1001"))
            .getOrThrow()
        val bundle = withSale.sales.single()
        assertEquals("Kaffee", bundle.sale.description)
        // 2 x 2.50, less the seeded promotion of 10 % on drinks, with 19 % VAT included
        assertEquals("10 % auf Getränke", bundle.sale.discounts.single().label)
        assertEquals(0, BigDecimal("0.50").compareTo(withSale.total.discount))
        assertEquals(0, BigDecimal("4.50").compareTo(withSale.total.gross))
        assertEquals(0, BigDecimal("0.72").compareTo(withSale.total.taxPayments.single().amount))
        sale = withSale
    }

    @Test
    @Order(3)
    fun aPaidSaleIsFinishedAndSentToTheBackOffice() = runBlocking {
        val transactions = posNext.get<TransactionManager>()
        val paying = transactions.switchTransactionState(sale, SalesTransaction.TransactionState.PAYMENT).getOrThrow()
        // cash, the payment method number 1 of the seed
        val paid = posNext.get<PaymentManager>().addPaymentToSalesTransaction(paying, Reference.Number("1"), BigDecimal("4.50")).getOrThrow()
        // finishing hands back the POS's next, empty transaction
        val next = transactions.finishTransaction(paid).getOrThrow()
        assertTrue(next.isEmpty && next.id != paid.id)
        // the export spool hands the finished receipt to the back office in the background
        withTimeout(10_000) { while (data.collection("receipt").isEmpty()) delay(50) }
        val receipt = data.collection("receipt").values.single()
        assertEquals(paid.id.toString(), receipt.getValue("id").jsonPrimitive.content)
        assertEquals("4.50", receipt.getValue("total").jsonObject.getValue("gross").jsonPrimitive.content)
    }

    @Test
    @Order(4)
    fun theEndOfDayStatementClosesThePeriod() = runBlocking {
        val statement = posNext.get<EndOfDayStatementManager>().executeEndOfDayStatement(posId).getOrThrow()
        assertEquals(1L, statement.zCount)
        assertEquals(1L, statement.receiptCount)
        withTimeout(10_000) { while (data.collection("end_of_day_statement").isEmpty()) delay(50) }
    }
}
