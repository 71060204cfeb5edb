package net.selsania.korona.pos.next.core.data.models.discount

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountOriginManual
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable

/**
 * This class specifies a manual discount (Rabatt).
 * @property [operand] the discount amount. Either a percentage value from 0 to 100
 * or a currency amount, depending on the value of [discountType].
 * @property [level] specifies the level of the discount.
 * Lower levels will be applied before higher levels.
 * First level is '0'.
 * @property [label] the label of the discount. Used in receipt and tax overview.
 * @property [receiptDiscount] specifies if this is a receipt discount (Pauschalrabatt) or not.
 * @property [discountType] specifies if this discount is relative or absolute.
 * @property [discountableSales] specifies which sales this discount applies to.
 */
@Serializable
data class ManualDiscount(
    //The discount amount. Either a percentage value from 0 to 100
    // or a currency amount, depending on the value of [discountType].
    @Serializable(with = BigDecimalSerializer::class) val operand: BigDecimal,
    val level: Int,
    val label: String,
    val receiptDiscount: Boolean,
    val discountType: DiscountType,
    val discountableSales: DiscountableSales,
) : ToCalculationsConvertable<DiscountOrigin.Manual> {

    /**
     * Transforms this data model discount to a DiscountOrigin for the calculation module of [PosNext]
     * depending on the given context.
     */
    override suspend fun toCalculations(posNext: PosNext): DiscountOrigin.Manual {
        // This exhaustive when has no else branch, so adding a DiscountType fails to compile until
        // it is mapped here. RELATIVE becomes PERCENT, so the operand is read as 0 to 100. For
        // example, 10 means ten percent, not a currency amount of 10.
        val type = when (discountType) {
            DiscountType.RELATIVE -> DiscountOperationType.PERCENT
            DiscountType.ABSOLUTE -> DiscountOperationType.ABSOLUTE
        }

        // Passes this model as the identifier so the origin keeps a link back to it. The
        // receipt flag follows receiptDiscount: only receipt discounts (Pauschalrabatt) set it.
        return createDiscountOriginManual(
            identifier = this,
            operand = operand,
            operationType = type,
            level = level,
            label = label,
            receipt = receiptDiscount
        )
    }

    /**
     * Represents how an operand should be treated.
     */
    enum class DiscountType {
        /**
         * Specifies that this is a relative (percentage) discount.
         */
        RELATIVE,

        /**
         * Specifies that this is an absolute (currency amount) discount.
         */
        ABSOLUTE,
    }

    /**
     * Chooses whether the discount covers every sale or only sales marked as discountable.
     */
    enum class DiscountableSales {
        ALL,
        ONLY_DISCOUNTABLES
    }
}
