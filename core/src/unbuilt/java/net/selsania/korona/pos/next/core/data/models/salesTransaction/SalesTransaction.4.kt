/*
 * Turns a finished or in-progress sales transaction into the printer's receipt model. The
 * serializable data class holds the transaction's sales, payments, fiscal records and references,
 * and `toPrintObject` reads them together with the POS profile, its receipt layout configuration
 * and stored images, all resolved through `PosNext`. Dates are formatted with the `PosNext`
 * locale. Totals, tax groups, discounts and the remaining amount after account transactions are
 * derived on the way, and every part is then passed into one `PrinterReceipt` constructor call.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.ReceiptLayoutConfiguration
import cloud.apiv3.store.dao.ImageDao
import cloud.apiv3.store.dao.PosProfileDao
import cloud.apiv3.store.dao.ReceiptLayoutConfigurationDao
import io.ktor.util.encodeBase64
import java.math.BigDecimal
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.sale.groupTaxPayments
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.utils.extensions.isZero
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.core.utils.extensions.posMultiply
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.print.next.models.general.Cashier
import net.selsania.korona.pos.next.print.next.models.general.OrganizationalUnit as PrinterOrganizationalUnit
import net.selsania.korona.pos.next.print.next.models.general.Pos as PrinterPos
import net.selsania.korona.pos.next.print.next.models.general.Receipt as PrinterReceipt
import net.selsania.korona.pos.next.print.next.models.receipt.Currency as PrinterCurrency
import net.selsania.korona.pos.next.print.next.models.receipt.CustomerSignature
import net.selsania.korona.pos.next.print.next.models.receipt.FiscalData
import net.selsania.korona.pos.next.print.next.models.receipt.FiscalDataFormat
import net.selsania.korona.pos.next.print.next.models.receipt.Image
import net.selsania.korona.pos.next.print.next.models.receipt.ImageType
import net.selsania.korona.pos.next.print.next.models.receipt.Payment as PrinterPayment
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptConfig
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType
import net.selsania.korona.pos.next.print.next.models.receipt.TaxData
import net.selsania.korona.pos.next.print.next.utils.format.formatDateForPrinter
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter

/**
 * Immutable snapshot of one receipt. It can be converted to the API model, to the calculations
 * model, and to a printable receipt; only the printer conversion is shown here.
 */
@Serializable
data class SalesTransaction(

    val accountTransactions: List<AccountTransaction>,

    val canceled: Boolean,

    val canceledSaleBundles: List<SaleBundle>,

    val cashier: ModelReference?,

    val couponItems: List<CouponPosition>,

    val generatedCouponItems: List<CouponPosition>,

    val creationTime: OffsetDateTime,

    val currency: Currency,

    val customer: Customer?,

    val endFiscalTransaction: FiscalTransaction?,

    val finishTime: OffsetDateTime?,

    val infoTexts: List<InfoText>,

    val isCopy: Boolean,

    val orderNumber: String?,

    val organizationalUnit: OrganizationalUnit,

    val payments: List<Payment>,

    val pos: Pos,

    val reversal: Boolean,

    val sales: List<SaleBundle>,

    val signature: Signature?,

    val startFiscalTransaction: FiscalTransaction?,

    val total: ReceiptTotal,

    val voided: Boolean,

    val voucherTransactions: List<VoucherTransaction>

) : IdNumberModel, ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>, PrinterDevice.Printable {

    /**
     * Builds the printable receipt. The order of steps matters because later locals such as `pos`,
     * `cashier`, `customer`, `payments` and `accountTransactions` shadow the properties of the
     * same name. Any line that needs the original property must stay above the matching local, or
     * it must use `this.`.
     */
    override fun toPrintObject(
        customProperties: Map<String, Any>,
        posNext: PosNext
    ): PrinterReceipt {
        // Needs the `pos` property before it is shadowed by the printer `pos` below. A missing
        // profile id or an unresolved profile gives null, and every layout-driven setting then
        // falls back to its default.
        val posProfile = posNext.resolveByIdOrNull(PosProfileDao, pos.posProfile?.id)

        // The layout configuration is reached only through the POS profile, so it is null whenever
        // the profile is null.
        val receiptLayoutConfiguration =
            posNext.resolveByIdOrNull(ReceiptLayoutConfigurationDao, posProfile?.receiptLayoutConfiguration?.id)
        // Taken from the `Pos` model's print line maps, not from the layout configuration. Only
        // the map values are kept, in the map's iteration order.
        val headerLogo = pos.printHeaderLines.values.toList()
        val footerLogo = pos.printFooterLines.values.toList()
        val isCopy = isCopy
        // The checks run in order, so a voided flag wins over reversal and reversal wins over
        // cancellation. For example, a transaction with `voided` and `canceled` both true prints
        // as VOIDED.
        val type = when {
            voided -> ReceiptType.VOIDED
            reversal -> ReceiptType.REVERSAL
            canceled -> ReceiptType.CANCELLATION
            else -> ReceiptType.RECEIPT
        }
        // Plain `let` rather than `?.let` is used, so null still reaches the `when`.
        val fiscalDataFormat = receiptLayoutConfiguration?.fiscalDataFormat?.knownValue.let { fdfe ->

            when (fdfe) {
                // A missing configuration or no known format value falls back to printing both
                // text and QR code.
                null,
                ReceiptLayoutConfiguration.FiscalDataFormatEnum.TEXT_AND_QR_CODE -> FiscalDataFormat.TEXT_AND_QR_CODE

                ReceiptLayoutConfiguration.FiscalDataFormatEnum.TEXT -> FiscalDataFormat.TEXT
                ReceiptLayoutConfiguration.FiscalDataFormatEnum.QR_CODE -> FiscalDataFormat.QR_CODE
            }
        }
        // With no end fiscal transaction, every field falls back to an empty string or 0. The
        // "different number and counter" flag is true only when `failed` is exactly true.
        val fiscalData = FiscalData(
            formatInfo = fiscalDataFormat,
            atcCode = endFiscalTransaction?.printQrCode.orEmpty(),
            isDifferentReceiptNumberAndAtcCounter = endFiscalTransaction?.failed == true,
            startTime = startFiscalTransaction?.startTime?.formatDateTimeForPrinter(posNext.locale).orEmpty(),
            finishTime = endFiscalTransaction?.finishTime?.formatDateTimeForPrinter(posNext.locale).orEmpty(),
            receiptNumber = endFiscalTransaction?.number ?: 0,
            atcCounter = endFiscalTransaction?.signatureCounter ?: 0,
            qrCode = endFiscalTransaction?.signature?.byteArray?.encodeBase64().orEmpty(),
            fiscalUnitSerial = endFiscalTransaction?.fiscalUnitData?.serialNumber.orEmpty(),
            clientId = endFiscalTransaction?.clientId.orEmpty()
        )
        // Each flag compares with `== true`, so a missing configuration or a null flag turns that
        // option off.
        val config = ReceiptConfig(
            showProductNumbers = receiptLayoutConfiguration?.showProductNumbers == true,
            showReceiptNumberBarcode = receiptLayoutConfiguration?.showReceiptNumberBarcode == true,
            showReducedCustomerInformation = receiptLayoutConfiguration?.showReducedCustomerInformation == true,
            showReducedReceiptInformation = receiptLayoutConfiguration?.showReducedReceiptInformation == true,
            showRemovedItems = receiptLayoutConfiguration?.showRemovedItems == true,
            showTotalDiscount = receiptLayoutConfiguration?.showTotalDiscount == true,
            showArticleCount = receiptLayoutConfiguration?.showArticleCount == true
        )
        // `return@let null` leaves the whole `let`, so an unresolvable image or one without data
        // yields no footer logo rather than an empty `Image`.
        val receiptFooterLogo = receiptLayoutConfiguration?.footerLogo?.let {
            Image(
                data = posNext.resolveByIdOrNull(ImageDao, it.id)
                    ?.data?.byteArray?.encodeBase64() ?: return@let null,
                type = ImageType.PNG
            )
        }
        // Same resolution as the footer logo, applied to the header logo reference.
        val receiptHeaderLogo = receiptLayoutConfiguration?.headerLogo?.let {
            Image(
                data = posNext.resolveByIdOrNull(ImageDao, it.id)
                    ?.data?.byteArray?.encodeBase64() ?: return@let null,
                type = ImageType.PNG
            )
        }
        val creationDate = creationTime.formatDateTimeForPrinter(posNext.locale)
        // An unfinished transaction has no finish time and prints an empty closing date.
        val closingDate = finishTime?.formatDateTimeForPrinter(posNext.locale).orEmpty()
        val net = total.net
        val gross = total.gross
        val totalDiscount = getTotalDiscount()
        // True as soon as any sale carries a return reason. The same condition filters
        // `returnReasons` further down.
        val containsReturns = sales.stream().anyMatch { it.sale.returnReason != null }
        // Tax groups come from `groupTaxPayments` and are sorted by rate. Each one becomes a
        // `TaxData` row whose value is the group's tax amount and whose base is rebuilt from that
        // amount and the rate.
        val taxes = sales.groupTaxPayments()
            .sortedBy { it.taxRate }
            .map { taxPayment ->
                val rate = taxPayment.taxRate ?: BigDecimal.ZERO
                // Included taxes are printed on the gross base, others on the net base
                val denominator = BigDecimal.valueOf(100).let {
                    // For an included 19 % rate the denominator is 119; for a non-included one it
                    // stays 100.
                    if (taxPayment.included == true) it.add(rate) else it
                }
                // This local holds the group's tax amount, which is the input for rebuilding the
                // base.
                val net = taxPayment.amount ?: BigDecimal.ZERO
                TaxData(
                    name = "${rate} %",
                    value = taxPayment.amount ?: BigDecimal.ZERO,
                    net = if (rate.isZero()) {
                        // A zero rate would divide by zero below, so its base is printed as 0.
                        BigDecimal.ZERO
                    } else if (net.isZero()) {
                        BigDecimal.ZERO
                    } else {
                        // Worked example: a tax amount of 19 at 19 % included gives 19 × 119 / 19
                        // = 119. Not included, it gives 19 × 100 / 19 = 100.
                        net.posMultiply(denominator).posDivide(rate)
                    }
                )
            }
        // Null order numbers print as an empty string.
        val orderNumber = orderNumber.orEmpty()
        val currency = PrinterCurrency(
            currency.symbol.orEmpty()
        )
        // `number` is not a constructor property of this class; it comes from a supertype.
        val receiptNumber = number
        val infoTexts = infoTexts.map { it.toPrinter(posNext) }
        // Inside the initializer, `pos` still refers to the property, because the local is not in
        // scope until its declaration ends.
        val pos = PrinterPos(
            name = pos.name,
            number = pos.number
        )
        val organizationalUnit = PrinterOrganizationalUnit(
            name = organizationalUnit.name,
            number = organizationalUnit.number
        )
        // Only the reference's name and number are copied; no cashier is printed when there is no
        // reference.
        val cashier = cashier?.let { Cashier(it.name, it.number) }
        val customer = customer?.toPrinter(posNext)
        // Passes the amount by name and the payment method's name positionally.
        val payments = payments.map { PrinterPayment(value = it.amount, it.paymentMethod.name) }
        val saleBundles = sales.map { it.toPrinter(posNext) }
        val cancelledSaleBundle = canceledSaleBundles.map { it.toPrinter(posNext) }
        val returnReasons = sales.mapNotNull { it.sale.returnReason }
        // A signature without an image still prints, using an empty `Image`.
        val customerSignature = signature?.let { signature ->
            CustomerSignature(
                image = signature.image?.toPrinter(posNext) ?: Image(),
                date = signature.date?.formatDateForPrinter(posNext.locale).orEmpty(),
                transcription = signature.transcription.orEmpty()
            )
        }
        val accountTransactions = accountTransactions.map { it.toPrinter(posNext) }
        // `this.` is required because the local `accountTransactions` now holds printer objects.
        // The result is gross minus all account transaction amounts, so a gross of 50 with
        // transactions of 20 gives 30, and it is passed as `returns`.
        val paymentData = total.gross.subtract(this.accountTransactions.sumOf { it.amount })
        val voucherTransactions = voucherTransactions.map { it.toPrinter(posNext) }
        val couponItems = couponItems.map { it.toPrinter(posNext) }
        // Sum of receipt-level discounts over all sales and their additional sales
        val receiptDiscount = sales.sumOf { saleBundle ->
            saleBundle.sale.discounts.sumOf { saleDiscount ->
                if (saleDiscount.receiptDiscount) saleDiscount.value else BigDecimal.ZERO
            } + saleBundle.additionalSales.sumOf { additionalSale ->
                additionalSale.discounts.sumOf { additionalSaleDiscount ->
                    if (additionalSaleDiscount.receiptDiscount) additionalSaleDiscount.value else BigDecimal.ZERO
                }
            }
        }
        // Generated coupons use their own converter, unlike `couponItems`, which use `toPrinter`.
        val generatedCouponItems = generatedCouponItems.map { it.toPrinterGeneratedCoupon(posNext) }

        // Every argument is named, so the order of the locals above does not affect the mapping.
        // Here `paymentData` feeds `returns`, and `containsReturns` feeds `containReturn`.
        return PrinterReceipt(
            headerLogo = headerLogo,
            footerLogo = footerLogo,
            isCopy = isCopy,
            type = type,
            closingDate = closingDate,
            creationDate = creationDate,
            signature = customerSignature,
            receiptHeaderLogo = receiptHeaderLogo,
            receiptFooterLogo = receiptFooterLogo,
            net = net,
            gross = gross,
            totalDiscount = totalDiscount,
            taxes = taxes,
            returns = paymentData,
            receiptDiscount = receiptDiscount,
            accountTransactions = accountTransactions,
            voucherTransactions = voucherTransactions,
            cancelledSaleBundle = cancelledSaleBundle,
            orderNumber = orderNumber,
            currency = currency,
            number = receiptNumber,
            infoTexts = infoTexts,
            pos = pos,
            fiscalData = fiscalData,
            organizationalUnit = organizationalUnit,
            cashier = cashier,
            customer = customer,
            sales = saleBundles,
            payments = payments,
            returnReasons = returnReasons,
            receiptConfig = config,
            containReturn = containsReturns,
            couponPositions = couponItems,
            generatedCoupons = generatedCouponItems
        )
    }
}
