/*
 * Books vouchers onto POS sales transactions through the Cloud API v3 client, and cancels them
 * again. `addVoucherToSalesTransaction` creates a voucher remotely from a configuration, refreshes
 * the local Cloud API store and then hands off to `addVoucherTransactionToSalesTransaction`. That
 * method may first add a follow-up product sale, posts the voucher transaction, appends it to the
 * sale, recalculates totals, runs immediate producers and persists the result. Cancellation voids
 * the voucher transaction remotely first, then runs producers and removes the entry locally. Most
 * errors come back as `Result` failures; remote exceptions are caught inside the private API
 * helpers.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.getVouchers
import cloud.apiv3.client.api.VouchersApi
import cloud.apiv3.model.AddOrUpdateResult
import cloud.apiv3.store.dao.VoucherConfigurationDao
import cloud.apiv3.store.dao.VoucherDao
import java.math.BigDecimal
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.Voucher
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherConfiguration
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.exceptions.MissingInformationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent.inject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * `SaleManager`, `ProducerManager` and `TransactionManager` are not held as fields; each one is
 * fetched from Koin on every call using `posNext.qualifier`.
 */
class VoucherManager(posNext: PosNext, override val activePosProfileListener: ActivePosProfileListener?) :
    PosNextManager(posNext, null) {

    private val logger: Logger = LoggerFactory.getLogger(VoucherManager::class.java)

    /**
     * Creates a brand-new voucher from a configuration and then books a voucher transaction for it
     * onto the sale. `voucherNumber` is passed to `toVoucher`, and `amount` overrides the
     * configured credit amount.
     */
    suspend fun addVoucherToSalesTransaction(
        voucherConfigurationReference: Reference,
        salesTransaction: SalesTransaction,
        voucherNumber: String? = null,
        amount: BigDecimal? = null
    ): Result<SalesTransaction> {
        // A missing configuration fails before anything is sent to the server.
        val voucherConfiguration =
            posNext.resolveByCoreReferenceOrNull(voucherConfigurationReference, VoucherConfigurationDao)
                ?: return Result.failure(NotFoundException(MessageKey.VOUCHER_CONFIGURATION_NOT_FOUND))

        logger.debug(
            getCoreLogMessage(salesTransaction.pos.id, 
                salesTransaction.number,
                "amount: $amount",
                "voucherConfig ${voucherConfiguration.number} - ${voucherConfiguration.name}"
            )
        )

        val voucher =
            VoucherConfiguration.fromApiv3(voucherConfiguration, posNext)
                .toVoucher(voucherNumber)

        // If remote creation fails, the method returns here and the sales transaction is
        // untouched.
        val voucherId = this.addVoucher(voucher).getOrElse { return Result.failure(it) }

        // Amount falls back in order: an explicit amount of 5 gives 5; with no amount and a
        // creditAmount of 20 it gives 20; with neither it gives zero.
        val totalAmount = amount ?: voucherConfiguration.creditAmount ?: BigDecimal.ZERO
        val voucherReference = Reference.Id(voucherId)

        // updating CloudAPIStore so that the new generated Voucher can be found it the cloudApiStore
        posNext.updateCloudApiStore(cloud.apiv3.model.Voucher::class)

        // The delegated method resolves the voucher again by this id through `VoucherDao`, so the
        // store refresh above must come first or it returns VOUCHER_NOT_FOUND.
        return this.addVoucherTransactionToSalesTransaction(
            salesTransaction,
            voucherReference,
            totalAmount,
        )
    }

    /**
     * Sends a one-element list with id, number and revision cleared, so the server assigns them,
     * and reads the first result. Any exception, including an empty result list, becomes a
     * failure.
     */
    private suspend fun addVoucher(voucher: Voucher): Result<UUID> {
        return try {
            val vouchers: VouchersApi = getVouchers(posNext.cloudApiClient)
            val answer = vouchers.addVouchers(listOf(voucher.toApiv3().copy(id = null, number = null, revision = null)))[0]
            handleApiV3Response(answer)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts the transaction under its voucher's id in the same way, clearing id and revision and
     * taking the first result.
     */
    private suspend fun addVoucherTransaction(voucherTransaction: VoucherTransaction): Result<UUID> {
        return try {
            val vouchers: VouchersApi = getVouchers(posNext.cloudApiClient)
            val answer = vouchers.addVoucherVoucherTransactions(
                voucherTransaction.voucher.id.toString(),
                listOf(voucherTransaction.toApiv3().copy(id = null, revision = null))
            )[0]
            handleApiV3Response(answer)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only voids on the server; the caller must remove the voucher transaction from the sale
     * itself, as `cancelVoucherTransactionOnSalesTransaction` does.
     */
    suspend fun voidVoucherTransaction(voucherTransaction: VoucherTransaction): Result<Unit> {
        return try {
            val vouchers: VouchersApi = getVouchers(posNext.cloudApiClient)
            vouchers.voidVoucherVoucherTransaction(
                voucherTransaction.voucher.id.toString(),
                voucherTransaction.id.toString()
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Steps run in this order: resolve the voucher, build the transaction locally, add any
     * follow-up sale, post the voucher transaction, append it, recalculate totals, run producers,
     * persist. `productSelectionTagReference` is required only when the voucher configuration's
     * follow-up products carry a tag.
     */
    suspend fun addVoucherTransactionToSalesTransaction(
        salesTransaction: SalesTransaction,
        voucherReference: Reference,
        amount: BigDecimal,
        productSelectionTagReference: Reference? = null
    ): Result<SalesTransaction> {
        val voucher = posNext.resolveByCoreReferenceOrNull(voucherReference, VoucherDao)
            ?: return Result.failure(NotFoundException(MessageKey.VOUCHER_NOT_FOUND))


        logger.debug(
            getCoreLogMessage(salesTransaction.pos.id, 
                salesTransaction.number,
                "voucher: ${voucher.number}",
                "amount: $amount"
            )
        )

        val voucherTransaction =
            Voucher.fromApiv3(voucher, posNext).toVoucherTransaction(posNext, amount)


        // The voucher may have no configuration or none that resolves; then no follow-up sale is
        // added.
        val voucherConfiguration =
            posNext.resolveByIdOrNull(voucher.voucherConfiguration?.id, VoucherConfigurationDao)
        val followUpProducts = voucherConfiguration?.followUpProducts
        val followUpSalesTransaction = followUpProducts?.let {
            val saleManagerInject: Lazy<SaleManager> =
                inject(SaleManager::class.java, posNext.qualifier)
            val saleManager: SaleManager = saleManagerInject.value
            // When priceTransfer is true, a zero price is passed to `SaleManager`; otherwise null
            // is passed.
            val priceTransfer = if (followUpProducts.priceTransfer == true) {
                BigDecimal.ZERO
            } else {
                null
            }
            // A tag takes precedence over a product. The `return` inside `let` exits the whole
            // method, not just the lambda.
            if (followUpProducts.tag != null) {
                if (productSelectionTagReference == null) {
                    return Result.failure(
                        MissingInformationException.Basic(listOf(Field.PRODUCT_SELECTION_REFERENCE))
                    )
                }
                saleManager.addSaleToTransaction(
                    salesTransaction,
                    BigDecimal.ONE,
                    productSelectionTagReference,
                    priceTransfer
                )
            } else if (followUpProducts.product != null) {
                // A follow-up product without an id throws a `NextException` here; it is not
                // caught in this method.
                saleManager.addSaleToTransaction(
                    salesTransaction,
                    BigDecimal.ONE,
                    Reference.Id(
                        followUpProducts.product?.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                    ),
                    priceTransfer
                )
            } else {
                // Neither a tag nor a product is configured, so this failure is returned by the
                // check below.
                Result.failure(NextException(MessageKey.PRODUCT_NOT_FOUND))
            }
        }

        // Any failed follow-up sale stops the method before the voucher transaction is posted to
        // the server.
        followUpSalesTransaction?.getOrElse { return Result.failure(it) }

        val result = this.addVoucherTransaction(voucherTransaction)

        // The server-assigned id replaces the local id; a failed post ends the method.
        val newVoucherTransaction =
            voucherTransaction.copy(id = result.getOrElse { return Result.failure(it) })

        // At this point the follow-up result is either null or a success, so this uses the
        // follow-up sale's transaction if one was added, and otherwise the input transaction.
        val transactionResult = followUpSalesTransaction?.getOrDefault(salesTransaction) ?: salesTransaction
        val updatedSalesTransaction = transactionResult.copy(
            voucherTransactions = transactionResult.voucherTransactions + newVoucherTransaction

        ).recalculateTotals(posNext)

        // Only producers with trigger time IMMEDIATELY are checked, in state INIT, and the check
        // continues past individual producer failures.
        val producerManager = inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
        val checkForProducersResult = producerManager.checkForProducers(
            updatedSalesTransaction,
            listOf(Producer.TriggerTime.IMMEDIATELY),
            state = Producer.ProducerState.INIT,
            continueOnFailure = true
        )

        // The transaction returned by the producer check is the one that is persisted and
        // returned.
        val updatedFollowUpSalesTransaction: SalesTransaction = checkForProducersResult.getOrElse { return Result.failure(it) }

        val transactionManager: TransactionManager = inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
        // Writes the final transaction through the locked-transaction update and the database.
        transactionManager.updateLockedTransactionAndDB(updatedFollowUpSalesTransaction);
        return Result.success(updatedFollowUpSalesTransaction)
    }

    /**
     * Cancels one voucher transaction already present on the given sale. It does not delete the
     * voucher itself.
     */
    suspend fun cancelVoucherTransactionOnSalesTransaction(
        voucherTransactionId: UUID,
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(salesTransaction.pos.id, 
                salesTransaction.number,
                "voucherTransactionId: $voucherTransactionId"
            )
        )

        // Only voucher transactions recorded on this sale can be cancelled; they are matched by
        // id.
        val originalVoucherTransaction =
            salesTransaction.voucherTransactions.find { it.id == voucherTransactionId }
                ?: return Result.failure(
                    NotFoundException(MessageKey.VOUCHER_TRANSACTION_NOT_FOUND)
                )

        // The remote void happens before any local change, so a failed void leaves the sale as it
        // was.
        this.voidVoucherTransaction(originalVoucherTransaction).getOrElse { return Result.failure(it) }

        val producerManager = inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
        // Producers are checked against the transaction that still holds the voucher transaction,
        // with every trigger time. The voucher transaction is already voided remotely, so a failing
        // producer does not stop it from being removed here. The voucher transactions are then
        // taken from the input minus the cancelled one, not from the producer result, and totals
        // are recalculated.
        val updatedSalesTransaction: SalesTransaction = producerManager.checkForProducers(
            salesTransaction = salesTransaction,
            triggers = Producer.TriggerTime.entries,
            state = Producer.ProducerState.CREATED,
            continueOnFailure = true,
            voucherTransactionIds = listOf(voucherTransactionId)
        ).getOrElse { return Result.failure(it) }.copy(
            voucherTransactions = salesTransaction.voucherTransactions.minus(
                originalVoucherTransaction
            )
        ).recalculateTotals(posNext)
        // As with adding, the final transaction is persisted before it is returned.
        val transactionManager: TransactionManager = inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
        transactionManager.updateLockedTransactionAndDB(updatedSalesTransaction)
        return Result.success(updatedSalesTransaction)
    }

    /**
     * Returns the id of the Object, if successful. Tries to get an error message if result status indicates error
     */
    private fun handleApiV3Response(addOrUpdateResult: AddOrUpdateResult): Result<UUID> {
        // Only an explicit ERROR status is treated as failure, carrying the server message or an
        // empty string. A null or unrecognised status falls through to the success path.
        if (addOrUpdateResult.status?.knownValue == AddOrUpdateResult.StatusEnum.ERROR) {
            return Result.failure(
                NextException(
                    addOrUpdateResult.message ?: "",
                    MessageKey.GENERAL_ERROR
                )
            )
        }
        // A result with no id throws instead of returning a failure; both callers run this inside
        // their `try`, so it still ends up as a `Result` failure.
        return Result.success(
            addOrUpdateResult.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        )
    }
}
