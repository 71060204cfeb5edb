/*
 * Edits a sales transaction and looks up finished transactions for a point of sale. The edit path
 * validates info-text images first, merges each optional argument over the existing transaction,
 * recalculates totals, and hands the result to updateLockedTransactionAndDB. The lookup path reads
 * either the backoffice receipts API or the local archive database, depending on
 * TransactionSource. Both paths use the posNext instance inherited from PosNextManager and report
 * outcomes as a Result, with a NextException for expected failures.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.client.receipts
import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.PromotionDao
import java.util.UUID
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.store.dao.core.SalesTransactionArchiveDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.ImageUtils
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.jetbrains.exposed.sql.SortOrder

@Suppress("TooManyFunctions")
class TransactionManager : PosNextManager(), PosCache<SalesTransaction> {

    private val logger: Logger = LoggerFactory.getLogger(TransactionManager::class.simpleName)

    /**
     * A null argument keeps the transaction's current value. A non-null argument replaces it, and
     * an empty list or map counts as a replacement, so it clears that field.
     */
    suspend fun editSalesTransaction(
        salesTransaction: SalesTransaction,
        infoTexts: List<InfoText>? = null,
        externalReferences: Map<String, String>? = null,
        temporaryExternalReferences: Map<String, String>? = null,
        manualDiscounts: List<ManualDiscount>? = null,
        excludedPromotionReferences: List<Reference>? = null
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number
            )
        )

        // Validation runs before any copying. A malformed image returns a failure, and the
        // transaction is neither changed nor stored.
        if (!ImageUtils.areAllInfoTextImagesValid(infoTexts)) {
            return Result.failure(NextException(MessageKey.IMAGE_MALFORMED))
        }

        // New manual discounts replace the ones on the individual sales
        val newSales = salesTransaction.sales.map { saleBundle ->
            manualDiscounts?.let {
                // This branch runs only when manualDiscounts is non-null. It strips manual
                // discounts from every main sale and additional sale. For example, passing an
                // empty list clears manual discounts at both the sale level and the transaction
                // level.
                saleBundle.copy(
                    sale = saleBundle.sale.removeManualDiscounts(),
                    additionalSales = saleBundle.additionalSales.map { additionalSale ->
                        additionalSale.removeManualDiscounts()
                    }
                )
            } ?: saleBundle
        }

        // Promotion references that do not resolve are dropped by mapNotNull. A resolved promotion
        // with a null id throws out of the method instead of returning a failure. A null number or
        // name becomes an empty string. recalculateTotals runs last, so the totals reflect the new
        // discounts.
        val editedTransaction = salesTransaction.copy(
            sales = newSales,
            infoTexts = infoTexts ?: salesTransaction.infoTexts,
            externalReferences = externalReferences ?: salesTransaction.externalReferences,
            temporaryExternalReferences = temporaryExternalReferences
                ?: salesTransaction.temporaryExternalReferences,
            manualDiscounts = manualDiscounts ?: salesTransaction.manualDiscounts,
            excludedPromotions = excludedPromotionReferences?.mapNotNull { reference ->
                posNext.resolveByCoreReferenceOrNull<Promotion>(reference, PromotionDao)?.let { promotion ->
                    ModelReference(
                        id = promotion.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ),
                        number = promotion.number.orEmpty(),
                        name = promotion.name.orEmpty()
                    )
                }
            } ?: salesTransaction.excludedPromotions
        ).recalculateTotals(posNext)

        // Exceptions thrown while storing propagate to the caller. They are not wrapped in a
        // failure.
        return Result.success(updateLockedTransactionAndDB(editedTransaction))
    }

    /**
     * Both branches ask for page 1 with size 1, filtered by the number. If several transactions
     * match, only the first is returned.
     */
    suspend fun findFinishedTransaction(
        transactionNumber: String,
        transactionSource: TransactionSource
    ): Result<SalesTransaction> = when (transactionSource) {
        TransactionSource.BACKOFFICE -> {
            try {
                val transaction = posNext.cloudApiClient.receipts.getReceipts {
                    number = transactionNumber
                    page = 1
                    size = 1
                }?.results?.firstOrNull()

                if (transaction != null) {
                    Result.success(SalesTransaction.fromApiv3(transaction, posNext))
                } else {
                    Result.failure(NextException(MessageKey.SALES_TRANSACTION_NOT_FOUND))
                }
            } catch (e: Exception) {
                logger.warn("error while fetching transactions from backoffice", e)
                Result.failure(e)
            }
        }

        TransactionSource.LOCAL -> {
            // With duplicate numbers, ascending order picks the first row in that order.
            val sales = SalesTransactionArchiveDao.page(
                page = 1,
                size = 1,
                number = transactionNumber,
                sortOrder = SortOrder.ASC,
                database = posNext.coreDatabase
            )
            val transaction = sales.results.firstOrNull()

            if (transaction != null) {
                Result.success(transaction)
            } else {
                Result.failure(NextException(MessageKey.SALES_TRANSACTION_NOT_FOUND))
            }
        }
    }

    override fun posCacheInvalidate(posId: UUID) {
        // This override only delegates to the parent implementation.
        super.posCacheInvalidate(posId)
    }

    /**
     * Selects which branch findFinishedTransaction uses.
     */
    enum class TransactionSource {
        BACKOFFICE,
        LOCAL
    }

    private enum class FinalizeType {
        FINISH,
        CANCEL,
        VOID
    }

    enum class PaymentTerminalReceiptPrintMode {
        NONE,
        CUSTOMER_RECEIPT,
        MERCHANT_RECEIPT,
        BOTH
    }
}
