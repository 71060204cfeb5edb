/*
 * Finishes a paid sales transaction. It checks the blank-receipt permission, the payment state and
 * the remaining amount, then runs pending finalization calls through ProducerManager. Next it
 * finalizes the transaction with the producers for the chosen trigger times, opens the cash drawer
 * when a payment method uses one, and sends booking and finish times for customer orders to the
 * cloud API. Every rejected check returns a failed Result with a NextException. TransactionManager
 * extends PosNextManager and delegates its PosCache of SalesTransaction to a PosMutexCache.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.getCustomerOrders
import cloud.apiv3.model.CustomerOrder
import net.selsania.korona.pos.next.core.data.models.None
import net.selsania.korona.pos.next.core.data.models.Producer.FinalizationCall
import net.selsania.korona.pos.next.core.data.models.Producer.ProducerState
import net.selsania.korona.pos.next.core.data.models.Producer.TriggerTime
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransactionType
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import java.math.BigDecimal
import java.time.OffsetDateTime

class TransactionManager(private val logger: Logger): PosNextManager(logger), PosCache<SalesTransaction> by PosMutexCache() {
    /**
     * Selects the kind of finalization that finalizeTransaction performs; finishTransaction passes
     * FINISH.
     */
    private enum class FinalizeType {
        FINISH,
        CANCEL,
        VOID
    }

    /**
     * This functions finishes a transaction, you need to provide the complete object.
     */
    suspend fun finishTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "transactionType: ${
            when (val transactionType = salesTransaction.transactionType) {
                is SalesTransactionType.CustomerOrder -> {
                    "CustomerOrder, reference: ${transactionType.customerOrderReference}"
                }

                is SalesTransactionType.Receipt -> "Receipt"
            }
        }"))
        // Only an empty transaction needs the BLANK_RECEIPT permission; a transaction with content
        // skips this check.
        if (salesTransaction.isEmpty() && !salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.BLANK_RECEIPT)) return Result.failure(NextException("Missing permission: ${Cashier.Permissions.BLANK_RECEIPT}", MessageKey.MISSING_PERMISSION))
        if (salesTransaction.state != SalesTransaction.TransactionState.PAYMENT) return Result.failure(NextException(MessageKey.ACTION_REQUIRES_PAYMENT_STATE))
        // Totals are recalculated before the remaining amount is taken, so it reflects current
        // lines and payments.
        val remainingPayment = salesTransaction.recalculateTotals(posNext).calculateRemainingPayment()
        // Only a positive remainder blocks finishing: 0.01 fails, while zero or a negative amount
        // passes.
        if (remainingPayment > BigDecimal.ZERO) return Result.failure(NextException(MessageKey.SALES_TRANSACTION_PAYMENT_REQUIRED))

        // Only calls still in INIT are executed; every other call is paired with a success
        // wrapping itself, so its state is kept unchanged.
        val flashedCalls = salesTransaction.finalizationCalls.map { call ->
            if (call.state == ProducerState.INIT) {
                call to KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
                    .handleProducer(salesTransaction, None(call))
            } else {
                call to Result.success(call)
            }
        }
        // A failure blocks finishing only when that call's continueOnFailure is false; failures of
        // calls that allow continuing are ignored here.
        if (flashedCalls.any { it.second.isFailure && !it.first.continueOnFailure }) { // Do NOT continue on Failure
            // Successful results replace each call with the returned FinalizationCall, and failed
            // ones keep the original call. The transaction is saved with these calls before the
            // failure is returned.
            val flashedFinalizationCalls = flashedCalls.map {
                val (call, result) = it
                if (result.isSuccess) {
                    result.getOrNull() as FinalizationCall
                } else {
                    call
                }
            }
            updateLockedTransactionAndDB(salesTransaction.copy(
                finalizationCalls = flashedFinalizationCalls
            ))
            return Result.failure(NextException("Failed to execute finalization calls", MessageKey.GENERAL_ERROR))
        }

        logger.info("Finished Transaction: ID=${salesTransaction.id} Number=${salesTransaction.number}")
        // When the transaction has no booking time, the booking time falls back to this finish
        // time; both are truncated the same way.
        val finishedTime = OffsetDateTime.now().truncateForStudio()
        val bookingTime = salesTransaction.bookingTime?.truncateForStudio() ?: finishedTime
        // A reversal checks producers for all trigger times with default state CREATED. Otherwise
        // it uses the five listed trigger times with default state INIT. A failure here returns
        // before the drawer or cloud steps run.
        val transaction = finalizeTransaction(FinalizeType.FINISH, KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value.checkForProducers(salesTransaction,
            triggerTimes = if (salesTransaction.reversal) {
                TriggerTime.entries
            } else {
                listOf(TriggerTime.AFTER_PAYMENT,TriggerTime.AFTER_PAYMENT_ONLY, TriggerTime.IMMEDIATELY,TriggerTime.AFTER_BOOKING,TriggerTime.BEFORE_PAYMENT)
            },
            defaultState = if (salesTransaction.reversal) {
                ProducerState.CREATED
            } else {
                ProducerState.INIT
            },
            false
        ).getOrElse { return Result.failure(it) },finishedTime)

        // The payments checked here are those of the incoming transaction, but the drawer is
        // opened for the finalized transaction's POS id.
        if (salesTransaction.payments.any { it.paymentMethod.useCashDrawer == true }) {
            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.openCashDrawerAsync(transaction.pos.id)
        }
        // A Reference.Number is sent as a one-row batch update keyed by number, while a
        // Reference.Id uses the single-order update with the id as its path.
        if (transaction.transactionType is SalesTransactionType.CustomerOrder) {
            when (val reference = transaction.transactionType.customerOrderReference) {
                is Reference.Number -> { // TODO multiple ways to check for the same id
                    getCustomerOrders(posNext.cloudApiClient).updateCustomerOrders(
                        rows = listOf(
                            CustomerOrder(
                                bookingTime = bookingTime,
                                finishTime = finishedTime,
                                number = reference.number
                            )
                        )
                    )
                }

                is Reference.Id -> {
                    getCustomerOrders(posNext.cloudApiClient).updateCustomerOrder(
                        id = reference.id.toString(),
                        customerOrder = CustomerOrder(
                            bookingTime = bookingTime,
                            finishTime = finishedTime,
                            id = reference.id
                        )
                    )
                }
            }
        }
        // Returns the current transaction cached for this POS and cashier, not the finalized
        // object itself.
        return Result.success(currentTransaction(posId = transaction.pos.id, cashierId = transaction.cashier?.id))
    }
}
