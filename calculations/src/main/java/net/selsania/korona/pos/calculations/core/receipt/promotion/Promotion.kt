/*
 * Builds promotion model objects from plain, defaulted arguments, so callers can name only the
 * settings they need and leave the rest at their defaults. Each function forwards to a
 * constructor, a companion factory or a type-specific factory method. Optional nullable inputs
 * such as coupon configuration, benefits and trigger conditions are turned into Maybe values with
 * toMaybe() before they are passed on. In createPromotionValidity, the day-of-week, day-of-month
 * and POS-type collections are always wrapped as include-or-all selections, while organizational
 * units use the caller's selection type. Amount conditions take a BigDecimal and convert it with
 * toDecimal() before the condition type builds the result.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.Pos
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevel
import net.selsania.korona.pos.utils.money.toDecimal

/** @see Promotion */
fun createPromotion(
    type: Promotion.Type,
    reference: PromotionReference,
    deactivated: Boolean = false,
    validity: Promotion.Validity = Promotion.Validity.ALWAYS,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    trigger: Promotion.Trigger = Promotion.Trigger.ALWAYS,
    couponConfiguration: CouponDiscountPromotion.CouponConfiguration? = null,
    bonusItems: BonusItemPromotion.BonusItemsBenefit? = null,
    bonusPoints: BonusPointsPromotion.BonusPointsBenefit? = null,
    discount: DiscountBenefit? = null,
    stamps: StampsPromotion.StampsBenefit? = null,
): Promotion = type.createPromotion(
    reference,
    deactivated,
    validity,
    receiptInfoTexts,
    trigger,
    couponConfiguration.toMaybe(),
    bonusItems.toMaybe(),
    bonusPoints.toMaybe(),
    discount.toMaybe(),
    stamps.toMaybe(),
)

/** @see Promotion.Validity */
fun createPromotionValidity(
    dateInterval: Limit<LocalDate> = Limit.Unlimited(),
    daysOfWeek: Collection<DayOfWeek> = emptyList(),
    daysOfMonth: Collection<Int> = emptyList(),
    timeOfDayInterval: Limit<LocalTime> = Limit.Unlimited(),
    organizationalUnits: Collection<OrganizationalUnitReference> = emptyList(),
    unitsSelectionType: SelectionSet.Type = SelectionSet.Type.INCLUDE_OR_ALL,
    posTypes: Collection<Pos.Type> = emptyList(),
): Promotion.Validity = Promotion.Validity(
    dateInterval,
    SelectionSet.IncludeOrAll(daysOfWeek),
    SelectionSet.IncludeOrAll(daysOfMonth),
    timeOfDayInterval,
    unitsSelectionType.createSelectionSet(organizationalUnits),
    SelectionSet.IncludeOrAll(posTypes)
)

/** @see Promotion.Trigger */
fun createPromotionTrigger(
    customerGroups: Collection<CustomerGroupReference> = emptySet(),
    customers: Collection<CustomerReference> = emptySet(),
    externalCouponNumber: String = "",
    productQuantity: Promotion.Trigger.ProductQuantityOf? = null,
    receiptProductQuantity: Promotion.Trigger.ReceiptProductQuantity? = null,
    receiptRevenue: Promotion.Trigger.ReceiptRevenue? = null,
    tagQuantity: Promotion.Trigger.ProductQuantityWithTag? = null,
    tagRevenue: Promotion.Trigger.ProductRevenueWithTag? = null,
): Promotion.Trigger = Promotion.Trigger.of(
    customerGroups,
    customers,
    externalCouponNumber,
    productQuantity.toMaybe(),
    receiptProductQuantity.toMaybe(),
    receiptRevenue.toMaybe(),
    tagQuantity.toMaybe(),
    tagRevenue.toMaybe(),
)

/** @see Promotion.Layer */
fun createPromotionLayer(level: Int? = null, exclusive: Boolean = false): Promotion.Layer {
    // The level is nullable and defaults to null, so DiscountLevel.ofNullable decides what an
    // absent level becomes. The same discountLevel value is then used by both layer variants
    // below, so the exclusive flag and the level can be set independently of each other.
    val discountLevel = DiscountLevel.ofNullable(level)
    // Only the exclusive flag chooses the variant, and the level has no effect on that choice. For
    // example, createPromotionLayer(2, true) yields Exclusive(DiscountLevel.ofNullable(2)), while
    // createPromotionLayer(2) yields Default with that same level. With no arguments, the call
    // gives Default(DiscountLevel.ofNullable(null)).
    return when {
        // This branch is taken only when exclusive is true, which is not the default. Any other
        // call, including a call with no arguments, falls through to the Default layer on the next
        // branch.
        exclusive -> Promotion.Layer.Exclusive(discountLevel)
        else -> Promotion.Layer.Default(discountLevel)
    }
}

/** @see Promotion.Trigger.combineAllOf */
fun Collection<Promotion.Trigger>.combineAll(): Promotion.Trigger =
    Promotion.Trigger.combineAllOf(this)

/** @see Promotion.Trigger.AmountCondition */
fun createPromotionTriggerAmountCondition(
    type: Promotion.Trigger.AmountCondition.Type,
    value: BigDecimal
): Promotion.Trigger.AmountCondition =
    type.createAmountCondition(value.toDecimal())

/** @see Promotion.Trigger.ProductQuantityOf */
fun createPromotionTriggerProductQuantityOf(
    product: ProductReference,
    condition: Promotion.Trigger.AmountCondition
): Promotion.Trigger.ProductQuantityOf =
    Promotion.Trigger.ProductQuantityOf(product, condition)

/** @see Promotion.Trigger.ReceiptProductQuantity */
fun createPromotionTriggerReceiptProductQuantity(
    condition: Promotion.Trigger.AmountCondition
): Promotion.Trigger.ReceiptProductQuantity =
    Promotion.Trigger.ReceiptProductQuantity(condition)

/** @see Promotion.Trigger.ReceiptRevenue */
fun createPromotionTriggerReceiptRevenue(
    condition: Promotion.Trigger.AmountCondition
): Promotion.Trigger.ReceiptRevenue =
    Promotion.Trigger.ReceiptRevenue(condition)

/** @see Promotion.Trigger.ProductQuantityWithTag */
fun createPromotionTriggerProductQuantityWithTag(
    tag: TagReference,
    condition: Promotion.Trigger.AmountCondition
): Promotion.Trigger.ProductQuantityWithTag =
    Promotion.Trigger.ProductQuantityWithTag(tag, condition)

/** @see Promotion.Trigger.ProductRevenueWithTag */
fun createPromotionTriggerProductRevenueWithTag(
    tag: TagReference,
    condition: Promotion.Trigger.AmountCondition
): Promotion.Trigger.ProductRevenueWithTag =
    Promotion.Trigger.ProductRevenueWithTag(tag, condition)
