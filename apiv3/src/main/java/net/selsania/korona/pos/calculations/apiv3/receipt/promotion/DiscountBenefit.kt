/*
 * Translates API discount-benefit settings into core calculation objects.
 * createDiscountBenefitCommonAppliance decides whether a discount applies to the whole receipt or
 * to selected items. For items it calls toItems, which turns the target kind and a reference into
 * the matching core item filter. createReduceProductQuantity wraps a product reference and
 * quantity for a quantity-reduction benefit.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.PromotionBenefitCommonDiscount.ApplianceTargetEnum
import cloud.apiv3.model.PromotionBenefitCommonDiscount.ApplianceTypeEnum
import java.math.BigDecimal
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCommodityGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance.ToItems
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit.Common.Appliance.ToItems.Selection
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefitReduceProductQuantity

fun createReduceProductQuantity(
    product: ModelReference,
    quantity: BigDecimal
): DiscountBenefit.ReduceProductQuantity = createDiscountBenefitReduceProductQuantity(product.toProductReference(), quantity)

/**
 * The selection is passed through unchanged, and only the reference conversion depends on the
 * target kind. For example, PRODUCTS_WITH_TAG reads the reference as a tag reference.
 */
fun ApplianceTargetEnum.toItems(selection: Selection, reference: ModelReference): ToItems = when (this) {
    ApplianceTargetEnum.PRODUCT -> ToItems.OfProduct(reference.toProductReference(), selection)
    ApplianceTargetEnum.PRODUCTS_OF_COMMODITY_GROUP -> ToItems.OfCommodityGroup(
        reference.toCommodityGroupReference(), selection
    )

    ApplianceTargetEnum.PRODUCTS_WITH_TAG -> ToItems.OfTag(reference.toTagReference(), selection)
}

/**
 * An item-level appliance needs both applianceTarget and target to be non-null. If either is
 * missing, the result is TO_RECEIPT whatever applianceType is; for example, CHEAPEST_TARGET with a
 * null target gives TO_RECEIPT.
 */
fun createDiscountBenefitCommonAppliance(
    applianceType: ApplianceTypeEnum,
    applianceTarget: ApplianceTargetEnum? = null,
    target: ModelReference? = null
): Appliance = if (applianceTarget != null && target != null) {
    when (applianceType) {
        // RECEIPT ignores the supplied target kind and reference even when both are present.
        ApplianceTypeEnum.RECEIPT -> Appliance.TO_RECEIPT
        ApplianceTypeEnum.CHEAPEST_TARGET -> applianceTarget.toItems(Selection.CHEAPEST, target)
        ApplianceTypeEnum.EACH_TARGET -> applianceTarget.toItems(Selection.EACH, target)
        ApplianceTypeEnum.EQUAL_ON_EACH_TARGET -> applianceTarget.toItems(Selection.EQUAL_ON_EACH, target)
        ApplianceTypeEnum.MOST_EXPENSIVE_TARGET -> applianceTarget.toItems(Selection.MOST_EXPENSIVE, target)
    }
} else Appliance.TO_RECEIPT
