/*
 * Adds, reverses and edits payments on a sales transaction, then saves each accepted change
 * through the TransactionManager. Payment methods are looked up by id in the shared objectsToCache
 * map first. On a miss they are read from the master data database and put into the cache, so
 * later calls share the cached entry. Each operation then picks a payment service from the
 * method's service type, falling back to CASH. It hands the payment to that service and stores the
 * transaction the service accepted. Every path reports its outcome as a Result instead of
 * throwing.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.CustomerGroup as ApiCustomerGroup
import cloud.apiv3.model.PaymentMethod as ApiPaymentMethod
import cloud.apiv3.store.dao.CustomerGroupDao

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.isZero
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Manages payments on sales transactions.
 *
 * This manager handles the business logic for adding, canceling, and editing payments
 * within a sales transaction. It validates payment rules (e.g., payment method requirements,
 * change rules), processes payments via the appropriate payment service, and persists
 * the result through the [TransactionManager].
 *
 * @param posNext The PosNext configuration and context.
 * @property activePosProfileListener Listener for active POS profile changes.
 */
class PaymentManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext, null) {
    private val logger: Logger = LoggerFactory.getLogger(PaymentManager::class.java)

    /**
     * Checks the transaction state and resolves the payment method. It derives the amount,
     * validates customer, change and payout rules, and runs a trial addition. It then either books
     * a zero amount directly or lets the payment service process the payment before saving.
     */
    suspend fun addPaymentToSalesTransaction(
        salesTransaction: SalesTransaction,
        paymentMethodReference: Reference?,
        inputAmount: BigDecimal?,
        externalReferences: Map<String, String> = emptyMap(),
        temporaryExternalReferences: Map<String, String> = emptyMap(),
    ): Result<SalesTransaction> {
        // Voided, canceled and reversal transactions accept no further payments.
        if (salesTransaction.voided || salesTransaction.canceled || salesTransaction.reversal) {
            return Result.failure(PaymentFailedException(MessageKey.SALES_TRANSACTION_ALREADY_CANCELED))
        }
        // Computed before the new payment exists, so it serves both as the default amount and as
        // the limit for the change check below.
        val remainingPaymentAmount = salesTransaction.calculateRemainingPayment()
        val pos = salesTransaction.pos

        // Resolve the payment method from cache or database; without a reference the POS default is used
        val paymentMethod = when (paymentMethodReference) {
            is Reference.Id -> paymentMethodReference.id
                ?.let { id ->
                    posNext.whenContains(ApiPaymentMethod::class) {
                        // A cached entry of another type fails the cast and falls through to the
                        // database read, and a database hit is cached for the next lookup; the
                        // Reference.Number branch skips the cache entirely and only finds active
                        // methods.
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                            ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase)
                                ?.also { posNext.objectsToCache[ApiPaymentMethod::class]?.put(id, it) }
                    }
                }
                ?.let { PaymentMethod.apiConverter(it, posNext, false) }
            is Reference.Number -> PaymentMethod.dao
                .getActiveByNumber(paymentMethodReference.number, posNext.masterDataDatabase)
                ?.let { PaymentMethod.apiConverter(it, posNext, false) }
            // With no reference the POS default payment method is resolved through the same
            // cache-then-database lookup.
            null -> pos.defaultPaymentMethod.id
                ?.let { id ->
                    posNext.whenContains(ApiPaymentMethod::class) {
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                            ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase)
                                ?.also { posNext.objectsToCache[ApiPaymentMethod::class]?.put(id, it) }
                    }
                }
                ?.let { PaymentMethod.apiConverter(it, posNext, false) }
        } ?: return Result.failure(
            PaymentFailedException(
                MessageKey.PAYMENT_FAILED,
                NotFoundException(PaymentMethod::class),
            ),
        )

        // With no input amount the payment covers the full remainder, e.g. remaining 12.50 gives
        // an amount of 12.50 while givenAmount below stays null.
        var paymentAmount = inputAmount ?: remainingPaymentAmount

        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "paymentMethod: ${paymentMethod.number} - ${paymentMethod.withName()}",
                "paymentAmount: $paymentAmount"
            )
        )

        // Validate customer requirements
        if (paymentMethod.forceCustomerNumber == true && salesTransaction.customer == null) {
            // Only an explicit true enforces the rule; a null flag counts as not required.
            return Result.failure(PaymentFailedException(MessageKey.PAYMENT_METHOD_REQUIRES_CUSTOMER))
        }

        salesTransaction.customer?.customerGroup?.id
            ?.let { id ->
                posNext.whenContains(ApiCustomerGroup::class) {
                    posNext.objectsToCache[ApiCustomerGroup::class]?.getOrNull(id) as? ApiCustomerGroup
                        ?: CustomerGroupDao.getById(id, posNext.masterDataDatabase)
                            ?.also { posNext.objectsToCache[ApiCustomerGroup::class]?.put(id, it) }
                }
            }
            ?.let {
                // the resolved customer group is currently not evaluated
            }

        // Validate change allowance
        if (paymentMethod.changeDue == false && paymentAmount > remainingPaymentAmount) {
            // Overpaying is rejected only when changeDue is explicitly false, e.g. remaining 10.00
            // and amount 20.00 fails, while a null changeDue lets it pass.
            return Result.failure(PaymentFailedException(MessageKey.NO_CHANGE_ALLOWED))
        }

        // Payouts are always recorded as negative amounts
        if (paymentMethod.payout == true && paymentAmount > BigDecimal.ZERO) {
            // Only positive amounts are flipped, e.g. 15.00 becomes -15.00, while an amount
            // already negative or zero is kept as given.
            paymentAmount = paymentAmount.abs().negate()
        }

        // amount holds the defaulted and possibly negated value, while givenAmount keeps the
        // caller's raw input, which may be null.
        val inputPayment = Payment(
            amount = paymentAmount,
            currency = paymentMethod.currency,
            temporaryExternalReferences = temporaryExternalReferences,
            externalReferences = externalReferences,
            givenAmount = inputAmount,
            paymentMethod = paymentMethod,
            time = OffsetDateTime.now(),
            id = UUID.randomUUID(),
        )

        // Trial run: check that the payment can be added; the recalculated transaction itself is not kept
        val validationResult = try {
            // Any exception from adding the payment or recalculating totals is caught here and
            // turned into a failure, so an invalid payment stops before any service or database
            // work.
            Result.success(
                salesTransaction.addPayments(listOf(inputPayment))
                    .recalculateTotals(posNext),
            )
        } catch (e: Throwable) {
            logger.error("Failed to check validity of payment", e)
            Result.failure(e)
        }
        // The trial-run exception is returned as it is, not wrapped in a PaymentFailedException.
        validationResult.exceptionOrNull()?.let { return Result.failure(it) }

        // A zero amount skips the payment service and is saved straight away.
        if (paymentAmount.isZero()) {
            // Zero amounts are booked without going through the payment service
            val transactionManager = KoinJavaComponent
                .inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            // The timestamp is refreshed so the stored payment carries the time of booking, not
            // the time the trial payment was built.
            val paymentWithDate = inputPayment.copy(time = OffsetDateTime.now())
            return Result.success(
                transactionManager.updateLockedTransactionAndDB(
                    salesTransaction.addPayments(listOf(paymentWithDate)),
                ),
            )
        }

        // A method without a payment service is handled as cash.
        val paymentServiceType = paymentMethod.paymentService?.type ?: Service.Type.CASH

        // onFailure and onSuccess take inline lambdas, so the returns inside them leave this
        // method. The stored entry is the payment the service hands back, which may differ from
        // inputPayment, and service errors are wrapped with PAYMENT_FAILED.
        paymentServiceType.toPaymentService(posNext)
            .processPayment(inputPayment, salesTransaction)
            .onFailure { paymentFailedException ->
                return Result.failure(
                    PaymentFailedException(
                        MessageKey.PAYMENT_FAILED,
                        paymentFailedException,
                    ),
                )
            }
            .onSuccess { payment ->
                val transactionManager = KoinJavaComponent
                    .inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                return Result.success(
                    transactionManager.updateLockedTransactionAndDB(
                        salesTransaction.addPayments(listOf(payment)),
                    ),
                )
            }
        return Result.failure(
            PaymentFailedException(
                MessageKey.PAYMENT_FAILED,
                NotFoundException(Service::class),
            ),
        )
    }

    /**
     * Finds the payment by id, asks its payment service to reverse it and, if the reversal
     * succeeds, saves the transaction without that payment.
     */
    suspend fun cancelPaymentOnSalesTransaction(
        paymentId: UUID,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "paymentId: $paymentId"))
        // If no payment has this id the block is skipped and the method ends in the not-found
        // failure at the bottom.
        salesTransaction.payments.firstOrNull { it.id == paymentId }?.let { payment ->
            val paymentMethod = payment.paymentMethod.id
                ?.let { id ->
                    posNext.whenContains(ApiPaymentMethod::class) {
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                            ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase)
                                ?.also { posNext.objectsToCache[ApiPaymentMethod::class]?.put(id, it) }
                    }
                }
                ?.let { PaymentMethod.apiConverter(it, posNext, false) }
            // The method is resolved again from the id stored on the payment; if that lookup
            // yields nothing, the reversal goes through the cash service.
            val paymentServiceType = paymentMethod?.paymentService?.type ?: Service.Type.CASH

            // The service receives both the reversed payment and the original. On success the
            // original is removed from the list rather than a reversal entry being added.
            paymentServiceType.toPaymentService(posNext)
                .processReversal(
                    payment.reverse(),
                    payment,
                    salesTransaction,
                )
                .onFailure { paymentFailedException ->
                    return Result.failure(PaymentFailedException(MessageKey.PAYMENT_FAILED, paymentFailedException))
                }
                .onSuccess {
                    val transactionManager = KoinJavaComponent
                        .inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                    return Result.success(
                        transactionManager.updateLockedTransactionAndDB(
                            salesTransaction.removePayments(listOf(payment)),
                        ),
                    )
                }
        }
        // Returned unwrapped, unlike service failures, which are wrapped with PAYMENT_FAILED.
        return Result.failure(NotFoundException(MessageKey.PAYMENT_NOT_FOUND))
    }

    /**
     * Replaces the amount and reference maps of one payment, lets its payment service approve the
     * change as an adjustment, and saves the updated payment list.
     */
    suspend fun editPaymentOnSalesTransaction(
        salesTransaction: SalesTransaction,
        paymentId: UUID,
        amount: BigDecimal? = null,
        externalReferences: Map<String, String>? = null,
        temporaryExternalReferences: Map<String, String>? = null,
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "paymentId: $paymentId",
                "editAmount: $amount",
            ),
        )
        salesTransaction.payments.firstOrNull { it.id == paymentId }?.let { payment ->
            val paymentMethod = payment.paymentMethod.id
                ?.let { id ->
                    posNext.whenContains(ApiPaymentMethod::class) {
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                            ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase)
                                ?.also { posNext.objectsToCache[ApiPaymentMethod::class]?.put(id, it) }
                    }
                }
                ?.let { PaymentMethod.apiConverter(it, posNext, false) }
            val paymentServiceType = paymentMethod?.paymentService?.type ?: Service.Type.CASH
            val paymentService = paymentServiceType.toPaymentService(posNext)

            // Each null argument keeps the current value, e.g. editing only the amount from 20.00
            // to 15.00 leaves both reference maps untouched.
            val editedPayment = payment.copy(
                amount = amount ?: payment.amount,
                externalReferences = externalReferences ?: payment.externalReferences,
                temporaryExternalReferences = temporaryExternalReferences
                    ?: payment.temporaryExternalReferences,
            )
            // The service sees the edited payment together with the original, so it can act on the
            // difference between them.
            paymentService
                .processAdjustment(editedPayment, payment, salesTransaction)
                .onFailure { paymentFailedException ->
                    return Result.failure(PaymentFailedException(MessageKey.PAYMENT_FAILED, paymentFailedException))
                }
                .onSuccess {
                    val transactionManager = KoinJavaComponent
                        .inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                    // remove works by equality on the original payment, and the edited payment is
                    // appended, so it moves to the end of the list.
                    val payments = salesTransaction.payments.toMutableList().apply {
                        remove(payment)
                        add(editedPayment)
                    }
                    return Result.success(
                        transactionManager.updateLockedTransactionAndDB(
                            salesTransaction.copy(updatedAt = OffsetDateTime.now(), payments = payments),
                        ),
                    )
                }
        }
        return Result.failure(NotFoundException(MessageKey.PAYMENT_NOT_FOUND))
    }
}
