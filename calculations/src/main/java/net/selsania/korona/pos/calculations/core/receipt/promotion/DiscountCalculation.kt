/*
 * Builds a DiscountCalculation from named, defaulted arguments, so a caller only states what
 * differs from a subtraction of zero over ItemSelectionSet.ALL, with both reference types set to
 * SELECTION and no receipt-level flag.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.utils.money.toDecimal

fun createDiscountCalculation(
    operation: DiscountOperationType = DiscountOperationType.SUBTRACTION,
    operand: BigDecimal = BigDecimal.ZERO,
    receiptDiscount: Boolean = false,
    referenceType: DiscountCalculation.ReferenceType = DiscountCalculation.ReferenceType.SELECTION,
    sumReferenceType: DiscountCalculation.ReferenceType = DiscountCalculation.ReferenceType.SELECTION,
    itemSelectionSet: ItemSelectionSet = ItemSelectionSet.ALL,
): DiscountCalculation = DiscountCalculation(
        operation,
        operand.toDecimal(),
        receiptDiscount,
        referenceType,
        sumReferenceType,
        itemSelectionSet,
)
