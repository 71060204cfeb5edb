/*
 * Builds a Receipt for calculation and turns it into a ReceiptResult. createReceipt lets callers
 * pass only what they need: nullable optional values are wrapped with toMaybe, lists default to
 * empty, and the price group selection defaults to DEFAULT. toResult then hands the finished
 * receipt to calculate for a given point in time.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.time.OffsetDateTime
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult

/**
 * Manual discounts are wrapped in Discounting.Discountable rather than stored as a bare list, and
 * the identifier is typed Any, so whatever value the caller uses to tell receipts apart is
 * accepted.
 */
fun createReceipt(
    identifier: Any,
    pos: Pos,
    organizationalUnit: OrganizationalUnit? = null,
    economicZone: EconomicZoneReference? = null,
    priceGroupSelection: Receipt.PriceGroupSelection = Receipt.PriceGroupSelection.DEFAULT,
    currency: Currency? = null,
    customerGroup: CustomerGroup? = null,
    customer: Customer? = null,
    accountTransactions: List<AccountTransaction> = emptyList(),
    saleBundles: List<SaleBundle> = emptyList(),
    voucherTransactions: List<VoucherTransaction> = emptyList(),
    payments: List<Payment> = emptyList(),
    manualDiscounts: List<DiscountOrigin.Manual> = emptyList(),
    coupons: List<Coupon> = emptyList(),
    promotionCard: PromotionCard? = null,
    infoTexts: List<InfoText.Manual> = emptyList(),
    additionalReceiptInfos: List<AdditionalReceiptInfo> = emptyList(),
    verificationResults: List<VerificationResult> = emptyList(),
    deactivatedPromotions: Set<PromotionReference> = setOf()
) = Receipt(
    identifier,
    pos,
    organizationalUnit.toMaybe(),
    economicZone.toMaybe(),
    priceGroupSelection,
    currency.toMaybe(),
    customerGroup.toMaybe(),
    customer.toMaybe(),
    accountTransactions,
    saleBundles,
    voucherTransactions,
    payments,
    Discounting.Discountable(manualDiscounts),
    coupons,
    promotionCard.toMaybe(),
    infoTexts,
    additionalReceiptInfos,
    verificationResults,
    deactivatedPromotions
)


/**
 * The result depends on the time passed in. Localization defaults to NONE, and master data
 * defaults to a createMasterData() result that Kotlin evaluates anew on each call that omits it.
 */
fun Receipt.toResult(
    time: OffsetDateTime,
    localization: Localization = Localization.NONE,
    masterData: MasterData = createMasterData(),
): ReceiptResult = calculate(time, localization, masterData)
