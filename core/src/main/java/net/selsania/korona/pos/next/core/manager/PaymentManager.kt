package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.CustomerGroup as ApiCustomerGroup
import cloud.apiv3.model.PaymentMethod as ApiPaymentMethod
import cloud.apiv3.store.dao.CustomerGroupDao
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InternalProducer
import net.selsania.korona.pos.next.core.data.models.PaymentContext
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.utils.extensions.isZero
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A manager class responsible for handling payment-related operations within the POS system.
 */
class PaymentManager(
    posNext: PosNext,
    activePosProfileListener: ActivePosProfileListener?,
) : PosNextManager(posNext, null) {
    /**
     * The superclass receives null; this override is what exposes the listener passed to this
     * manager.
     */
    override val activePosProfileListener: ActivePosProfileListener? = activePosProfileListener

    private val logger: Logger = LoggerFactory.getLogger(PaymentManager::class.java)

    /**
     * Adds a payment to a given SalesTransaction by processing the payment through the appropriate service.
     *
     * @param salesTransaction The SalesTransaction to which the payment is being added.
     * @param paymentMethodReference Optional reference to the PaymentMethod to be used for the payment.
     * @param inputAmount Optional amount to be paid.
     * @param externalReferences Optional mapped strings of external references for the payment.
     * @param temporaryExternalReferences Optional mapped strings of temporary external references for the payment.
     * @return A Result containing the updated SalesTransaction with the added payment or an error if the payment process fails.
     */
    suspend fun addPaymentToSalesTransaction(
        salesTransaction: SalesTransaction,
        paymentMethodReference: Reference?,
        inputAmount: BigDecimal?,
        externalReferences: Map<String, String> = emptyMap(),
        temporaryExternalReferences: Map<String, String> = emptyMap(),
    ): Result<SalesTransaction> = run {
        // Checks if the given SalesTransaction is already cancelled or voided.
        if (salesTransaction.voided || salesTransaction.canceled || salesTransaction.reversal) {
            // Voided, canceled and reversal transactions are rejected before any lookup, so no
            // cache or database work happens for them.
            return@run Result.failure(
                PaymentFailedException(MessageKey.SALES_TRANSACTION_ALREADY_CANCELED),
            )
        }

        // Calculate the remaining payment amount of the SalesTransaction.
        val remainingPaymentAmount = salesTransaction.calculateRemainingPayment()

        // Get the POS of the SalesTransaction.
        val pos = salesTransaction.pos

        // Determine the PaymentMethod to be used based on the given reference and provided fallbacks.
        // Lookups by id go through the cache first and fill it from the database on a miss.
        val paymentMethod = when (paymentMethodReference) {
            is Reference.Id -> paymentMethodReference.id?.let { id ->
                posNext.whenContains(ApiPaymentMethod::class) {
                    (if (posNext.objectsToCache.containsKey(ApiPaymentMethod::class)) {
                        // A cached entry of another type yields null through the safe cast, so the
                        // database read below still runs.
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                    } else {
                        // Without a cache registered for payment methods, every id lookup reads
                        // the database.
                        null
                    }) ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiPaymentMethod::class)) {
                            val storedCache = posNext.objectsToCache[ApiPaymentMethod::class]
                            if (storedCache != null && computed != null) {
                                // Only found methods are cached; an unknown id is not remembered
                                // and reaches the database on each call.
                                storedCache.put(id, computed)
                            }
                        }
                    }
                }
            }?.let { revision ->
                PaymentMethod.apiConverter(revision, posNext, false)
            }

            is Reference.Number -> PaymentMethod.dao.getActiveByNumber(
                number = paymentMethodReference.number,
                db = posNext.masterDataDatabase,
            )?.run {
                // Lookups by number bypass the cache and always read the database, returning only
                // methods the DAO considers active.
                PaymentMethod.apiConverter(this, posNext, false)
            }

            // Without a reference, the POS default payment method is used. A default without an id
            // ends in the NotFoundException failure below.
            null -> pos.defaultPaymentMethod.id?.let { id ->
                posNext.whenContains(ApiPaymentMethod::class) {
                    (if (posNext.objectsToCache.containsKey(ApiPaymentMethod::class)) {
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                    } else {
                        null
                    }) ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiPaymentMethod::class)) {
                            val storedCache = posNext.objectsToCache[ApiPaymentMethod::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(id, computed)
                            }
                        }
                    }
                }
            }?.let { revision ->
                PaymentMethod.apiConverter(revision, posNext, false)
            }
        } ?: return@run Result.failure(
            PaymentFailedException(
                messageKey = MessageKey.PAYMENT_FAILED,
                cause = NotFoundException(PaymentMethod::class),
            ),
        )

        // Determine the payment amount, defaulting to the input amount or the remaining payment
        // amount.
        var paymentAmount = inputAmount ?: remainingPaymentAmount

        // Logged before the customer and change checks, so rejected attempts also appear in the
        // debug log.
        logger.debug(
            getCoreLogMessage(
                posId = salesTransaction.pos.id,
                salesTransactionNumber = salesTransaction.number,
                additionalInfos = *arrayOf(
                    "paymentMethod: ${paymentMethod.number} - ${paymentMethod.withName()}",
                    "paymentAmount: $paymentAmount",
                ),
            ),
        )

        // If the PaymentMethod requires a customer number and the SalesTransaction does not have
        // one, return error.
        if (paymentMethod.forceCustomerNumber == true && salesTransaction.customer == null) {
            // Only an explicit true requires a customer; null counts as not required.
            return@run Result.failure(
                PaymentFailedException(
                    messageKey = MessageKey.PAYMENT_METHOD_REQUIRES_CUSTOMER,
                ),
            )
        }

        // Retrieve the CustomerGroup if it exists within the SalesTransaction.
        val customer = salesTransaction.customer
        customer?.customerGroup?.let { customerGroupRef ->
            customerGroupRef.id?.let { customerGroupId ->
                posNext.whenContains(ApiCustomerGroup::class) {
                    (if (posNext.objectsToCache.containsKey(ApiCustomerGroup::class)) {
                        posNext.objectsToCache[ApiCustomerGroup::class]?.getOrNull(customerGroupId) as? ApiCustomerGroup
                    } else {
                        null
                    }) ?: CustomerGroupDao.getById(customerGroupId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiCustomerGroup::class)) {
                            val storedCache = posNext.objectsToCache[ApiCustomerGroup::class]
                            if (storedCache != null && computed != null) {
                                // Only a found customer group is cached, keyed by its id; an
                                // unknown id reaches the database on each call.
                                storedCache.put(customerGroupId, computed)
                            }
                        }
                    }
                }
            }
        }

        // If the PaymentMethod does not allow change and the payment amount exceeds the remaining
        // payment amount, return error.
        if (paymentMethod.changeDue == false && paymentAmount > remainingPaymentAmount) {
            // Only an explicit false forbids change; null permits overpaying. Example: remaining
            // 10.00, amount 12.00 is rejected. This check runs before the payout sign flip, so it
            // always compares the amount as entered or defaulted.
            return@run Result.failure(PaymentFailedException(MessageKey.NO_CHANGE_ALLOWED))
        }

        // Adjust the payment amount if the PaymentMethod supports/ handles payout.
        paymentAmount = when {
            // Payout methods turn a positive amount into a negative one, e.g. 5.00 becomes -5.00.
            // Zero and negative amounts pass through unchanged.
            paymentMethod.payout == true && paymentAmount > BigDecimal.ZERO -> paymentAmount.abs().negate()

            else -> paymentAmount
        }

        // Create a Payment object with all the necessary details.
        val inputPayment = Payment(
            amount = paymentAmount,
            currency = paymentMethod.currency,
            temporaryExternalReferences = temporaryExternalReferences,
            externalReferences = externalReferences,
            inputAmount = inputAmount,
            paymentMethod = paymentMethod,
            transactionTime = OffsetDateTime.now(),
            id = UUID.randomUUID(),
        )

        // Verify if the payment is valid by trying to add it to the transaction.
        runCatching {
            // This is a trial run: its result is discarded and only an exception from adding the
            // payment or recalculating totals matters. The payment is added again in whichever
            // branch follows.
            salesTransaction.addPayments(listOf(inputPayment)).recalculateTotals(posNext)
        }.onFailure { failure ->
            logger.error("Failed to check validity of payment", failure)
            // The original exception is returned unwrapped here, unlike the service and terminal
            // failures below, which are wrapped in PaymentFailedException.
            return@run Result.failure<SalesTransaction>(failure)
        }.onSuccess {
            // A zero amount skips the payment service and the producers. The payment is stored
            // directly with a fresh timestamp, so zero payments work even without a
            // ProducerManager.
            if (paymentAmount.isZero()) {
                // Update the transaction without running any producer.
                return@run Result.success(
                    KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
                        .value.updateLockedTransactionAndDB(
                            salesTransaction.addPayments(
                                listOf(inputPayment.copy(transactionTime = OffsetDateTime.now())),
                            ),
                        ),
                )
            }
        }

        // This lookup runs before the service type is known, so a missing ProducerManager fails
        // every non-zero payment, including cash payments that never use it.
        val producerManager = KoinJavaComponent.injectOrNull<ProducerManager>(
            ProducerManager::class.java,
            posNext.qualifier,
        ).value
            ?: return@run (Result.failure(
                PaymentFailedException(
                    message = "ProducerManager is not initialized. Please check if it the manager is registered.",
                    messageKey = MessageKey.PAYMENT_FAILED,
                ),
            ))

        // Retrieve the payment service type and process the payment accordingly.
        val paymentServiceType = (paymentMethod.paymentService?.type ?: Service.Type.CASH)

        // A payment method without a service is handled as CASH.
        if (paymentServiceType != Service.Type.CREDIT_AUTHORIZATION_TERMINAL) {
            // Process a normal payment
            paymentServiceType.toPaymentService(posNext)
                .processPayment(
                    payment = inputPayment,
                    salesTransaction = salesTransaction,
                ).onFailure { throwable ->
                    return@run Result.failure(
                        PaymentFailedException(
                            messageKey = MessageKey.PAYMENT_FAILED,
                            cause = throwable,
                        ),
                    )
                }.onSuccess { payment ->
                    return@run Result.success(
                        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
                            .value.updateLockedTransactionAndDB(
                                salesTransaction.addPayments(listOf(payment)),
                            ),
                    )
                }

            Result.failure(
                PaymentFailedException(
                    messageKey = MessageKey.PAYMENT_FAILED,
                    cause = NotFoundException(Service::class),
                ),
            )
        } else {
            // Process a payment with the payment terminal
            val producerResponse = producerManager.handleProducer(
                salesTransaction = salesTransaction,
                producerContext = PaymentContext(
                    payment = inputPayment.copy(
                        internalProducers = listOf(
                            InternalProducer.ProducerBasic(
                                active = true,
                                revision = 0L,
                                method = InternalProducer.Method.PAYMENT_TERMINAL,
                                triggerTime = Producer.TriggerTime.IMMEDIATELY,
                                id = UUID.randomUUID(),
                                name = "Payment Terminal",
                                number = "",
                                state = Producer.ProducerState.INIT,
                            ),
                        ),
                    ),
                ),
            )
            // The terminal payment runs as one immediate, cancellable producer in INIT state. Any
            // producer failure becomes a PAYMENT_FAILED error and nothing is stored.
            if (producerResponse.failure != null) {
                Result.failure(
                    PaymentFailedException(
                        messageKey = MessageKey.PAYMENT_FAILED,
                        cause = producerResponse.failure,
                    ),
                )
            } else {
                // This relies on the producer returning a PaymentContext that holds a payment.
                // Otherwise the cast or the non-null assertion throws instead of producing a
                // failed Result.
                Result.success(
                    KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
                        .value.updateLockedTransactionAndDB(
                            salesTransaction.addPayments(
                                listOf(
                                    (producerResponse.producerContext as PaymentContext).payment!!,
                                ),
                            ),
                        ),
                )
            }
        }
    }

    /**
     * Cancels a payment on a given SalesTransaction by reversing the payment through the appropriate service.
     *
     * @param paymentId The ID of the payment to be canceled.
     * @param salesTransaction The SalesTransaction for which the payment is being canceled.
     * @return A Result containing the updated SalesTransaction after the payment has been canceled or an error if the cancellation fails.
     */
    suspend fun cancelPaymentOnSalesTransaction(
        paymentId: UUID,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                posId = salesTransaction.pos.id,
                salesTransactionNumber = salesTransaction.number,
                additionalInfos = *arrayOf("paymentId: $paymentId"),
            ),
        )

        // Find the payment with the given ID within the SalesTransaction.
        val payment = salesTransaction.payments.find { it.id == paymentId }
            ?: return Result.failure(NotFoundException(MessageKey.PAYMENT_NOT_FOUND))

        // Determine the payment service type associated with the payment method.
        val paymentServiceType = (payment.paymentMethod.paymentService?.type ?: Service.Type.CASH)

        // Variable to hold the updated SalesTransaction after processing the cancellation.
        val paymentCanceledSalesTransaction: SalesTransaction

        // Only terminal payments go through producers; every other type, including a missing
        // service (treated as CASH), is reversed through its payment service.
        if (paymentServiceType === Service.Type.CREDIT_AUTHORIZATION_TERMINAL) {
            // Process a cancellation with the credit authorization terminal
            val producerManager = KoinJavaComponent.inject<ProducerManager>(
                ProducerManager::class.java,
                posNext.qualifier,
            ).value
            // Producers of every trigger time in CREATED state are checked, limited to those tied
            // to this payment id. A failure is returned as is, not wrapped in
            // PaymentFailedException.
            paymentCanceledSalesTransaction = producerManager.checkForProducers(
                salesTransaction = salesTransaction,
                triggers = Producer.TriggerTime.entries,
                state = Producer.ProducerState.CREATED,
                continueOnFailure = false,
                paymentIds = listOf(paymentId),
            ).getOrElse {
                return Result.failure(it)
            }.recalculateTotals(posNext)
        } else {
            // Process a regular cancellation
            // Create a reversed Payment object.
            val reversalPayment = payment.reverse()

            // Retrieve the payment service based on the payment method type and process the
            // reversal.
            paymentCanceledSalesTransaction =
                paymentServiceType.toPaymentService(posNext)
                    .processReversal(
                        newPayment = reversalPayment,
                        oldPayment = payment,
                        salesTransaction = salesTransaction,
                    ).getOrElse { throwable ->
                        return Result.failure(
                            PaymentFailedException(
                                messageKey = MessageKey.PAYMENT_FAILED,
                                cause = throwable,
                            ),
                        )
                    }.let {
                        // Remove the canceled payment from the SalesTransaction.
                        salesTransaction.removePayments(listOf(payment))
                    }
        }

        // Update the transaction in the database.
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
            .value.updateLockedTransactionAndDB(paymentCanceledSalesTransaction)

        // Return the updated SalesTransaction.
        return Result.success(
            paymentCanceledSalesTransaction,
        )
    }

    /**
     * Edits a payment on a given SalesTransaction by updating the payment details.
     *
     * @param paymentId The ID of the payment to be edited.
     * @param salesTransaction The SalesTransaction on which the payment is being edited.
     * @param amount Optional new amount for the payment.
     * @param externalReferences Optional new map of external references for the payment.
     * @param temporaryExternalReferences Optional new map of temporary external references for the payment.
     * @return A Result containing the updated SalesTransaction after the payment has been edited or an error if the editing fails.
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
                posId = salesTransaction.pos.id,
                salesTransactionNumber = salesTransaction.number,
                additionalInfos = *arrayOf(
                    "paymentId: $paymentId",
                    "editAmount: $amount",
                ),
            ),
        )

        // Find the payment with the given ID within the SalesTransaction.
        val payment = salesTransaction.payments.find { it.id == paymentId }
            ?: return Result.failure(NotFoundException(MessageKey.PAYMENT_NOT_FOUND))

        // Retrieve the payment service based on the payment method type.
        val paymentServiceType =
            (payment.paymentMethod.id?.let { id ->
                posNext.whenContains(ApiPaymentMethod::class) {
                    (if (posNext.objectsToCache.containsKey(ApiPaymentMethod::class)) {
                        // Editing reloads the payment method by id from cache or database instead
                        // of using the copy embedded in the payment, so the service type follows
                        // current master data. A null id or an unknown method falls back to CASH.
                        // Cancelling, by contrast, uses the embedded paymentService.
                        posNext.objectsToCache[ApiPaymentMethod::class]?.getOrNull(id) as? ApiPaymentMethod
                    } else {
                        null
                    }) ?: PaymentMethod.dao.getById(id, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(ApiPaymentMethod::class)) {
                            val storedCache = posNext.objectsToCache[ApiPaymentMethod::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(id, computed)
                            }
                        }
                    }
                }
            }?.let { revision ->
                PaymentMethod.apiConverter(revision, posNext, false)
            }?.paymentService?.type ?: Service.Type.CASH)
        // The service is resolved before the adjustment is built, so an edit always uses the type
        // found above, CASH at the least.
        val paymentService = paymentServiceType.toPaymentService(posNext)

        // Create a new Payment object with updated details.
        val paymentEdited = payment.copy(
            amount = amount ?: payment.amount,
            temporaryExternalReferences = temporaryExternalReferences
                ?: payment.temporaryExternalReferences,
            externalReferences = externalReferences ?: payment.externalReferences,
        )

        // Process the adjustment of the payment.
        paymentService.processAdjustment(
            newPayment = paymentEdited,
            oldPayment = payment,
            salesTransaction = salesTransaction,
        ).onFailure { throwable ->
            return Result.failure(
                PaymentFailedException(
                    messageKey = MessageKey.PAYMENT_FAILED,
                    cause = throwable,
                ),
            )
        }.onSuccess {
            // If the payment adjustment is successful, update the transaction in the database.
            val paymentEditedSalesTransaction =
                KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
                    .value.updateLockedTransactionAndDB(
                        salesTransaction.copy(
                            bookingTime = OffsetDateTime.now(),
                            payments = buildList {
                                addAll(salesTransaction.payments)
                                // remove drops only the first element equal to the original
                                // payment.
                                remove(payment)
                                // The edited payment is appended after the others are copied, so
                                // it ends up last in the list no matter where the original stood.
                                add(paymentEdited)
                            },
                        ),
                    )
            // The stored transaction carries a new time set when the edit succeeded.
            return Result.success(paymentEditedSalesTransaction)
        }
        return Result.failure(NotFoundException(MessageKey.PAYMENT_NOT_FOUND))
    }
}
