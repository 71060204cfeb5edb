/*
 * Applies edits to a sales transaction and saves each result with updateLockedTransactionAndDB.
 * The edits are setting or clearing the order number, switching the economic zone, and rounding
 * the gross total down by adding a manual discount. Every method builds a copy of the passed
 * transaction rather than changing it. The zone switch and the rounding call
 * recalculateTotals(posNext) on that copy before saving, so the stored totals include the change.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.EconomicZoneDao
import java.math.BigDecimal
import java.util.UUID
import kotlin.Result.Companion.failure
import kotlin.Result.Companion.success
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.model.core.MessageKey
import org.slf4j.LoggerFactory

class TransactionManager : PosNextManager(), PosCache<SalesTransaction> {
    private val logger = LoggerFactory.getLogger(this::class.java)!!

    /**
     * Always returns success, and the saved copy differs from the input only in orderNumber.
     */
    fun setOrderNumberOnTransaction(orderNumber: String, salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "orderNumber: $orderNumber"))
        val transactionToSave = salesTransaction.copy(
            orderNumber = orderNumber,
        )
        return success(updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Sets orderNumber to null on a copy and, like the setter, never returns failure itself.
     */
    fun removeOrderNumberFromTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        val transactionToSave = salesTransaction.copy(
            orderNumber = null,
        )
        return success(updateLockedTransactionAndDB(transactionToSave))
    }

    suspend fun switchEconomicZone(
        salesTransaction: SalesTransaction,
        economicZoneReference: Reference?
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "economicZone: $economicZoneReference"))
        // A non-null reference that cannot be resolved returns failure with
        // ECONOMIC_ZONE_NOT_FOUND from the whole function. A null reference skips both lets and
        // falls through to the run block.
        val newEconomicZone = economicZoneReference?.let { inputEconomicZoneData ->
            posNext.resolveByCoreReferenceOrNull(EconomicZoneDao, inputEconomicZoneData) ?: return failure(
                NextException(
                    MessageKey.ECONOMIC_ZONE_NOT_FOUND,
                ),
            )
        }?.let {
            // A resolved zone without an id throws a NextException instead of returning failure,
            // while a missing number or name becomes an empty string.
            ModelReference(
                id = it.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
                number = it.number ?: "",
                name = it.name ?: "",
            )
        } ?: run {
            // Used only when no reference is given: the zone of the transaction's organizational
            // unit.
            salesTransaction.organizationalUnit.economicZone
        }
        // Totals are recomputed on the copy before saving, so the stored totals match the new
        // zone.
        val transactionToSave = salesTransaction.copy(
            economicZone = newEconomicZone,
        ).recalculateTotals(posNext)
        return success(updateLockedTransactionAndDB(transactionToSave))
    }

    suspend fun roundTransactionTotalDown(
        salesTransaction: SalesTransaction,
        rounding: BigDecimal,
        discountMessage: String,
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        // Position of the '5' in the rounding: positive in the integer part, zero or negative in the fraction
        val roundingIndex = if (rounding > BigDecimal.ONE) {
            // Only the integer part is inspected, so a rounding of 1.5 gives "1". That has no '5',
            // so the transaction comes back unchanged.
            val roundingInDigits = rounding.toInt().toString()
            if (roundingInDigits.contains("5")) {
                // Counts digits from the '5' to the end: 50 gives 2 - 0 = 2, and 5 gives 1 - 0 =
                // 1.
                roundingInDigits.length - roundingInDigits.indexOfFirst { it == '5' }
            } else {
                null
            }
        } else {
            // A rounding without a '.', as BigDecimal.ONE prints "1", has an empty fraction part,
            // so no '5' and the transaction comes back unchanged.
            val roundingInDecimal = rounding.toString().split(".").getOrElse(1) { "" }
            // 0.05 has the fraction "05" and gives -1, and 0.5 gives 0.
            if (roundingInDecimal.contains("5")) {
                -roundingInDecimal.indexOfFirst { it == '5' }
            } else {
                null
            }
        } ?: return success(salesTransaction)
        // This string must contain a '.', because its fraction part is read below with [1].
        val totalAmountString = salesTransaction.total.gross.toString()
        val roundedTotalString = mutableListOf<Char>()
        // In the fraction case all integer digits are kept, and only fraction digits at an index
        // below -roundingIndex survive. With 0.05 (index -1), 12.37 becomes 12.30, and with 0.5
        // (index 0) every fraction digit is zeroed, giving 12.00.
        if (roundingIndex <= 0) {
            totalAmountString.split(".")[0].forEach {
                roundedTotalString.add(it)
            }
            roundedTotalString.add('.')
            totalAmountString.split(".")[1].forEachIndexed { index, c ->
                if (-index > roundingIndex) {
                    roundedTotalString.add(c)
                } else {
                    roundedTotalString.add('0')
                }
            }
        } else {
            // In the integer case a digit stays only when its distance from the end exceeds
            // roundingIndex. With rounding 5 (index 1), 12.37 becomes 10.00, because the fraction
            // is always zeroed here.
            totalAmountString.split(".")[0].forEachIndexed { index, c ->
                if (totalAmountString.split(".")[0].length - index > roundingIndex) {
                    roundedTotalString.add(c)
                } else {
                    roundedTotalString.add('0')
                }
            }
            roundedTotalString.add('.')
            totalAmountString.split(".")[1].forEach {
                roundedTotalString.add('0')
            }
        }
        // The amount cut off becomes the discount value, for example 12.37 - 12.30 = 0.07.
        val difference = BigDecimal(totalAmountString).subtract(BigDecimal(roundedTotalString.joinToString("")))
        // An absolute discount on discountable sales only, carrying the caller's message.
        val discountToAdd = ManualDiscount(
            type = ManualDiscount.DiscountType.ABSOLUTE,
            discountableSales = ManualDiscount.DiscountableSales.ONLY_DISCOUNTABLES,
            value = difference,
            totalPriorityNumber = 10,
            useNetValues = true,
            message = discountMessage,
        )
        // Appends to the existing manual discounts instead of replacing them, then recomputes
        // totals so the gross includes the new discount.
        val transactionToSave = salesTransaction.copy(
            manualDiscounts = salesTransaction.manualDiscounts + discountToAdd,
        ).recalculateTotals(posNext)
        return success(
            updateLockedTransactionAndDB(transactionToSave),
        )
    }
}
