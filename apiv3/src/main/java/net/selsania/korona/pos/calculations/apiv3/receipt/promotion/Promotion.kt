/*
 * Converts the API v3 promotion model into the calculation core's Promotion model through a family
 * of toCalculations extension functions. ApiV3Promotion.toCalculations is the entry point: it
 * converts the benefit, bonus items and bonus points first, then hands every nested part
 * (validity, triggers, coupon, stamp) to its own converter inside one createPromotion call. Each
 * converter reads enum fields through knownValue and maps a missing value to a fixed default, and
 * replaces missing scalars with zero, empty or DEFAULT/ALWAYS values. Discount levels are looked
 * up through a caller-supplied function and products through a suspend resolver. No state is
 * shared between calls, so the converters can run in any order.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.DiscountLevel
import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.Promotion as ApiV3Promotion
import cloud.apiv3.model.PromotionBenefit as ApiV3PromotionBenefit
import cloud.apiv3.model.PromotionBenefitCommonDiscount as ApiV3PromotionBenefitCommonDiscount
import cloud.apiv3.model.PromotionBenefitExtendedDiscount as ApiV3PromotionBenefitExtendedDiscount
import cloud.apiv3.model.PromotionBenefitExtendedDiscountDiscountCalculation as ApiV3PromotionBenefitExtendedDiscountDiscountCalculation
import cloud.apiv3.model.PromotionBenefitExtendedDiscountPositionSelection as ApiV3PromotionBenefitExtendedDiscountPositionSelection
import cloud.apiv3.model.PromotionBenefitExtendedDiscountPositionSelectionCountAmount as ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount
import cloud.apiv3.model.PromotionBenefitExtendedDiscountPositionSelectionCriteria as ApiV3PromotionBenefitExtendedDiscountPositionSelectionCriteria
import cloud.apiv3.model.PromotionBenefitExtendedDiscountPositionSelectionFilter as ApiV3PromotionBenefitExtendedDiscountPositionSelectionFilter
import cloud.apiv3.model.PromotionBenefitReduceProductAmount as ApiV3PromotionBenefitReduceProductAmount
import cloud.apiv3.model.PromotionCoupon as ApiV3PromotionCoupon
import cloud.apiv3.model.PromotionCouponValidity as ApiV3PromotionCouponValidity
import cloud.apiv3.model.PromotionLayer as ApiV3PromotionLayer
import cloud.apiv3.model.PromotionStamp as ApiV3PromotionStamp
import cloud.apiv3.model.PromotionTrigger as ApiV3PromotionTrigger
import cloud.apiv3.model.PromotionTriggerProductAmountCondition as ApiV3PromotionTriggerProductAmountCondition
import cloud.apiv3.model.PromotionTriggerReceiptProductAmountCondition as ApiV3PromotionTriggerReceiptProductAmountCondition
import cloud.apiv3.model.PromotionTriggerReceiptRevenueCondition as ApiV3PromotionTriggerReceiptRevenueCondition
import cloud.apiv3.model.PromotionTriggerTagAmountCondition as ApiV3PromotionTriggerTagAmountCondition
import cloud.apiv3.model.PromotionTriggerTagRevenueCondition as ApiV3PromotionTriggerTagRevenueCondition
import cloud.apiv3.model.PromotionValidity as ApiV3PromotionValidity

import java.math.BigDecimal
import java.time.DayOfWeek
import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toOrganizationalUnitReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPromotionReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.createLimit
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.Pos
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.product.Product
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountCalculation
import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion.Trigger.AmountCondition
import net.selsania.korona.pos.calculations.core.receipt.promotion.CouponDiscountPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.combineAll
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionLayer
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionValidity
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTrigger
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerProductQuantityOf
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerAmountCondition
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerReceiptProductQuantity
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerReceiptRevenue
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerProductQuantityWithTag
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerProductRevenueWithTag
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefitCommon
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefitExtended
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefitReduceProductQuantity
import net.selsania.korona.pos.calculations.core.receipt.promotion.createItemSelectionSet
import net.selsania.korona.pos.calculations.core.receipt.promotion.createCouponValidityIntervalOfDate
import net.selsania.korona.pos.calculations.core.receipt.promotion.createCouponValidityIntervalOfDaysAfterPurchase
import net.selsania.korona.pos.calculations.core.receipt.promotion.createCouponConfiguration
import net.selsania.korona.pos.calculations.core.receipt.promotion.createCouponValidity
import net.selsania.korona.pos.calculations.core.receipt.promotion.createStampsPromotionStampsBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountCalculation

/**
 * Exposes a core PromotionReference as the API's ModelReference by delegating to toReference, so
 * callers can compare it with API references.
 */
val PromotionReference.reference: ModelReference
    get() = this.toReference()

/**
 * Gives a core Promotion the same ModelReference view by reading its reference() result and taking
 * that value's reference property.
 */
val Promotion.reference: ModelReference
    get() = this.reference().reference

/**
 * Builds a core Promotion from an API promotion. resolveDiscountLevel maps a layer's referenced
 * discount level to its level. resolveProduct is suspend, which is why this function must be
 * called from a coroutine; its default resolves every id to null.
 */
suspend fun ApiV3Promotion.toCalculations(
    receiptInfoTexts: Collection<InfoText.Defined>?,
    resolveDiscountLevel: (ModelReference) -> DiscountLevel?,
    resolveProduct: suspend (UUID?) -> Product? = { null }
): Promotion {
    // A missing benefit gives a null discount, while a benefit whose type is missing or unknown
    // gives DiscountBenefit.NONE, so the core sees two different "no discount" values.
    val discountBenefit = benefit?.toCalculations(resolveDiscountLevel)
    // The bonus-items conversion is the only step that takes resolveProduct, so a caller using the
    // default resolver gets bonus items built without resolved products.
    val bonusItemsBenefit = bonusItems?.toCalculations(resolveProduct)
    val bonusPointsBenefit = bonuspoint?.creation?.toCalculations()

    // createPromotion receives every benefit kind whatever the promotion type; only the type field
    // says which one applies.
    return createPromotion(
        type = when (type?.knownValue) {
            // A type that is missing or has no known value is treated as an immediate discount, so
            // an unrecognised type still yields a usable promotion.
            ApiV3Promotion.TypeEnum.IMMEDIATE_DISCOUNT,
            null -> Promotion.Type.IMMEDIATE_DISCOUNT
            // The remaining types map one to one; BONUSPOINTS_* gains an underscore in the core
            // names.
            ApiV3Promotion.TypeEnum.BONUS_ITEMS -> Promotion.Type.BONUS_ITEMS
            ApiV3Promotion.TypeEnum.BONUSPOINTS_CASHIER -> Promotion.Type.BONUS_POINTS_CASHIER
            ApiV3Promotion.TypeEnum.BONUSPOINTS_CUSTOMER -> Promotion.Type.BONUS_POINTS_CUSTOMER
            ApiV3Promotion.TypeEnum.COUPON_DISCOUNT -> Promotion.Type.COUPON_DISCOUNT
            ApiV3Promotion.TypeEnum.STAMPS -> Promotion.Type.STAMPS
        },
        reference = ModelReference(
            this@toCalculations.id ?: UUID(0, 0),
            this@toCalculations.name ?: "",
            this@toCalculations.number ?: ""
        ).toPromotionReference(),
        deactivated = this@toCalculations.deactivated ?: false,
        validity = this@toCalculations.validity?.toCalculations() ?: Promotion.Validity.ALWAYS,
        receiptInfoTexts = receiptInfoTexts.orEmpty().toSet(),
        trigger = triggers?.map { it.toCalculations() }.orEmpty().combineAll(),
        discount = discountBenefit,
        bonusPoints = bonusPointsBenefit,
        couponConfiguration = coupon?.toCalculations(),
        stamps = stamp?.toCalculations(resolveDiscountLevel),
        bonusItems = bonusItemsBenefit
    )
}

/**
 * Converts the benefit part only when its type is known; otherwise it returns DiscountBenefit.NONE
 * and ignores the common, reduce and extended sub-objects even if they are filled. When the type
 * is known, all three sub-objects are converted and passed on whether or not they match the type,
 * and a missing layer becomes Promotion.Layer.DEFAULT.
 */
fun ApiV3PromotionBenefit.toCalculations(resolveDiscountLevel: (ModelReference) -> DiscountLevel?) =
    type?.knownValue?.let {
        createDiscountBenefit(
            type = when (it) {
                ApiV3PromotionBenefit.TypeEnum.COMMON -> DiscountBenefit.Type.COMMON
                // The API's REDUCE_PRODUCT_AMOUNT becomes the core's REDUCE_PRODUCT_QUANTITY;
                // amount and quantity name the same count here.
                ApiV3PromotionBenefit.TypeEnum.REDUCE_PRODUCT_AMOUNT -> DiscountBenefit.Type.REDUCE_PRODUCT_QUANTITY
                ApiV3PromotionBenefit.TypeEnum.GRADUATED_DISCOUNT -> DiscountBenefit.Type.GRADUATED_DISCOUNT
                ApiV3PromotionBenefit.TypeEnum.EXTENDED -> DiscountBenefit.Type.EXTENDED
            },
            layer = layer?.toCalculations(resolveDiscountLevel) ?: Promotion.Layer.DEFAULT,
            common = common?.toCalculations(),
            reduceProductQuantity = reduceProductAmount?.toCalculations(),
            extended = extended?.toCalculations()
        )
    } ?: DiscountBenefit.NONE

/**
 * Converts a common discount in two stages: first the appliance (what the discount is applied to),
 * then the discount itself wrapping that appliance.
 */
fun ApiV3PromotionBenefitCommonDiscount.toCalculations(): DiscountBenefit.Common {
    // A missing or unknown appliance type defaults to RECEIPT, which in turn suppresses the target
    // lookup below.
    val applianceType = applianceType?.knownValue ?: ApiV3PromotionBenefitCommonDiscount.ApplianceTypeEnum.RECEIPT
    val applianceTarget = applianceTarget?.knownValue

    // The target is picked only when the appliance type is not RECEIPT and the target kind is
    // known. Example: appliance type RECEIPT with target PRODUCT still passes PRODUCT as
    // applianceTarget but passes a null target, so targetProduct is ignored.
    return createDiscountBenefitCommonAppliance(
        applianceType = applianceType,
        applianceTarget = applianceTarget,
        target = applianceTarget?.takeIf { applianceType != ApiV3PromotionBenefitCommonDiscount.ApplianceTypeEnum.RECEIPT }?.let {
            when (it) {
                // Each target kind reads its own field, so a PRODUCT target with only targetTag
                // filled yields a null target.
                ApiV3PromotionBenefitCommonDiscount.ApplianceTargetEnum.PRODUCT ->
                    targetProduct
                ApiV3PromotionBenefitCommonDiscount.ApplianceTargetEnum.PRODUCTS_OF_COMMODITY_GROUP ->
                    targetCommodityGroup
                ApiV3PromotionBenefitCommonDiscount.ApplianceTargetEnum.PRODUCTS_WITH_TAG ->
                    targetTag
            }
        }
    ).let { appliance ->
        createDiscountBenefitCommon(
            discountType = when (type?.knownValue) {
                // Missing or unknown discount type defaults to DISCOUNT rather than FIXED_PRICE.
                ApiV3PromotionBenefitCommonDiscount.TypeEnum.DISCOUNT,
                null ->  DiscountBenefit.Common.DiscountType.DISCOUNT
                ApiV3PromotionBenefitCommonDiscount.TypeEnum.FIXED_PRICE ->  DiscountBenefit.Common.DiscountType.FIXED_PRICE
            },
            discountUnitType = when (unitType?.knownValue) {
                // Missing or unknown unit type defaults to PERCENTAGE; combined with a missing
                // value this gives a zero percent discount.
                ApiV3PromotionBenefitCommonDiscount.UnitTypeEnum.PERCENTAGE,
                null -> DiscountBenefit.Common.DiscountUnitType.PERCENTAGE
                ApiV3PromotionBenefitCommonDiscount.UnitTypeEnum.FIXED ->  DiscountBenefit.Common.DiscountUnitType.FIXED
            },
            value = this@toCalculations.value ?: BigDecimal.ZERO,
            appliance = appliance,
            maxIterations = this@toCalculations.maxIterations ?: 0
        )
    }
}

/**
 * A missing selection criteria block selects every item via ItemSelectionSet.ALL, and a missing
 * calculation list becomes empty rather than null.
 */
fun ApiV3PromotionBenefitExtendedDiscount.toCalculations(): DiscountBenefit.Extended =
    createDiscountBenefitExtended(
        itemSelectionPart =
            this.positionSelectionCriteria?.toCalculations() ?: ItemSelectionSet.ALL,
        discountCalculationPart = discountCalculations?.map { it.toCalculations() }.orEmpty()
    )

/**
 * Builds an item selection set. A missing maxIterations means INFINITE, while any given number,
 * including zero, becomes OfCount of that number. Both range limits count a bound as inclusive
 * only when its exclusive flag is explicitly false: min {value 2, exclusive false} gives an
 * inclusive 2, while min {value 2} with no flag gives an exclusive 2. A missing range passes null
 * bounds.
 */
fun ApiV3PromotionBenefitExtendedDiscountPositionSelectionCriteria.toCalculations() =
    createItemSelectionSet(
        selections = selections?.map { criterion -> criterion.toCalculations() }.orEmpty(),
        maxIterationsCalculation = maxIterations?.let { ItemSelectionSet.MaxIterationsCalculation.OfCount(it) } ?: ItemSelectionSet.MaxIterationsCalculation.INFINITE,
        sumLimitRangeQuantity = createLimit(
            min = amountRange?.min?.value,
            minInclusive = amountRange?.min?.exclusive == false,
            max = amountRange?.max?.value,
            maxInclusive = amountRange?.max?.exclusive == false
        ),
        sumLimitRangePrice = createLimit(
            min = priceRange?.min?.value,
            minInclusive = priceRange?.min?.exclusive == false,
            max = priceRange?.max?.value,
            maxInclusive = priceRange?.max?.exclusive == false
        )
    )

/**
 * Converts one selection; filter, countAmount and discountAmount stay null when absent, and sort
 * is passed as the raw known enum value, null when missing or unknown.
 */
fun ApiV3PromotionBenefitExtendedDiscountPositionSelection.toCalculations() =
    createItemSelection(
        filter = filter?.toCalculations(),
        countAmount = countAmount?.toCalculations(),
        discountAmount = discountAmount?.toCalculations(),
        sort = sort?.knownValue
    )

/**
 * The negation flag is set only by an explicit true, so a missing not keeps the filter positive;
 * the id lists are passed through unchanged, including null.
 */
fun ApiV3PromotionBenefitExtendedDiscountPositionSelectionFilter.toCalculations() =
    createItemCriterion(
        type = type?.knownValue,
        commodityGroups = commodityGroups,
        couponNumbers = couponNumbers,
        not = not == true,
        products = products,
        tags = tags,
        sectors = sectors
    )

/**
 * Converts how many items a selection takes. A missing or unknown type means ALL, and a missing
 * value becomes zero, so a selection of type AMOUNT with no value asks for zero items.
 */
fun ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount.toCalculations() =
    createItemDivision(
        type = when (type?.knownValue) {
            null, ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum.ALL -> ItemDivisionType.ALL
            ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum.AMOUNT -> ItemDivisionType.AMOUNT
            ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum.UP_TO_AMOUNT -> ItemDivisionType.UP_TO_AMOUNT
            ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum.UP_TO_PRICE -> ItemDivisionType.UP_TO_PRICE
            ApiV3PromotionBenefitExtendedDiscountPositionSelectionCountAmount.TypeEnum.PRICE -> ItemDivisionType.PRICE
        },
        value = value ?: BigDecimal.ZERO
    )

/**
 * A missing operator means PERCENT, and only an explicit receiptDiscount of true makes it a
 * receipt discount. Both reference and sumReference default to SELECTION. Missing nested criteria
 * select all items.
 */
fun ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.toCalculations() =
    createDiscountCalculation(
        operation = when (operator?.knownValue) {
            // The operator decides how operand is applied: PERCENT takes a share, SUBSTITUTION
            // sets the value to operand, SUBTRACTION takes operand off.
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.OperatorEnum.PERCENTAGE,
            null -> DiscountOperationType.PERCENT
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.OperatorEnum.EQUALS -> DiscountOperationType.SUBSTITUTION
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.OperatorEnum.MINUS -> DiscountOperationType.SUBTRACTION
        },
        operand = operand ?: BigDecimal.ZERO,
        receiptDiscount = receiptDiscount == true,
        referenceType = when (reference?.knownValue) {
            // The reference and sumReference enums are separate generated types, but each maps
            // onto the same four ReferenceType values one to one.
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.ReferenceEnum.SELECTION,
            null -> DiscountCalculation.ReferenceType.SELECTION
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.ReferenceEnum.RECEIPT -> DiscountCalculation.ReferenceType.RECEIPT
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.ReferenceEnum.REMAINDER -> DiscountCalculation.ReferenceType.REMAINDER
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.ReferenceEnum.SUB_SELECTION -> DiscountCalculation.ReferenceType.SUB_SELECTION
        },
        sumReferenceType = when (sumReference?.knownValue) {
            // sumReference is mapped independently of reference, so a calculation may reference
            // SELECTION while summing over RECEIPT.
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.SumReferenceEnum.SELECTION,
            null -> DiscountCalculation.ReferenceType.SELECTION
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.SumReferenceEnum.RECEIPT -> DiscountCalculation.ReferenceType.RECEIPT
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.SumReferenceEnum.REMAINDER -> DiscountCalculation.ReferenceType.REMAINDER
            ApiV3PromotionBenefitExtendedDiscountDiscountCalculation.SumReferenceEnum.SUB_SELECTION -> DiscountCalculation.ReferenceType.SUB_SELECTION
        },
        itemSelectionSet = this@toCalculations.positionSelectionCriteria?.toCalculations() ?: ItemSelectionSet.ALL
    )

/**
 * Returns null when no product is given, so a benefit of type REDUCE_PRODUCT_QUANTITY without a
 * product carries a null reduction even if reductionValue is set; a missing reductionValue becomes
 * zero.
 */
fun ApiV3PromotionBenefitReduceProductAmount.toCalculations() =
    this.product?.let {
        createDiscountBenefitReduceProductQuantity(
            product = it.toProductReference(),
            quantity = reductionValue ?: BigDecimal.ZERO
        )
    }

/**
 * Converts when a promotion may apply. Date and time-of-day intervals pass their from and to
 * values straight into createLimit without inclusive flags; missing values become null bounds.
 */
fun ApiV3PromotionValidity.toCalculations() =
    createPromotionValidity(
        dateInterval = createLimit(
            min = dateInterval?.from,
            max = dateInterval?.to
        ),
        daysOfMonth = daysOfMonth ?: emptySet(),
        daysOfWeek = daysOfWeek?.mapNotNull { it.knownValue }
            ?.map { weekDay ->
                when (weekDay) {
                    // Unknown weekday values were already dropped by mapNotNull, so this mapping
                    // only sees known days and needs no default branch.
                    ApiV3PromotionValidity.DaysOfWeekEnum.MONDAY ->  DayOfWeek.MONDAY
                    ApiV3PromotionValidity.DaysOfWeekEnum.TUESDAY ->  DayOfWeek.TUESDAY
                    ApiV3PromotionValidity.DaysOfWeekEnum.WEDNESDAY ->  DayOfWeek.WEDNESDAY
                    ApiV3PromotionValidity.DaysOfWeekEnum.THURSDAY ->  DayOfWeek.THURSDAY
                    ApiV3PromotionValidity.DaysOfWeekEnum.FRIDAY ->  DayOfWeek.FRIDAY
                    ApiV3PromotionValidity.DaysOfWeekEnum.SATURDAY ->  DayOfWeek.SATURDAY
                    ApiV3PromotionValidity.DaysOfWeekEnum.SUNDAY ->  DayOfWeek.SUNDAY
                }
            }.orEmpty(),
        timeOfDayInterval = createLimit(
            min = timeOfDayInterval?.from,
            max = timeOfDayInterval?.to
        ),
        organizationalUnits = organizationalUnits?.map { it.toOrganizationalUnitReference() } ?: emptyList(),
        unitsSelectionType = when (orgSelectionMode?.knownValue) {
            // A missing or unknown selection mode maps to INCLUDE_OR_ALL, which differs from an
            // explicit INCLUDE; only the missing case gets this value.
            null ->  SelectionSet.Type.INCLUDE_OR_ALL
            ApiV3PromotionValidity.OrgSelectionModeEnum.EXCLUDE ->  SelectionSet.Type.EXCLUDE
            ApiV3PromotionValidity.OrgSelectionModeEnum.INCLUDE ->  SelectionSet.Type.INCLUDE
        },
        posTypes = posTypes?.map { value ->
            when (value.knownValue) {
                // Unlike weekdays, an unknown POS type is not dropped but counted as STANDARD, and
                // the final toSet merges duplicates: [unknown, STANDARD] gives {STANDARD}.
                null,
                ApiV3PromotionValidity.PosTypesEnum.STANDARD ->  Pos.Type.STANDARD
                ApiV3PromotionValidity.PosTypesEnum.EXTERNAL ->  Pos.Type.EXTERNAL
                ApiV3PromotionValidity.PosTypesEnum.EXTERNAL_WEBSHOP ->  Pos.Type.EXTERNAL_WEBSHOP
                ApiV3PromotionValidity.PosTypesEnum.TEMPORARY ->  Pos.Type.TEMPORARY
                ApiV3PromotionValidity.PosTypesEnum.INVOICING ->  Pos.Type.INVOICING
                ApiV3PromotionValidity.PosTypesEnum.EXPRESS ->  Pos.Type.EXPRESS
                ApiV3PromotionValidity.PosTypesEnum.SCO ->  Pos.Type.SCO
                ApiV3PromotionValidity.PosTypesEnum.WEBSHOP ->  Pos.Type.WEBSHOP
                ApiV3PromotionValidity.PosTypesEnum.MISC ->  Pos.Type.MISC
                ApiV3PromotionValidity.PosTypesEnum.KORONA_POS_NEXT ->  Pos.Type.KORONA_POS_NEXT
            }
        }?.toSet() ?: emptySet()
    )

/**
 * Builds the coupon configuration from a visualisation (raw code type plus text, empty when
 * missing) and a validity made of an interval and organizational units.
 */
fun ApiV3PromotionCoupon.toCalculations() =
    createCouponConfiguration(
        visualisation = createCouponVisualisation(
            type = codeType?.knownValue,
            text = text ?: ""
        ),
        validity = createCouponValidity(
            interval = when (validity?.type?.knownValue) {
                // A missing or unknown validity type makes the coupon valid always, ignoring any
                // interval fields that are filled.
                null -> CouponDiscountPromotion.CouponValidity.ALWAYS.interval()
                // The branches read validity again through safe calls; a missing dateInterval or
                // daysAfterPurchaseInterval passes null bounds to createLimit.
                ApiV3PromotionCouponValidity.TypeEnum.DATE_INTERVAL -> createCouponValidityIntervalOfDate(
                    date = createLimit(
                        min = validity?.dateInterval?.from,
                        max = validity?.dateInterval?.to
                    )
                )
                // Days-after-purchase bounds are counted from the purchase, so from 0 to 30 means
                // the coupon can be redeemed within thirty days of being issued.
                ApiV3PromotionCouponValidity.TypeEnum.DAYS_AFTER_PURCHASE_INTERVAL -> createCouponValidityIntervalOfDaysAfterPurchase(
                    interval = createLimit(
                        min = validity?.daysAfterPurchaseInterval?.from,
                        max = validity?.daysAfterPurchaseInterval?.to
                    )
                )
            },
            organizationalUnits = organizationalUnits?.map { it.toOrganizationalUnitReference() }.orEmpty()
        )
    )

/**
 * Converts stamp settings; a missing layer becomes Promotion.Layer.DEFAULT and a missing stamp
 * count becomes 0.
 */
fun ApiV3PromotionStamp.toCalculations(
    resolveDiscountLevel: (ModelReference) -> DiscountLevel?
) =
    createStampsPromotionStampsBenefit(
        layer = this.layer?.toCalculations(resolveDiscountLevel) ?: Promotion.Layer.DEFAULT,
        stamps = this.stampAmount ?: 0
    )

/**
 * The layer's level comes from resolveDiscountLevel applied to the referenced discount level; it
 * is null both when no reference is given and when the resolver finds nothing. exclusive defaults
 * to false.
 */
fun ApiV3PromotionLayer.toCalculations(resolveDiscountLevel: (ModelReference) -> DiscountLevel?) =
    createPromotionLayer(
        level = layer?.let { resolveDiscountLevel.invoke(it)?.level },
        exclusive = exclusive ?: false
    )

/**
 * Converts one trigger; missing customer lists become empty, a missing external coupon number
 * becomes an empty string, and each condition is converted only when present, so absent conditions
 * stay null.
 */
fun ApiV3PromotionTrigger.toCalculations() =
    createPromotionTrigger(
        customerGroups = customerGroups?.map { it.toCustomerGroupReference() }.orEmpty(),
        customers = customers?.map { it.toCustomerReference() }.orEmpty(),
        externalCouponNumber = externalCouponNumber ?: "",
        productQuantity = productAmount?.toCalculations(),
        receiptProductQuantity = receiptProductAmount?.toCalculations(),
        receiptRevenue = receiptRevenue?.toCalculations(),
        tagQuantity = tagAmount?.toCalculations(),
        tagRevenue = tagRevenue?.toCalculations()
    )

/**
 * Returns null when no product is given, which drops the whole condition even if value and
 * equality are set. GREATER_OR_EQUAL or a missing equality maps to FOR_AT_LEAST, EQUAL maps to
 * FOR_EVERY, and a missing value becomes zero.
 */
fun ApiV3PromotionTriggerProductAmountCondition.toCalculations() =
    this.product?.let {
        createPromotionTriggerProductQuantityOf(
            product = it.toProductReference(),
            condition = createPromotionTriggerAmountCondition(
                type = when (equalityCondition?.knownValue) {
                    ApiV3PromotionTriggerProductAmountCondition.EqualityConditionEnum.GREATER_OR_EQUAL,
                    null ->  AmountCondition.Type.FOR_AT_LEAST
                    ApiV3PromotionTriggerProductAmountCondition.EqualityConditionEnum.EQUAL ->  AmountCondition.Type.FOR_EVERY
                },
                value = this@toCalculations.value ?: BigDecimal.ZERO
            )
        )
    }

/**
 * The receipt product count condition reads no equality field and is always FOR_AT_LEAST; with a
 * missing value it becomes at least zero.
 */
fun ApiV3PromotionTriggerReceiptProductAmountCondition.toCalculations() =
    createPromotionTriggerReceiptProductQuantity(
        createPromotionTriggerAmountCondition(
            type =  AmountCondition.Type.FOR_AT_LEAST,
            value = this.value ?: BigDecimal.ZERO
        )
    )

/**
 * Unlike the product and tag conditions, the receipt revenue condition has no reference to check
 * and is never null once present; equality defaults to FOR_AT_LEAST.
 */
fun ApiV3PromotionTriggerReceiptRevenueCondition.toCalculations() =
    createPromotionTriggerReceiptRevenue(
        createPromotionTriggerAmountCondition(
            type = when (equalityCondition?.knownValue) {
                ApiV3PromotionTriggerReceiptRevenueCondition.EqualityConditionEnum.GREATER_OR_EQUAL,
                null ->  AmountCondition.Type.FOR_AT_LEAST
                ApiV3PromotionTriggerReceiptRevenueCondition.EqualityConditionEnum.EQUAL ->  AmountCondition.Type.FOR_EVERY
            },
            value = this@toCalculations.value ?: BigDecimal.ZERO
        )
    )

/**
 * Counts items carrying a tag; returns null when no tag is given, and uses the same equality
 * defaults as the product condition.
 */
fun ApiV3PromotionTriggerTagAmountCondition.toCalculations() =
    this.tag?.let {
        createPromotionTriggerProductQuantityWithTag(
            tag = it.toTagReference(),
            condition = createPromotionTriggerAmountCondition(
                type = when (equalityCondition?.knownValue) {
                    ApiV3PromotionTriggerTagAmountCondition.EqualityConditionEnum.GREATER_OR_EQUAL,
                    null ->  AmountCondition.Type.FOR_AT_LEAST
                    ApiV3PromotionTriggerTagAmountCondition.EqualityConditionEnum.EQUAL ->  AmountCondition.Type.FOR_EVERY
                },
                value = this@toCalculations.value ?: BigDecimal.ZERO
            )
        )
    }

/**
 * Same as the tag count condition but compares revenue of tagged items; a missing tag drops the
 * condition, a missing value becomes zero.
 */
fun ApiV3PromotionTriggerTagRevenueCondition.toCalculations() =
    this.tag?.let {
        createPromotionTriggerProductRevenueWithTag(
            tag = it.toTagReference(),
            condition = createPromotionTriggerAmountCondition(
                type = when (equalityCondition?.knownValue) {
                    ApiV3PromotionTriggerTagRevenueCondition.EqualityConditionEnum.GREATER_OR_EQUAL,
                    null ->  AmountCondition.Type.FOR_AT_LEAST
                    ApiV3PromotionTriggerTagRevenueCondition.EqualityConditionEnum.EQUAL ->  AmountCondition.Type.FOR_EVERY
                },
                value = this@toCalculations.value ?: BigDecimal.ZERO
            )
        )
    }
