/*
 * Converts API v3 bonus-item promotion models into the core calculation types used for receipt
 * promotions. PromotionBonusItems.toCalculations is the entry point: it turns the position
 * selection criteria into an ItemSelectionSet (each selection with its count/amount division and
 * filter) and turns each bonus item into a product bonus item via createProductBonusItem. Product
 * lookup is delegated to the caller's resolveProduct lambda, and missing enum values, lists and
 * numbers are replaced by defaults rather than rejected.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.PromotionBenefitBonusItemsPositionSelectionFilter
import cloud.apiv3.model.PromotionBonusItems
import cloud.apiv3.model.PromotionBonusItemsBonusItem
import cloud.apiv3.model.PromotionBonusItemsPositionSelection
import cloud.apiv3.model.PromotionBonusItemsPositionSelectionCountAmount
import cloud.apiv3.model.PromotionBonusItemsPositionSelectionCriteria

import java.math.BigDecimal
import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.orEmpty
import net.selsania.korona.pos.calculations.apiv3.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.createLimit
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.product.Product
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusItemPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet
import net.selsania.korona.pos.calculations.core.receipt.promotion.createItemSelectionSet
import net.selsania.korona.pos.utils.money.Decimal
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * A null criteria or bonus item list stays null in the benefit. With the default resolveProduct,
 * which always yields null, every bonus item gets the fallback product.
 */
suspend fun PromotionBonusItems.toCalculations(
    resolveProduct: suspend (UUID?) -> Product? = { null },
): BonusItemPromotion.BonusItemsBenefit = BonusItemPromotion.BonusItemsBenefit(
    positionSelectionCriteria?.toCalculations(),
    bonusItems?.map { it.toCalculations(resolveProduct) },
)

suspend fun PromotionBonusItemsBonusItem.toCalculations(
    resolveProduct: suspend (UUID?) -> Product? = { null },
): BonusItemPromotion.BonusItem.OfProduct {
    // Falls back to a placeholder product when the reference cannot be resolved
    val product = resolveProduct(product?.id) ?: createProduct(this@toCalculations.product.orEmpty())
    // An absent operator, or one with no known value, is treated as PERCENTAGE.
    val operator = when (operator?.knownValue) {
        PromotionBonusItemsBonusItem.OperatorEnum.EQUALS -> PromotionBonusItemsBonusItem.OperatorEnum.EQUALS
        PromotionBonusItemsBonusItem.OperatorEnum.MINUS -> PromotionBonusItemsBonusItem.OperatorEnum.MINUS
        PromotionBonusItemsBonusItem.OperatorEnum.PERCENTAGE -> PromotionBonusItemsBonusItem.OperatorEnum.PERCENTAGE
        null -> PromotionBonusItemsBonusItem.OperatorEnum.PERCENTAGE
    }
    // A null amount or operand is turned into zero inside createProductBonusItem.
    return createProductBonusItem(product, amount, operator, operand)
}

/**
 * A null selection list becomes empty, and a null maxIterations means unlimited iterations. Each
 * inclusive flag is true only when the bound's exclusive field is explicitly false, so a min of 5
 * with exclusive unset passes false, the same as exclusive true.
 */
fun PromotionBonusItemsPositionSelectionCriteria.toCalculations(): ItemSelectionSet = createItemSelectionSet(
    (selections ?: emptyList()).map { it.toCalculations() },
    maxIterations?.let { ItemSelectionSet.MaxIterationsCalculation.OfCount(it) }
        ?: ItemSelectionSet.MaxIterationsCalculation.Infinite(),
    createLimit(amountRange?.min?.value, amountRange?.max?.value, amountRange?.min?.exclusive == false, amountRange?.max?.exclusive == false),
    createLimit(priceRange?.min?.value, priceRange?.max?.value, priceRange?.min?.exclusive == false, priceRange?.max?.exclusive == false),
)

fun PromotionBonusItemsPositionSelection.toCalculations(): ItemSelectionSet.ItemSelection {
    val division = countAmount?.toCalculations()
    return createItemSelection(
        filter?.toCalculations(),
        division,
    )
}

/**
 * A null or unknown type falls back to ALL, and value is passed through unchanged.
 */
fun PromotionBonusItemsPositionSelectionCountAmount.toCalculations(): ItemSelectionSet.ItemDivision = createItemDivision(
    when (type?.knownValue) {
        PromotionBonusItemsPositionSelectionCountAmount.TypeEnum.AMOUNT -> ItemDivisionType.AMOUNT
        PromotionBonusItemsPositionSelectionCountAmount.TypeEnum.UP_TO_AMOUNT -> ItemDivisionType.UP_TO_AMOUNT
        PromotionBonusItemsPositionSelectionCountAmount.TypeEnum.UP_TO_PRICE -> ItemDivisionType.UP_TO_PRICE
        PromotionBonusItemsPositionSelectionCountAmount.TypeEnum.PRICE -> ItemDivisionType.PRICE
        PromotionBonusItemsPositionSelectionCountAmount.TypeEnum.ALL -> ItemDivisionType.ALL
        null -> ItemDivisionType.ALL
    },
    value,
)

/**
 * A null not flag counts as false, so the criterion is not negated.
 */
fun PromotionBenefitBonusItemsPositionSelectionFilter.toCalculations(): ItemSelectionSet.ItemCriterion = createItemCriterion(
    type?.knownValue,
    commodityGroups,
    couponNumbers,
    not == true,
    products,
    sectors,
    tags,
)

/**
 * Null is replaced by zero even when passed explicitly, not only when the argument is omitted. For
 * example, MINUS with operand 2 and a null quantity gives SUBTRACTION, quantity 0 and operand 2.
 */
fun createProductBonusItem(
    product: Product,
    quantity: BigDecimal? = BigDecimal.ZERO,
    operation: PromotionBonusItemsBonusItem.OperatorEnum,
    operand: BigDecimal? = BigDecimal.ZERO,
): BonusItemPromotion.BonusItem.OfProduct = BonusItemPromotion.BonusItem.OfProduct(
    product,
    quantity?.toDecimal() ?: Decimal.ZERO,
    when (operation) {
        PromotionBonusItemsBonusItem.OperatorEnum.EQUALS -> DiscountOperationType.SUBSTITUTION
        PromotionBonusItemsBonusItem.OperatorEnum.MINUS -> DiscountOperationType.SUBTRACTION
        PromotionBonusItemsBonusItem.OperatorEnum.PERCENTAGE -> DiscountOperationType.PERCENT
    },
    operand?.toDecimal() ?: Decimal.ZERO,
)
