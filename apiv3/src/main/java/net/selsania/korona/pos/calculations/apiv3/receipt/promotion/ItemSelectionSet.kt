/*
 * Converts API v3 promotion benefit filter and selection models into the core ItemSelectionSet
 * types used by promotion calculations. The two createItemCriterion overloads map the
 * extended-discount and bonus-items filter type enums onto one core criterion type and convert
 * model references into typed references. createItemDivision picks a division variant from an
 * ItemDivisionType, filling missing values with defaults. createItemSelection combines a
 * criterion, two divisions and a sort order, such as the other functions produce, and replaces any
 * missing part with a match-all or keep-order default.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.PromotionBenefitBonusItemsPositionSelectionFilter
import cloud.apiv3.model.PromotionBenefitExtendedDiscountPositionSelection
import cloud.apiv3.model.PromotionBenefitExtendedDiscountPositionSelectionFilter
import java.math.BigDecimal
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCommodityGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toSectorReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet
import net.selsania.korona.pos.calculations.core.receipt.promotion.createItemSelectionSetItemCriterion
import net.selsania.korona.pos.utils.money.Decimal
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * Overload chosen when the filter type is the extended-discount enum. Each reference collection is
 * converted element by element; a null collection becomes an empty list rather than failing, so
 * callers may pass model fields directly. Note that `not` is passed last to the core factory,
 * after the lists, although it sits in the middle of this function's parameters.
 */
fun createItemCriterion(
    type: PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum? = null,
    commodityGroups: Collection<ModelReference>? = emptyList(),
    couponNumbers: Collection<String>? = emptyList(),
    not: Boolean = false,
    products: Collection<ModelReference>? = emptyList(),
    sectors: Collection<ModelReference>? = emptyList(),
    tags: Collection<ModelReference>? = emptyList(),
): ItemSelectionSet.ItemCriterion {
    return createItemSelectionSetItemCriterion(
        when (type) {
            // A missing type is treated the same as NONE, so an absent filter type never throws
            // here.
            null,
            PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.NONE -> ItemSelectionSet.ItemCriterion.Type.NONE
            PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.COMMODITY_GROUP -> ItemSelectionSet.ItemCriterion.Type.COMMODITY_GROUP
            PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.COUPON_NUMBER -> ItemSelectionSet.ItemCriterion.Type.COUPON_NUMBER
            PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.PRODUCT -> ItemSelectionSet.ItemCriterion.Type.PRODUCT
            PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.SECTOR -> ItemSelectionSet.ItemCriterion.Type.SECTOR
            PromotionBenefitExtendedDiscountPositionSelectionFilter.TypeEnum.TAG -> ItemSelectionSet.ItemCriterion.Type.TAG
        },
        commodityGroups?.map { it.toCommodityGroupReference() } ?: emptyList(),
        couponNumbers?.toList() ?: emptyList(),
        products?.map { it.toProductReference() } ?: emptyList(),
        sectors?.map { it.toSectorReference() } ?: emptyList(),
        tags?.map { it.toTagReference() } ?: emptyList(),
        not
    )
}


/**
 * Same mapping as the overload above, selected when the filter type is the bonus-items enum; the
 * when must be repeated because the two enum types are distinct, so a new enum constant must be
 * added in both places.
 */
fun createItemCriterion(
    type: PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum? = null,
    commodityGroups: Collection<ModelReference>? = emptyList(),
    couponNumbers: Collection<String>? = emptyList(),
    not: Boolean = false,
    products: Collection<ModelReference>? = emptyList(),
    sectors: Collection<ModelReference>? = emptyList(),
    tags: Collection<ModelReference>? = emptyList(),
): ItemSelectionSet.ItemCriterion {
    return createItemSelectionSetItemCriterion(
        when (type) {
            null,
            PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.NONE -> ItemSelectionSet.ItemCriterion.Type.NONE
            PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.COMMODITY_GROUP -> ItemSelectionSet.ItemCriterion.Type.COMMODITY_GROUP
            PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.COUPON_NUMBER -> ItemSelectionSet.ItemCriterion.Type.COUPON_NUMBER
            PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.PRODUCT -> ItemSelectionSet.ItemCriterion.Type.PRODUCT
            PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.SECTOR -> ItemSelectionSet.ItemCriterion.Type.SECTOR
            PromotionBenefitBonusItemsPositionSelectionFilter.TypeEnum.TAG -> ItemSelectionSet.ItemCriterion.Type.TAG
        },
        commodityGroups?.map { it.toCommodityGroupReference() } ?: emptyList(),
        couponNumbers?.toList() ?: emptyList(),
        products?.map { it.toProductReference() } ?: emptyList(),
        sectors?.map { it.toSectorReference() } ?: emptyList(),
        tags?.map { it.toTagReference() } ?: emptyList(),
        not
    )
}

/**
 * A null value becomes zero, and for the two price-based variants a null divisibility becomes
 * FREE. AMOUNT and UP_TO_AMOUNT ignore quantityDivisibility, and ALL ignores both arguments.
 * Example: createItemDivision(PRICE, BigDecimal("10")) yields PerPriceOf(10, FREE), while
 * createItemDivision(AMOUNT) yields PerQuantityOf(0).
 */
fun createItemDivision(type: ItemDivisionType, value: BigDecimal? = null, quantityDivisibility: ItemSelectionSet.QuantityDivisibility? = null): ItemSelectionSet.ItemDivision {
    return when(type) {
        ItemDivisionType.AMOUNT -> ItemSelectionSet.ItemDivision.PerQuantityOf(value?.toDecimal() ?: Decimal.ZERO)
        ItemDivisionType.UP_TO_AMOUNT -> ItemSelectionSet.ItemDivision.PerUpToQuantityOf(value?.toDecimal() ?: Decimal.ZERO)
        ItemDivisionType.UP_TO_PRICE -> ItemSelectionSet.ItemDivision.PerUpToPriceOf(
            value?.toDecimal() ?: Decimal.ZERO,
            quantityDivisibility ?: ItemSelectionSet.QuantityDivisibility.FREE
        )
        ItemDivisionType.PRICE -> ItemSelectionSet.ItemDivision.PerPriceOf(
            value?.toDecimal() ?: Decimal.ZERO,
            quantityDivisibility ?: ItemSelectionSet.QuantityDivisibility.FREE
        )
        ItemDivisionType.ALL -> ItemSelectionSet.ItemDivision.All()
    }
}

/**
 * Every argument is optional; with none given, the selection counts and discounts with All
 * divisions, matches every item with the All criterion and keeps item order. The constructor below
 * takes countAmount, order, filter, discountAmount in that order, which differs from this
 * function's parameter order, so named arguments at call sites here are not a guide to the
 * constructor.
 */
fun createItemSelection(
    filter: ItemSelectionSet.ItemCriterion? = null,
    countAmount: ItemSelectionSet.ItemDivision? = null,
    discountAmount: ItemSelectionSet.ItemDivision? = null,
    sort: PromotionBenefitExtendedDiscountPositionSelection.SortEnum? = null
): ItemSelectionSet.ItemSelection {
    return ItemSelectionSet.ItemSelection(
        countAmount ?: ItemSelectionSet.ItemDivision.All(),
        when (sort) {
            // Both a missing sort and IRRELEVANT leave items in their existing order; only the two
            // price sorts reorder.
            null,
            PromotionBenefitExtendedDiscountPositionSelection.SortEnum.IRRELEVANT -> ItemSelectionSet.ItemOrder.KEEP_AS_IT_IS
            PromotionBenefitExtendedDiscountPositionSelection.SortEnum.PRICE_ASCENDING -> ItemSelectionSet.ItemOrder.PRICE_ASCENDING
            PromotionBenefitExtendedDiscountPositionSelection.SortEnum.PRICE_DESCENDING -> ItemSelectionSet.ItemOrder.PRICE_DESCENDING
        },
        filter ?: ItemSelectionSet.ItemCriterion.All(),
        discountAmount ?: ItemSelectionSet.ItemDivision.All(),
    )
}
