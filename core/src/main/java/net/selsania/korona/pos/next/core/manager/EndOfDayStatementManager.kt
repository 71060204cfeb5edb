/*
 * Builds statements for one POS from its archived finished sales and from the cash counted per
 * payment method. Both execute methods read the next Z counter, build the statement from
 * openPeriod, which selects the POS's finished archived transactions under its current Z counter,
 * and print it. Only executeEndOfDayStatement then saves the counter and spools the statement for
 * export. buildStatement fills the account, commodity group, customer group, tax and voucher
 * summaries from booked transactions only (not canceled, voided or reversal), and the payment and
 * cashier summaries from all of them. Any exception becomes a failed Result, while a failed print
 * is only logged.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.PaymentMethodDao
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.AccountSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.CashierSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.CashierSummary.CashierSummaryAmountCountData
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.CommodityGroupSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.CustomerGroupSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.PaymentSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.TaxSummary
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement.EndOfDayStatementSummary.VoucherSummary
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceId
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey
import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Closes the period of a POS (end-of-day statement, Z report) or reports on it without closing it
 * (intra-day statement, X report). A period holds the finished transactions archived for the POS
 * under its current Z counter; closing it stores and spools the statement and advances the counter.
 */
class EndOfDayStatementManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext) {

    private val logger: Logger = LoggerFactory.getLogger(EndOfDayStatementManager::class.java)

    /**
     * Closes the current period of the POS, stores the statement, hands it to the export spool and
     * prints it. [cashCountingByPaymentMethodId] holds the counted amount per payment method;
     * [customData] is passed on to the print object.
     */
    suspend fun executeEndOfDayStatement(
        posId: UUID,
        cashCountingByPaymentMethodId: Map<Reference, BigDecimal> = emptyMap(),
        customData: Map<String, Any?> = emptyMap(),
    ): Result<EndOfDayStatement> = runCatching {
        logger.debug("end of day statement for POS {}", posId)
        // A null counter from the DAO is treated as 1.
        val zCount = PosNumberBagDao.findNextZCounter(posId, posNext.coreDatabase) ?: 1L
        val statement = buildStatement(posId, zCount, cashCountingByPaymentMethodId)

        // The counter is saved only after the statement has been built, so a failure in
        // buildStatement leaves it unchanged. A failure while spooling comes after the save, so
        // the counter has already moved on.
        PosNumberBagDao.updateZCount(posId, zCount, posNext.coreDatabase)
        KoinJavaComponent.inject<ExportManager>(ExportManager::class.java, posNext.qualifier).value
            .addFinishedEndOfDayStatementToSpool(statement, posId)
        // Printing comes last. A failed print result is logged inside print and does not fail this
        // Result.
        print(posId, statement, customData)
        statement
    }

    /**
     * Reports on the current period of the POS without closing it; nothing is stored.
     */
    suspend fun executeIntraDayStatement(
        posId: UUID,
        cashCountingByPaymentMethodId: Map<Reference, BigDecimal> = emptyMap(),
    ): Result<EndOfDayStatement> = runCatching {
        logger.debug("intra day statement for POS {}", posId)
        // Uses the same counter lookup and builds the same statement, but saves no counter and
        // spools nothing, so repeated calls report on the same period. No customData is taken;
        // printing gets an empty map.
        val zCount = PosNumberBagDao.findNextZCounter(posId, posNext.coreDatabase) ?: 1L
        buildStatement(posId, zCount, cashCountingByPaymentMethodId)
            .also { print(posId, it, emptyMap()) }
    }

    /**
     * The difference between the counted [amount] and the amount the open period expects for the
     * payment method.
     */
    suspend fun checkCashCounting(
        posId: UUID,
        paymentMethodReference: Reference,
        amount: BigDecimal,
    ): Result<BigDecimal> = runCatching {
        // A reference that matches no payment method, or matches one without an id, fails the
        // Result with PAYMENT_METHOD_NOT_FOUND.
        val paymentMethod = resolvePaymentMethod(paymentMethodReference)
            ?: throw NextException(MessageKey.PAYMENT_METHOD_NOT_FOUND)
        // Sums that method's payments over every finished transaction of the period, canceled and
        // voided ones included, unlike the revenue summaries.
        val expected = openPeriod(posId)
            .flatMap { it.payments }
            .filter { it.paymentMethod.id == paymentMethod.id }
            .fold(BigDecimal.ZERO) { acc, payment -> acc + payment.amount }
        // A positive result means more was counted than expected: 105 counted against 100 expected
        // gives 5.
        amount - expected
    }

    /**
     * The finished transactions of the POS archived since its last end-of-day statement.
     */
    private fun openPeriod(posId: UUID): List<SalesTransaction> {
        // Uses findZCounter rather than findNextZCounter. Every archived transaction is loaded and
        // filtered in memory, keeping only the finished ones of this POS under that counter.
        val zCounter = PosNumberBagDao.findZCounter(posId, posNext.coreDatabase)
        return SalesTransactionArchiveDao.getAll(posNext.coreDatabase)
            .filter { it.pos.id == posId && it.zCounter == zCounter && it.isFinished }
    }

    /**
     * Looks up by id, or for a number only among active payment methods, inside one master-data
     * database transaction. A method without an id returns null and so counts as not found; a
     * missing number or name becomes an empty string.
     */
    private fun resolvePaymentMethod(reference: Reference): ModelReference? =
        transaction(posNext.masterDataDatabase) {
            when (reference) {
                is Reference.Id -> PaymentMethodDao.getById(reference.id)
                is Reference.Number -> PaymentMethodDao.getActiveByNumber(reference.number)
            }
        }?.let { ModelReference(it.id ?: return null, it.number.orEmpty(), it.name.orEmpty()) }

    private fun buildStatement(
        posId: UUID,
        zCount: Long,
        cashCounting: Map<Reference, BigDecimal>,
    ): EndOfDayStatement {
        val transactions = openPeriod(posId)
        // Canceled, voided and reversal receipts take no part in the revenue figures
        val booked = transactions.filter { !it.canceled && !it.voided && !it.reversal }
        // Counted amounts whose reference does not resolve are dropped. References that resolve to
        // the same method collapse into one entry and the later one wins, so a method counted by
        // id as 10 and by number as 20 keeps only the later amount.
        val counted = cashCounting.mapNotNull { (reference, amount) -> resolvePaymentMethod(reference)?.let { it to amount } }
            .associate { (method, amount) -> method.id to (method to amount) }

        // Payments are summed over all transactions of the period, including canceled and voided
        // ones.
        val payments = paymentSummaries(transactions, counted)
        // receiptCount counts every transaction of the period, booked or not. Each summary groups
        // by the referenced id and takes its display reference from the group's first member.
        // Commodity groups include additional sales and skip lines that have no group, and voided
        // voucher transactions are left out.
        return EndOfDayStatement(
            active = true,
            finishTime = OffsetDateTime.now().truncateForStudio(),
            id = UUID.randomUUID(),
            receiptCount = transactions.size.toLong(),
            revision = 0L,
            // Every counted payment method matches its expected amount within its allowed difference
            successfullyChecked = payments.all { summary ->
                val allowed = transactions.flatMap { it.payments }
                    .firstOrNull { it.paymentMethod.id == summary.paymentMethod?.id }
                    ?.paymentMethod?.allowedBalanceDifference ?: BigDecimal.ZERO
                // A method that was not counted always passes. The allowed difference comes from
                // the first payment of that method in the period, or zero when there is none:
                // counted 102 against expected 100 passes with an allowed 2 and fails with 1. A
                // method that was counted but never paid has expected 0 and allowance 0, so any
                // non-zero count fails.
                summary.paymentMethod?.id !in counted ||
                    ((summary.actualAmount ?: BigDecimal.ZERO) - (summary.expectedAmount ?: BigDecimal.ZERO)).abs() <= allowed
            },
            summaries = EndOfDayStatementSummary(
                accounts = booked.flatMap { it.accountTransactions }.groupBy { it.account.id }.values.map { group ->
                    AccountSummary(
                        account = group.first().account,
                        amount = group.fold(BigDecimal.ZERO) { acc, it -> acc + it.amount },
                        transactions = group.size.toBigDecimal(),
                    )
                }.toSet(),
                cashiers = cashierSummaries(transactions),
                commodityGroups = booked.flatMap { t -> t.sales.flatMap { listOf(it.sale) + it.additionalSales } }
                    .filter { it.commodityGroupReference != null }
                    .groupBy { it.commodityGroupReference!!.id }.values.map { sales ->
                        CommodityGroupSummary(
                            commodityGroup = sales.first().commodityGroupReference,
                            discountAmount = sales.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.discount },
                            items = sales.fold(BigDecimal.ZERO) { acc, it -> acc + it.quantity },
                            revenue = sales.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.gross },
                        )
                    }.toSet(),
                customerGroups = booked.groupBy { it.customerGroup.id }.values.map { group ->
                    CustomerGroupSummary(
                        customerGroup = group.first().customerGroup.toModelReference(),
                        discountAmount = group.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.discount },
                        items = group.fold(BigDecimal.ZERO) { acc, t -> acc + t.sales.fold(BigDecimal.ZERO) { s, it -> s + it.quantity } },
                        revenue = group.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.gross },
                    )
                }.toSet(),
                payments = payments,
                taxes = taxSummaries(booked),
                vouchers = booked.flatMap { it.voucherTransactions }.filter { !it.voided }
                    .groupBy { it.voucher.voucherConfiguration.id to it.type }.values.map { group ->
                        VoucherSummary(
                            amount = group.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.gross },
                            transactionCount = group.size.toBigDecimal(),
                            transactionType = group.first().type,
                            voucherConfiguration = group.first().voucher.voucherConfiguration.toModelReference(),
                        )
                    }.toSet(),
            ),
            zCount = zCount,
        )
    }

    /**
     * Expected amounts are the booked payments per payment method; the actual amount is the counted
     * one, or the expected one where the method was not counted.
     */
    private fun paymentSummaries(
        transactions: List<SalesTransaction>,
        counted: Map<UUID, Pair<ModelReference, BigDecimal>>,
    ): Set<PaymentSummary> {
        // Groups all payments of all transactions by payment method id.
        val expected = transactions.flatMap { it.payments }.groupBy { it.paymentMethod.id }
        // Merges methods seen in payments with methods that were only counted. For a method in
        // both, the counted reference replaces the one from the payments, because the right-hand
        // map wins in plus.
        val methods = expected.mapValues { (_, payments) -> payments.first().paymentMethod.toModelReference() } +
            counted.mapValues { (_, it) -> it.first }
        // A method that was only counted gets an expected amount of zero: 50 counted for a method
        // without payments gives actual 50 and expected 0.
        return methods.map { (id, method) ->
            val expectedAmount = expected[id].orEmpty().fold(BigDecimal.ZERO) { acc, it -> acc + it.amount }
            // Where nothing was counted, actual equals expected, so the difference check in
            // buildStatement sees zero.
            PaymentSummary(
                paymentMethod = method,
                actualAmount = counted[id]?.second ?: expectedAmount,
                expectedAmount = expectedAmount,
            )
        }.toSet()
    }

    /**
     * Groups all transactions by cashier id; transactions without a cashier form one group under a
     * null id.
     */
    private fun cashierSummaries(transactions: List<SalesTransaction>): Set<CashierSummary> =
        transactions.groupBy { it.cashier?.id }.values.map { group ->
            fun data(list: List<SalesTransaction>) = CashierSummaryAmountCountData(
                amount = list.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.gross },
                count = list.size.toBigDecimal(),
            )
            // Receipts counts only booked transactions. Canceled receipts are counted separately,
            // and reversals count as voided receipts.
            val booked = group.filter { !it.canceled && !it.voided && !it.reversal }
            // Cancelled items come from every transaction of the cashier, booked or not.
            val cancelledItems = group.flatMap { it.canceledSaleBundles }
            // Returns are the sale bundles of booked transactions whose sale refers to an original
            // receipt. The count is the number of bundles, and the amount is the bundles' gross
            // total.
            val returns = booked.flatMap { it.sales }.filter { it.sale.returnOriginalReceiptReference != null }
            CashierSummary(
                cancelledItems = CashierSummaryAmountCountData(
                    amount = cancelledItems.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.gross },
                    count = cancelledItems.size.toBigDecimal(),
                ),
                cancelledReceipts = data(group.filter { it.canceled }),
                cashier = group.first().cashier,
                receipts = data(booked),
                returns = CashierSummaryAmountCountData(
                    amount = returns.fold(BigDecimal.ZERO) { acc, it -> acc + it.total.gross },
                    count = returns.size.toBigDecimal(),
                ),
                voidedReceipts = data(group.filter { it.voided || it.reversal }),
            )
        }.toSet()

    /**
     * Groups the tax payments of the transaction totals by sales tax id; the tax amount is their
     * sum.
     */
    private fun taxSummaries(transactions: List<SalesTransaction>): Set<TaxSummary> {
        val sales = transactions.flatMap { t -> t.sales.flatMap { listOf(it.sale) + it.additionalSales } }
        // A sale carrying several taxes adds its net to no summary, so the net amounts can add up
        // to less than the period's net. Sales here include additional sales, as in the commodity
        // groups.
        return transactions.flatMap { it.total.taxPayments }.groupBy { it.salesTax.id }.values.map { group ->
            val salesTax = group.first().salesTax
            TaxSummary(
                // The net amount of the sales taxed only with this tax
                netAmount = sales.filter { it.total.taxPayments.singleOrNull()?.salesTax?.id == salesTax.id }
                    .fold(BigDecimal.ZERO) { acc, it -> acc + it.total.net },
                salesTax = salesTax.toModelReference(),
                taxAmount = group.fold(BigDecimal.ZERO) { acc, it -> acc + it.amount },
            )
        }.toSet()
    }

    internal suspend fun print(posId: UUID, statement: EndOfDayStatement, customData: Map<String, Any?>) {
        // Any failure to resolve the POS is swallowed, and printing goes on without the POS
        // entries.
        val pos = runCatching { posNext.fromReferenceId(posId, Pos) }.getOrNull()
        val properties = buildMap {
            pos?.let {
                put("pos.name", it.name)
                put("pos.number", it.number)
            }
            // Added last, so a customData key named pos.name or pos.number overrides the POS
            // value.
            putAll(customData)
        }
        // A failed print result is logged as a warning and not passed on, so the statement methods
        // still succeed.
        KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
            .printSync(posId, statement.toPrintObject(properties, posNext), false)
            .onFailure { logger.warn("Could not print the statement of POS $posId", it) }
    }
}
