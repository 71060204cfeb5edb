/*
 * Factory functions for DiscountBenefit and its parts: common discount settings, a product
 * quantity reduction, the extended selection-and-calculation part, and item appliances by product,
 * commodity group or tag. The parts are built first and handed to createDiscountBenefit, which
 * lets the chosen Type combine them.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance.ToItems.OfCommodityGroup
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance.ToItems.OfProduct
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance.ToItems.OfTag
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance.ToItems.Selection
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Type
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion.Layer
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * The Type builds the benefit itself, so that code decides which optional parts it uses. Each part
 * passes through toMaybe, so an omitted part arrives as whatever toMaybe makes of null.
 */
fun createDiscountBenefit(
    type: Type,
    layer: Layer = Layer.DEFAULT,
    common: DiscountBenefit.Common? = null,
    reduceProductQuantity: DiscountBenefit.ReduceProductQuantity? = null,
    extended: DiscountBenefit.Extended? = null,
): DiscountBenefit = type.createDiscountBenefit(layer, common.toMaybe(), reduceProductQuantity.toMaybe(), extended.toMaybe())

/**
 * Quantity defaults to zero and is converted with toDecimal before it reaches the constructor.
 */
fun createDiscountBenefitReduceProductQuantity(
    product: ProductReference,
    quantity: BigDecimal = BigDecimal.ZERO,
) = DiscountBenefit.ReduceProductQuantity(product, quantity.toDecimal())

/**
 * This overload describes the discount by an operation, defaulting to SUBTRACTION, while the next
 * one uses a discount type plus a unit type. Both default to a zero value applied to the receipt,
 * with maxIterations 0.
 */
fun createDiscountBenefitCommon(
    operation: DiscountOperationType = DiscountOperationType.SUBTRACTION,
    value: BigDecimal = BigDecimal.ZERO,
    appliance: DiscountBenefit.Common.Appliance = DiscountBenefit.Common.Appliance.TO_RECEIPT,
    maxIterations: Int = 0,
) = DiscountBenefit.Common(operation, value.toDecimal(), appliance, maxIterations)

fun createDiscountBenefitCommon(
    discountType: DiscountBenefit.Common.DiscountType = DiscountBenefit.Common.DiscountType.DISCOUNT,
    discountUnitType: DiscountBenefit.Common.DiscountUnitType = DiscountBenefit.Common.DiscountUnitType.FIXED,
    value: BigDecimal = BigDecimal.ZERO,
    appliance: DiscountBenefit.Common.Appliance = DiscountBenefit.Common.Appliance.TO_RECEIPT,
    maxIterations: Int = 0,
) = DiscountBenefit.Common(discountType, discountUnitType, value.toDecimal(), appliance, maxIterations)

/**
 * Each ToItems factory defaults selection to Selection.DEFAULT, so only the product, commodity
 * group or tag must be given.
 */
fun createDiscountBenefitCommonApplianceToItemsOfProduct(
    product: ProductReference,
    selection: Selection = Selection.DEFAULT,
) = OfProduct(product, selection)

fun createDiscountBenefitCommonApplianceToItemsOfCommodityGroup(
    commodityGroup: CommodityGroupReference,
    selection: Selection = Selection.DEFAULT,
) = OfCommodityGroup(commodityGroup, selection)

fun createDiscountBenefitCommonApplianceToItemsOfTag(
    tag: TagReference,
    selection: Selection = Selection.DEFAULT,
) = OfTag(tag, selection)

/**
 * By default it selects ItemSelectionSet.ALL with an empty list of discount calculations.
 */
fun createDiscountBenefitExtended(
    itemSelectionPart: ItemSelectionSet = ItemSelectionSet.ALL,
    discountCalculationPart: List<DiscountCalculation> = emptyList(),
) = DiscountBenefit.Extended(itemSelectionPart, discountCalculationPart)
