/*
 * Recalculates a point-of-sale sales transaction by turning it into a calculations-library
 * receipt, evaluating that receipt against current master data and rebuilding the transaction's
 * derived parts from the result. The serializable data class is an identified model that can be
 * converted to an API receipt or a calculation receipt, and it can be printed. recalculateTotals
 * runs conversion, evaluation and validation in that order, then maps each result list back
 * through the models' fromCalculations or updateFromCalculationsResult helpers. It returns a new
 * copy and leaves this instance unchanged, so callers must keep the returned value.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Promotion
import cloud.apiv3.model.Receipt
import cloud.apiv3.store.dao.PromotionDao
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.AmountValidationFailure
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusItemPromotion
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toGeneratedCouponPosition
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class SalesTransaction(
    override val id: UUID,
    val infoTexts: List<InfoText>,
    val pos: Pos,
    val total: ReceiptTotal,
    val voucherTransactions: List<VoucherTransaction>,
) : IdNumberModel, ToApiv3Convertable<Receipt>, PrinterDevice.Printable,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt> {

    /**
     * Runs the calculation for this sale and returns a copy with the recalculated
     * sale bundles, voucher transactions, promotions, info texts, coupons and total.
     */
    suspend fun recalculateTotals(
        posNext: PosNext
    ): SalesTransaction {

        // Builds the receipt that every later step evaluates; the mapping below expects calculated
        // items to carry the original SaleBundle or VoucherTransaction as their identifier.
        val receipt = toCalculations(posNext = posNext)

        // The result depends on the moment of the call, because evaluation uses the current time
        // and the master data held by CalculationsManager.
        val calculationResult = receipt.toResult(
            executionTime = OffsetDateTime.now(),
            masterData = posNext.get<CalculationsManager>().getCalculationsMasterData(),
        )
        // Only the first validation failure decides which exception is thrown. For example,
        // failures [some other failure, OfPaymentAmount] raise the generic NextException, not a
        // payment failure.
        if (!calculationResult.isValid) {
            when (calculationResult.validationFailures().first()) {
                is AmountValidationFailure.OfPaymentMethodSumLimit, is AmountValidationFailure.OfPaymentAmount -> {
                    // Failures from a payment method's sum limit or from the payment amount
                    // surface as a payment failure with a dedicated message key, kept apart from
                    // the generic error.
                    throw PaymentFailedException(
                        key = MessageKey.PAYMENT_AMOUNT_EXCEEDS_LIMIT
                    )
                }

                else -> {
                    // Any other failure gets GENERAL_ERROR, and the failure itself appears only in
                    // the message text.
                    throw NextException(
                        message = "Failed to recalculate totals: ${calculationResult.validationFailures().first()}",
                        messageKey = MessageKey.GENERAL_ERROR,
                    )
                }
            }
        }

        // Each list is rebuilt entirely from the calculation result, so entries the result no
        // longer contains are dropped from the copy.
        return copy(
            saleBundles = calculationResult.saleBundles().mapNotNull { calculatedSaleBundle ->
                when (val initialSaleBundle = calculatedSaleBundle.identifier()) {
                    is SaleBundle -> initialSaleBundle.updateFromCalculationsResult(calculatedSaleBundle, posNext)
                    is BonusItemPromotion -> SaleBundle.fromCalculations(
                        bonusItem = calculatedSaleBundle,
                        posNext = posNext,
                    )

                    else -> {
                        // Bonus item promotions have no existing bundle, so they produce new ones.
                        // Any other identifier is logged and then skipped by mapNotNull instead of
                        // failing the whole recalculation.
                        LOG.error("Unexpected identifier for calculated sale bundle: $initialSaleBundle")
                        null
                    }
                }
            },
            voucherTransactions = calculationResult.voucherTransactions().mapNotNull { calculatedVoucherTransaction ->
                when (val initialVoucherTransaction = calculatedVoucherTransaction.identifier()) {
                    is VoucherTransaction -> initialVoucherTransaction.updateFromCalculationsResult(
                        posNext,
                        calculatedVoucherTransaction
                    )

                    else -> {
                        // Logged and dropped in the same way as unexpected sale bundle
                        // identifiers.
                        LOG.error("Unexpected identifier for calculated voucher transaction: $initialVoucherTransaction")
                        null
                    }
                }
            },
            promotions = calculationResult.promotionsResult().appliedPromotions().map { calculatedPromotion ->
                PromotionApplication.fromCalculations(calculatedPromotion, posNext)
            },
            infoTexts = calculationResult.infoTexts().map {
                InfoText.fromCalculations(it, posNext)
            },
            couponPositions = calculationResult.promotionsResult().couponPositions().map { calculatedCoupon ->
                CouponPosition.fromCalculations(calculationsCouponPosition = calculatedCoupon, posNext = posNext)
            },
            generatedCouponPositions = calculationResult.promotionsResult().pendingKoronaCoupons().mapNotNull {
                // Pending coupons whose promotion cannot be resolved are skipped silently through
                // mapNotNull.
                val promotion = posNext.resolveByIdOrNull<Promotion>(it.promotion().id(), PromotionDao)
                // Every recalculation stamps generated coupons with the current wall-clock
                // milliseconds and always marks them as non-return.
                promotion?.toGeneratedCouponPosition(timestamp = System.currentTimeMillis(), isReturn = false)
            },
            total = total.updateFromCalculationsResult(
                calculationsSaleTotal = calculationResult.total().items().price(),
                posNext = posNext,
            ),
        )
    }

}
