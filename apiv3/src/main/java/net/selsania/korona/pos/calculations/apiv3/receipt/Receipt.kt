/*
 * Builds core receipts from API v3 input: `createReceipt` accepts `ModelReference` values where
 * the core factory expects typed core references, converts them, and hands every other argument
 * through unchanged. The economic zone and the deactivated promotions are the only converted
 * references, and the price group is wrapped into a selection first. The function holds no state
 * and does no checking of its own, so any validation or defaulting beyond the parameter defaults
 * happens in the core `createReceipt`.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.toEconomicZoneReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPromotionReference
import net.selsania.korona.pos.calculations.core.receipt.AccountTransaction
import net.selsania.korona.pos.calculations.core.receipt.Currency
import net.selsania.korona.pos.calculations.core.receipt.Customer
import net.selsania.korona.pos.calculations.core.receipt.CustomerGroup
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.OrganizationalUnit
import net.selsania.korona.pos.calculations.core.receipt.Payment
import net.selsania.korona.pos.calculations.core.receipt.Pos
import net.selsania.korona.pos.calculations.core.receipt.PriceGroup
import net.selsania.korona.pos.calculations.core.receipt.Receipt
import net.selsania.korona.pos.calculations.core.receipt.SaleBundle
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransaction
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo
import net.selsania.korona.pos.calculations.core.receipt.createPriceGroupSelection
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult

/**
 * The call uses the fully qualified name so that it reaches the core factory rather than this
 * same-named function. A null `economicZone` stays null through the safe call. Each deactivated
 * promotion is converted and then collected into a set, so references that compare equal collapse
 * to one entry. For example, a list of three references where two are equal yields a set of two.
 */
public fun createReceipt(
  identifier: Any,
  pos: Pos,
  organizationalUnit: OrganizationalUnit? = null,
  economicZone: ModelReference? = null,
  priceGroup: PriceGroup? = null,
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
  deactivatedPromotions: List<ModelReference> = emptyList(),
): Receipt = net.selsania.korona.pos.calculations.core.receipt.createReceipt(
  identifier,
  pos,
  organizationalUnit,
  economicZone?.toEconomicZoneReference(),
  createPriceGroupSelection(priceGroup),
  currency,
  customerGroup,
  customer,
  accountTransactions,
  saleBundles,
  voucherTransactions,
  payments,
  manualDiscounts,
  coupons,
  promotionCard,
  infoTexts,
  additionalReceiptInfos,
  verificationResults,
  deactivatedPromotions.map { it.toPromotionReference() }.toSet(),
)
