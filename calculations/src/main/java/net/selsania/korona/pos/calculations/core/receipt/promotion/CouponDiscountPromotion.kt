/*
 * Factory functions that assemble a CouponDiscountPromotion and the coupon pieces it carries: a
 * visualisation, a validity interval and the configuration that pairs them. Callers build from the
 * inside out: first the visualisation and the validity, then createCouponConfiguration, then the
 * promotion itself.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.time.LocalDate

import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.promotion.CouponDiscountPromotion.CouponConfiguration
import net.selsania.korona.pos.calculations.core.receipt.promotion.CouponDiscountPromotion.CouponValidity
import net.selsania.korona.pos.calculations.core.receipt.promotion.CouponDiscountPromotion.CouponVisualisation
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion.Trigger
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion.Validity

/**
 * Only reference and benefit must be given. By default the promotion is active, always valid,
 * always triggered and has no receipt info texts. Arguments go to the constructor by position in
 * this order.
 */
fun createCouponDiscountPromotion(
    reference: PromotionReference,
    deactivated: Boolean = false,
    validity: Validity = Validity.ALWAYS,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    trigger: Trigger = Trigger.ALWAYS,
    couponConfiguration: CouponConfiguration = CouponConfiguration.DEFAULT,
    benefit: DiscountBenefit,
) =
    CouponDiscountPromotion(
        reference,
        deactivated,
        validity,
        receiptInfoTexts,
        trigger,
        couponConfiguration,
        benefit
    )

/**
 * Each visualisation factory defaults its text fields to an empty string, so a bare call still
 * yields a complete instance.
 */
fun createCouponVisualisationBarCode(text: String = "") = CouponDiscountPromotion.CouponVisualisation.BarCode(text)

fun createCouponVisualisationQrCode(text: String = "") = CouponDiscountPromotion.CouponVisualisation.QrCode(text)

fun createCouponVisualisationCodeWord(word: String = "", text: String = "") = CouponDiscountPromotion.CouponVisualisation.CodeWord(word, text)

/**
 * Of the two interval forms, OfDate bounds validity with a Limit of LocalDate, while
 * OfDaysAfterPurchase takes a Limit of Int.
 */
fun createCouponValidityIntervalOfDate(date: Limit<LocalDate>) = CouponDiscountPromotion.CouponValidity.Interval.OfDate(date)

fun createCouponValidityIntervalOfDaysAfterPurchase(interval: Limit<Int>) = CouponDiscountPromotion.CouponValidity.Interval.OfDaysAfterPurchase(interval)

/**
 * The units are always wrapped in SelectionSet.IncludeOrAll, including the default empty list, so
 * no other SelectionSet kind can be built through this function.
 */
fun createCouponValidity(
    interval: CouponDiscountPromotion.CouponValidity.Interval,
    organizationalUnits: Collection<OrganizationalUnitReference> = emptyList(),
) = CouponValidity(interval, SelectionSet.IncludeOrAll(organizationalUnits))

fun createCouponConfiguration(visualisation: CouponVisualisation, validity: CouponValidity) =
    CouponConfiguration(visualisation, validity)
