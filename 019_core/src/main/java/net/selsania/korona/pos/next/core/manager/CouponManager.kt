package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Promotion
import cloud.apiv3.store.dao.PromotionDao
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.Result
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.promotion.Coupon
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toGeneratedCouponPosition
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import org.jetbrains.exposed.sql.transactions.transaction
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Adds and removes coupon positions on a sales transaction and applies promotions as generated
 * coupons, persisting each result through the TransactionManager.
 */
class CouponManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) :
    PosNextManager(posNext, null) {

    private val logger: Logger = LoggerFactory.getLogger(CouponManager::class.java)

    suspend fun removeCouponItem(
        couponItemId: UUID,
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "couponItemId: $couponItemId"))
        // Coupons may only be removed while the transaction is in BOOKING state; any other state
        // fails without touching the transaction.
        if (salesTransaction.state != SalesTransaction.TransactionState.BOOKING) return Result.failure(NextException(MessageKey.ACTION_REQUIRES_BOOKING_STATE))
        // An id that matches no coupon item leaves the list as it is, yet totals are still
        // recalculated and the transaction is still written.
        return salesTransaction
            .copy(couponItems = salesTransaction.couponItems.filterNot { it.id == couponItemId })
            .recalculateTotals(posNext)
            .let { newSalesTransaction ->
                val transactionManager by KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.getQualifier())
                // Persist only after recalculation, so the stored transaction carries totals that
                // match its coupon list.
                transactionManager.updateLockedTransactionAndDB(newSalesTransaction)
                Result.success(newSalesTransaction)
            }
    }

    suspend fun addCouponItem(
        externalCouponNumber: String,
        salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "externalCouponNumber: $externalCouponNumber"))
        if (salesTransaction.state != SalesTransaction.TransactionState.BOOKING) return Result.failure(NextException(MessageKey.ACTION_REQUIRES_BOOKING_STATE))

        // Prevent duplicate coupons in a sales transaction
        val duplicateCouponNumber =
            salesTransaction.couponItems.any { it.coupon.externalCouponNumber == externalCouponNumber }
        if (duplicateCouponNumber)
            // A repeated external coupon number is not an error: the transaction comes back
            // unchanged as a success, and nothing is written.
            return Result.success(salesTransaction)

        // The new position starts not activated and with no applied or removed promotions.
        return salesTransaction.addCouponPositions(
            listOf(
                CouponPosition(
                    id = UUID.randomUUID(),
                    manuallyAdded = false,
                    coupon = Coupon(
                        validity = true,
                        creationTimeStamp = OffsetDateTime.now(),
                        externalCouponNumber = externalCouponNumber,
                        internalAmount = null,
                        nextCouponId = 0,
                        kind = UUIDNIL,
                        footGeneratedLogoPrinterId = ""
                    ),
                    activated = false,
                    appliedPromotions = emptySet(),
                    removedPromotions = emptySet()
                )
            )
        )
            .recalculateTotals(posNext)
            .updateBookingTime()
            .let { newSalesTransaction ->
                val transactionManager by KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.getQualifier())
                transactionManager.updateLockedTransactionAndDB(newSalesTransaction)
                Result.success(newSalesTransaction)
            }
    }

    suspend fun applyPromotion(
        promotionReference: Reference,
        couponSerialNumber: Long,
        salesTransaction: SalesTransaction,
    ): Result<SalesTransaction> {
        // A promotion referenced by number must be active; a missing one fails with
        // NotFoundException before the transaction is changed.
        val promotion = whenContains(posNext, Promotion::class) {
            transaction(posNext.getMasterDataDatabase()) {
                when (promotionReference) {
                    is Reference.Id -> PromotionDao.getById(promotionReference.id)
                    is Reference.Number -> PromotionDao.getActiveByNumber(promotionReference.number)
                }
            }
        } ?: return Result.failure(NotFoundException(Promotion::class))

        return KoinJavaComponent.inject<TransactionManager>(
            TransactionManager::class.java,
            posNext.getQualifier()
        ).value.let { transactionManager ->
            salesTransaction
                .copy(
                    couponItems = salesTransaction.couponItems + promotion.toGeneratedCouponPosition(
                        couponSerialNumber,
                    )
                )
                .recalculateTotals(posNext)
                .let {
                    // Unlike the other methods, this returns the transaction handed back by the
                    // manager, not the one passed in.
                    val salesTransactionWithLocalData =
                        transactionManager.updateLockedTransactionAndDB(it)
                    Result.success(salesTransactionWithLocalData)
                }
        }
    }

}
