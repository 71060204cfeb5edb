/*
 * Turns a sale held in the point-of-sale app into a receipt for the calculations library. Each
 * part of the transaction is converted on its own, and the results are handed together to
 * createReceipt. The class is serializable. It also declares itself an IdNumberModel, convertible
 * to the API receipt, and printable. Every part is held in a private constructor field that is
 * never reassigned.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.createReceipt
import net.selsania.korona.pos.calculations.core.receipt.Receipt as SdkReceipt
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * Only customer and economicZone may be null. Each list may be empty, and an empty list simply
 * yields an empty list in the receipt.
 */
@Serializable
class SalesTransaction(
    private val accountTransactions: List<AccountTransaction>,
    private val additionalInfos: List<AdditionalInfo>,
    private val couponItems: List<CouponPosition>,
    private val currency: Currency,
    private val customer: Customer?,
    private val customerGroup: CustomerGroup,
    private val economicZone: ModelReference?,
    private val excludedPromotions: List<ModelReference>,
    private val infoTexts: List<InfoText>,
    private val manualDiscounts: List<ManualDiscount>,
    private val organizationalUnit: OrganizationalUnit,
    private val payments: List<Payment>,
    private val pos: Pos,
    private val priceGroup: PriceGroup,
    private val sales: List<SaleBundle>,
    private val voucherTransactions: List<VoucherTransaction>
) : IdNumberModel,
    ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<SdkReceipt>,
    PrinterDevice.Printable {

    // Externally managed info texts and sales are left out of the calculations receipt;
    // without its own economic zone the one of the organizational unit is used.
    override suspend fun toCalculations(posNext: PosNext): SdkReceipt {
        // Each map calls a suspending conversion once per element, one element after another, and
        // keeps the list's order. If any conversion throws, the whole conversion fails and no
        // receipt is built.
        val receiptAccountTransactions = accountTransactions.map { it.toCalculations(posNext) }
        val receiptAdditionalInfos = additionalInfos.map { it.toCalculations(posNext) }
        // Only the coupon of each coupon position is converted; nothing else from the position
        // reaches the receipt.
        val receiptCoupons = couponItems.map { it.coupon.toCalculations(posNext) }
        val receiptCurrency = currency.toCalculations(posNext)
        // A missing customer stays null and is passed on as no customer, while customer group,
        // price group and currency are always required.
        val receiptCustomer = customer?.toCalculations(posNext)
        val receiptCustomerGroup = customerGroup.toCalculations(posNext)
        // Excluded promotions are passed as API references rather than being converted through
        // toCalculations.
        val receiptExcludedPromotions = excludedPromotions.map { it.toApiv3Reference() }
        // Example: a transaction with no economic zone of its own takes the reference from
        // organizationalUnit.economicZone. One that has its own zone ignores the unit's zone.
        val receiptEconomicZone = (economicZone ?: organizationalUnit.economicZone).toApiv3Reference()
        val receiptInfoTexts =
            infoTexts.filter { !it.externallyManaged }.map { it.toCalculations(posNext) }
        val receiptManualDiscounts = manualDiscounts.map { it.toCalculations(posNext) }
        val receiptOrganizationalUnit = organizationalUnit.toCalculations(posNext)
        val receiptPayments = payments.map { it.toCalculations(posNext) }
        val receiptPos = pos.toCalculations(posNext)
        val receiptPriceGroup = priceGroup.toCalculations(posNext)
        // The externally managed flag is read from each bundle's sale, not from the bundle.
        // Example: with three bundles where one sale is externally managed, two converted sales
        // are passed on.
        val receiptSales = sales.filter { !it.sale.externallyManaged }.map { it.toCalculations(posNext) }
        val receiptVoucherTransactions = voucherTransactions.map { it.toCalculations(posNext) }

        // Besides the converted parts, createReceipt also receives this transaction itself; named
        // arguments keep the many same-looking lists matched to the right parameters.
        return createReceipt(
            salesTransaction = this,
            pos = receiptPos,
            organizationalUnit = receiptOrganizationalUnit,
            economicZone = receiptEconomicZone,
            priceGroup = receiptPriceGroup,
            currency = receiptCurrency,
            customerGroup = receiptCustomerGroup,
            customer = receiptCustomer,
            accountTransactions = receiptAccountTransactions,
            sales = receiptSales,
            voucherTransactions = receiptVoucherTransactions,
            paymentTransactions = receiptPayments,
            infoTexts = receiptInfoTexts,
            excludedPromotions = receiptExcludedPromotions,
            coupons = receiptCoupons,
            manualDiscounts = receiptManualDiscounts,
            additionalInfos = receiptAdditionalInfos,
        )
    }
}
