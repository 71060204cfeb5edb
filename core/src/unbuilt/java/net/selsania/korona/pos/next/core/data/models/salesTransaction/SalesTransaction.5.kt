package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.WithRevision
import com.sksamuel.aedile.core.Cache
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationResult
import net.selsania.korona.pos.next.core.data.models.cashier.VerificationAnswer
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.VerificationManager
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import cloud.apiv3.model.Cashier as ApiCashier
import cloud.apiv3.model.CashierVerificationRequirement as ApiCashierVerificationRequirement
import net.selsania.korona.pos.calculations.core.receipt.Receipt as CalculationReceipt

@Serializable
data class SalesTransaction(
    private val accountTransactions: List<AccountTransaction>,
    private val canceledAccountTransactions: List<AccountTransaction>,
    private val canceledSaleBundles: List<SaleBundle>,
    private val canceledVoucherTransactions: List<VoucherTransaction>,
    private val cashier: ModelReference?,
    private val cashierVerifications: List<CashierVerificationResult>,
    private val couponItems: List<CouponPosition>,
    private val customer: Customer?,
    private val externalReferences: Map<String, String>,
    private val finishTime: OffsetDateTime?,
    private val infoTexts: List<InfoText>,
    private val orderNumber: String?,
    private val payments: List<Payment>,
    private val pos: Pos,
    private val sales: List<SaleBundle>,
    private val total: ReceiptTotal,
    private val openVerifications: Set<CashierVerificationRequirement>
) : IdNumberModel, ToApiv3Convertable<Receipt>, ToCalculationsConvertable<CalculationReceipt>,
    PrinterDevice.Printable {

    /**
     * Cashier, pos, total, finish time and both verification collections are not considered, so a
     * transaction holding only those still counts as empty.
     */
    val isEmpty: Boolean
        get() = sales.isEmpty() && couponItems.isEmpty() && accountTransactions.isEmpty() && payments.isEmpty() &&
            infoTexts.isEmpty() && canceledVoucherTransactions.isEmpty() && canceledSaleBundles.isEmpty() &&
            canceledAccountTransactions.isEmpty() && externalReferences.isEmpty() && customer == null &&
            orderNumber == null

    /**
     * Only a set finish time marks the transaction as finished. Payments covering the total do
     * not.
     */
    val isFinished: Boolean
        get() = finishTime != null

    /**
     * Assigns the given [toRemove] ids of [SaleBundle]s as cancelled sales. The returned [SalesTransaction] is separate from the current transaction as the cancellations will happen automatically.
     *
     * @param toRemove the [List] of [UUID]s of [SaleBundle]s
     * @return a copy of this [SalesTransaction]
     */
    fun removeSaleBundles(toRemove: List<UUID>): SalesTransaction {
        val time = OffsetDateTime.now()
        val tempCanceledSales = canceledSaleBundles.toMutableList()
        // Ids that match no current sale are ignored. Matched bundles are appended after the
        // earlier cancellations, in their order within sales.
        tempCanceledSales.addAll(sales.filter { saleBundle -> toRemove.contains(saleBundle.id) })
        // Uses the same id test as the line above, so each bundle ends up in exactly one of the
        // two lists.
        val remainingSales = sales.filterNot { saleBundle -> toRemove.contains(saleBundle.id) }
        return copy(
            canceledSaleBundles = tempCanceledSales,
            sales = remainingSales
        )
    }

    /**
     * Calculates an amount of money which has not be paid to close this [SalesTransaction]. If the answer is a negative number then to much money has been paid.
     *
     * @return a [BigDecimal] of the remaining amount to fully pay for this [SalesTransaction]
     */
    fun calculateRemainingPayment(): BigDecimal {
        val totalSum = total.gross
        // Example: gross 20.00 with payments of 15.00 and 10.00 gives 25.00 paid and a result of
        // -5.00, meaning 5.00 was overpaid. With no payments the result is the full gross.
        val paymentSum = payments.fold(BigDecimal.valueOf(0L)) { t, payment -> t.add(payment.amount) }
        return totalSum.subtract(paymentSum)
    }

    /**
     * Checks whether the [Cashier] participating in this [SalesTransaction] has certain [Cashier.Permissions]
     *
     * @param posNext the [PosNext] object for database and cache access
     * @param permissions a list of [Cashier.Permissions] which should be checked
     * @return true if there is no [Cashier] or the [Cashier] has all [permissions]
     */
    fun checkCashierPermission(posNext: PosNext, vararg permissions: Cashier.Permissions): Boolean {
        // A transaction without a cashier passes every permission check.
        val cashierId = cashier?.id ?: return true
        val referenceConverter = Cashier
        val dao = referenceConverter.dao
        // cached entries only exist for types registered in objectsToCache
        val cachedRevision = if (posNext.objectsToCache.containsKey(ApiCashier::class)) {
            (posNext.objectsToCache[ApiCashier::class] as Cache<UUID, WithRevision>?)
                ?.getOrNull(cashierId) as? ApiCashier
        } else {
            null
        }
        // On a cache miss the cashier is read from the master data database and, when cashiers are
        // a cached type, stored for later calls. A cashier id with no row throws instead of
        // granting or denying.
        val revision: WithRevision = cachedRevision
            ?: dao.getById(cashierId, posNext.masterDataDatabase)?.also { computed ->
                if (posNext.objectsToCache.containsKey(ApiCashier::class)) {
                    (posNext.objectsToCache[ApiCashier::class] as Cache<UUID, WithRevision>?)
                        ?.put(cashierId, computed)
                }
            }
            ?: throw NextException(
                "Entry with $cashierId not found in table ${dao.tableName}",
                MessageKey.GENERAL_ERROR
            )
        val loadedCashier = referenceConverter.apiConverter(revision, posNext, false) as Cashier
        return loadedCashier.hasPermission(*permissions)
    }

    /**
     * Checks the given [answers] against their [CashierVerificationRequirement]s and adds the results
     * to the verifications of this [SalesTransaction]. The open verifications are sanitized afterwards.
     */
    fun validateVerifications(
        posNext: PosNext,
        answers: List<VerificationAnswer>
    ): SalesTransaction {
        // The new results are appended to the earlier ones without removing duplicates. Answers
        // whose requirement cannot be resolved, or whose check yields null, are dropped.
        val newVerifications: List<CashierVerificationResult> = cashierVerifications + answers.mapNotNull { answer ->
            val reference = answer.id
            val referenceConverter = CashierVerificationRequirement
            val dao = referenceConverter.dao
            val revision = posNext.whenContains(ApiCashierVerificationRequirement::class) {
                dao.getByReference(reference, posNext.masterDataDatabase)
            }
            val requirement = revision?.let {
                referenceConverter.apiConverter(it, posNext, false)
            } as CashierVerificationRequirement?
            requirement?.check(answer)
        }
        // The manager is resolved from Koin under this PosNext's qualifier, so each instance gets
        // its own binding.
        val verificationManager = KoinJavaComponent.inject<VerificationManager>(
            VerificationManager::class.java,
            posNext.qualifier
        ).value
        // Sanitizing is done on this transaction and its current open verifications, not on the
        // copy that holds the new results.
        val sanitizedVerifications = verificationManager.sanitizeVerifications(this, openVerifications.toList())
        return copy(
            cashierVerifications = newVerifications,
            openVerifications = sanitizedVerifications.toSet()
        )
    }
}
