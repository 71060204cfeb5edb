/*
 * Cancels a point-of-sale sales transaction and returns the result as a Result. It first rejects
 * transactions that are already canceled, voided, reversed or that point to a reversed receipt,
 * and checks the cashier's delete-receipt permission. It then runs producers, reverses each
 * payment and then each voucher transaction, and passes the transaction returned by each step into
 * the next call. The result is finalized as canceled with one zero-amount payment. If a reversal
 * fails partway, the failure carries the partly processed transaction inside an
 * IncompleteTransactionOperationException.
 */
package net.selsania.korona.pos.next.core.manager

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceId
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.IncompleteTransactionOperationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.LoggerFactory

@Suppress("TooManyFunctions")
class TransactionManager :
    PosNextManager(),
    PosCache<SalesTransaction> {

    private val logger = LoggerFactory.getLogger(TransactionManager::class.java)

    /**
     * Tells finalizeTransaction which kind of finalization to perform; the code shown here passes
     * only CANCEL.
     */
    private enum class FinalizeType { FINISH, CANCEL, VOID }

    /**
     * Cancels the given transaction: runs the producers, reverses its payments and voucher transactions and
     * finalizes it as canceled. If [startNew] is set, the current transaction of the POS is returned instead.
     */
    @Suppress("ReturnCount")
    suspend fun cancelTransaction(
        salesTransaction: SalesTransaction,
        startNew: Boolean
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))

        // If any one of these holds, the transaction is already canceled or reversed, so the
        // method fails before producers run or any payment is touched.
        if (
            salesTransaction.canceled ||
            salesTransaction.voided ||
            salesTransaction.reversal ||
            salesTransaction.reversedReceiptReference != null
        ) {
            return Result.failure(NextException(MessageKey.SALES_TRANSACTION_ALREADY_CANCELED))
        }

        if (!salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.DELETE_RECEIPT)) {
            return Result.failure(
                NextException(
                    message = "Required Permission: ${Cashier.Permissions.DELETE_RECEIPT}",
                    messageKey = MessageKey.MISSING_PERMISSION
                )
            )
        }

        // One truncated timestamp is shared by the placeholder payment and the finalize call, so
        // both record the same time.
        val finishTime = OffsetDateTime.now().truncateForStudio()

        val defPaymentMethod = posNext.fromReferenceId(salesTransaction.pos.defaultPaymentMethod.id, PaymentMethod)

        // Producers for every trigger time in state CREATED are run for real because dryRun is
        // false. A failure returns here, before any payment is reversed.
        val checkedTransaction = posNext.get<ProducerManager>()
            .checkForProducers(
                salesTransaction,
                triggerTime = Producer.TriggerTime.entries,
                currentState = Producer.ProducerState.CREATED,
                dryRun = false
            )
            .getOrElse { return Result.failure(it) }

        // Each reversal works on the transaction returned by the previous one
        var paymentsCanceled = checkedTransaction
        // The loop walks the payment list of checkedTransaction, which is the snapshot taken
        // before any reversal. Each call, however, receives the latest copy. For example, with
        // payments A and B, B is reversed on the transaction returned from reversing A.
        checkedTransaction.payments.forEach {
            paymentsCanceled = posNext.get<PaymentManager>().cancelPaymentOnSalesTransaction(
                paymentId = it.id,
                salesTransaction = paymentsCanceled
            ).getOrElse { exception ->
                logger.warn("Payment reversal failed while canceling transaction ${paymentsCanceled.number}", exception)
                // This return leaves cancelTransaction itself, not just the lambda. The attached
                // transaction includes only the reversals of the earlier payments.
                return Result.failure(
                    IncompleteTransactionOperationException(
                        messageKey = MessageKey.PAYMENT_FAILED,
                        cause = exception,
                        currentSalesTransaction = paymentsCanceled
                    )
                )
            }
        }

        var vouchersCanceled = paymentsCanceled
        // forEach reads the voucher list once, from paymentsCanceled, so reassigning
        // vouchersCanceled inside the loop does not change which entries are visited.
        vouchersCanceled.voucherTransactions.forEach {
            vouchersCanceled = posNext.get<VoucherManager>().cancelVoucherTransactionOnSalesTransaction(
                voucherReferenceId = it.id,
                salesTransaction = vouchersCanceled
            ).getOrElse { exception ->
                logger.warn("Cancel voucher transaction failed while canceling transaction ${vouchersCanceled.number}", exception)
                // Voucher failures use GENERAL_ERROR, while payment reversal failures use
                // PAYMENT_FAILED.
                return Result.failure(
                    IncompleteTransactionOperationException(
                        messageKey = MessageKey.GENERAL_ERROR,
                        cause = exception,
                        currentSalesTransaction = vouchersCanceled
                    )
                )
            }
        }

        // The payments are replaced by a single zero-amount payment in the POS default method and
        // its currency, and the voucher transactions are cleared. The finalized transaction
        // therefore carries none of the reversed entries.
        val transactionCanceled = finalizeTransaction(
            FinalizeType.CANCEL,
            vouchersCanceled.copy(
                canceled = true,
                payments = listOf(
                    Payment(
                        amount = BigDecimal.ZERO,
                        currency = defPaymentMethod.currency,
                        paymentMethod = defPaymentMethod,
                        time = finishTime,
                        id = UUID.randomUUID()
                    )
                ),
                voucherTransactions = emptyList()
            ),
            finishTime
        )

        // When startNew is false, the caller receives the canceled transaction itself.
        if (!startNew) {
            return Result.success(transactionCanceled)
        }

        // Otherwise the POS's current transaction is fetched for the same POS and cashier; the
        // cashier id is null when the transaction has no cashier.
        return Result.success(
            currentTransaction(
                posId = transactionCanceled.pos.id,
                cashierId = transactionCanceled.cashier?.id
            )
        )
    }
}
