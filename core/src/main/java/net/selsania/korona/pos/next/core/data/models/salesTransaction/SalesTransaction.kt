/*
 * Models one point-of-sale receipt as an immutable, serializable data class and converts it to
 * three other shapes: the API v3 Receipt through the companion converter, the calculations receipt
 * used for pricing, and the printer receipt. Changes are made as copies, and several of the
 * copying methods also stamp a new booking time. recalculateTotals sends toCalculations through
 * the calculations engine and writes the result back into sales, vouchers, promotions, info texts,
 * coupons and total. reverse builds the negated counter-receipt after voiding vouchers and
 * reversing payments. The permission and verification helpers read master data through PosNext,
 * and the verification and reversal paths also use managers injected by Koin.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Cashier as ApiCashier
import cloud.apiv3.model.CashierVerificationRequirement as ApiCashierVerificationRequirement
import cloud.apiv3.model.Promotion
import cloud.apiv3.model.Receipt
import cloud.apiv3.model.ReceiptLayoutConfiguration
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.ImageDao
import cloud.apiv3.store.dao.PosProfileDao
import cloud.apiv3.store.dao.PromotionDao
import cloud.apiv3.store.dao.ReceiptLayoutConfigurationDao
import io.ktor.util.encodeBase64
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.Comparator
import java.util.TreeSet
import java.util.UUID
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.createReceipt
import net.selsania.korona.pos.calculations.core.receipt.AmountValidationFailure
import net.selsania.korona.pos.calculations.core.receipt.Receipt as CalculationReceipt
import net.selsania.korona.pos.calculations.core.receipt.Receipt as CalculationsReceipt
import net.selsania.korona.pos.calculations.core.receipt.Receipt as ReceiptCalculations
import net.selsania.korona.pos.calculations.core.receipt.Receipt as SdkReceipt
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusItemPromotion
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationResult
import net.selsania.korona.pos.next.core.data.models.cashier.VerificationAnswer
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptItem
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptRevenue
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.receipt.VoidedReceiptItem
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.sale.flattenToReceiptItems
import net.selsania.korona.pos.next.core.data.models.sale.flattenToVoidedItems
import net.selsania.korona.pos.next.core.data.models.sale.groupTaxPayments
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransactionOld
import net.selsania.korona.pos.next.core.data.store.dao.core.PosNumberBagDao
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.manager.VerificationManager
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.core.utils.encodeUUIDForDigitalReceipt
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.core.data.models.tax.SalesTax
import net.selsania.korona.pos.next.core.utils.groupItems
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceId
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceWithFallbackOrThrow
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toGeneratedCouponPosition
import net.selsania.korona.pos.next.core.utils.extensions.isZero
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.core.utils.extensions.posMultiply
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.Cashier as PrinterCashier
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
import org.koin.java.KoinJavaComponent

/**
 * openVerifications defaults to a TreeSet ordered by requirement id, so two requirements with the
 * same id count as one and iteration follows id order. A set passed in from elsewhere keeps its
 * own rules; the toSet() in validateVerifications, for example, gives an insertion-ordered set
 * that compares by equality. Time, decimal and UUID fields are written with the custom serializers
 * named on them, and id and number satisfy IdNumberModel.
 */
@Serializable
data class SalesTransaction(
    /**
     * Account transactions of this transaction.
     */
    val accountTransactions: List<AccountTransaction> = listOf(),

    /**
     * Additional infos attached to this transaction.
     */
    val additionalInfos: List<AdditionalInfo> = listOf(),

    /**
     * Time the client booked the receipt.
     */
    @Serializable(with = OffsetDateTimeSerializer::class)
    val bookingTime: OffsetDateTime? = null,

    /**
     * Whether this transaction was canceled.
     */
    val canceled: Boolean = false,

    /**
     * Account transactions that were canceled.
     */
    val canceledAccountTransactions: List<AccountTransaction> = listOf(),

    /**
     * Sale bundles that were canceled.
     */
    val canceledSaleBundles: List<SaleBundle> = listOf(),

    /**
     * Voucher transactions that were canceled.
     */
    val canceledVoucherTransactions: List<VoucherTransaction> = listOf(),

    /**
     * Reference to the cashier who booked this sale.
     */
    val cashier: ModelReference? = null,

    /**
     * Verifications the cashier completed for this transaction. See [CashierVerificationResult].
     */
    val cashierVerifications: List<CashierVerificationResult> = listOf(),

    /**
     * Coupon positions of this transaction.
     */
    val couponItems: List<CouponPosition> = listOf(),

    /**
     * Coupon positions generated by this transaction.
     */
    val generatedCouponItems: List<CouponPosition> = listOf(),

    /**
     * The time this transaction was created.
     */
    @Serializable(with = OffsetDateTimeSerializer::class)
    val creationTime: OffsetDateTime,

    /**
     * Currency of the receipt.
     */
    val currency: Currency,

    /**
     * The customer of this transaction, if any.
     */
    val customer: Customer? = null,

    /**
     * The customer group of this transaction.
     */
    val customerGroup: CustomerGroup,

    /**
     * Deposit amount of this receipt.
     */
    @Serializable(with = BigDecimalSerializer::class)
    val depositAmount: BigDecimal? = null,

    /**
     * Optional digital receipt informations.
     */
    val digitalReceiptInfo: DigitalReceiptInfo? = null,

    /**
     * The economic zone of this sale.
     */
    val economicZone: ModelReference? = null,

    /**
     * Last fiscal transaction of the transaction.
     */
    val endFiscalTransaction: FiscalTransaction? = null,

    /**
     * Promotions that should be excluded from applying to this receipt's sales.
     */
    val excludedPromotions: List<ModelReference> = listOf(),

    /**
     * External references of this transaction.
     */
    val externalReferences: Map<String, String> = mapOf(),

    /**
     * Producer finalization calls of this transaction.
     */
    val finalizationCalls: List<ExternalProducer.ProducerFinalizationCall> = listOf(),

    /**
     * The time this transaction was finished.
     */
    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime? = null,

    /**
     * Info texts of this transaction.
     */
    val infoTexts: List<InfoText> = listOf(),

    /**
     * Whether this transaction is a copy.
     */
    val isCopy: Boolean = false,

    /**
     * Discounts that have been recorded for this receipt.
     */
    val manualDiscounts: List<ManualDiscount> = listOf(),

    /**
     * Optional order number of this transaction.
     */
    val orderNumber: String? = null,

    /**
     * The organizational unit where this receipt was booked.
     */
    val organizationalUnit: OrganizationalUnit,

    /**
     * Payments of this transaction.
     */
    val payments: List<Payment> = listOf(),

    /**
     * The pos where this receipt is booked
     */
    val pos: Pos,

    /**
     * The price group which this sale uses
     */
    val priceGroup: PriceGroup,

    /**
     * Promotions applied to this transaction.
     */
    val promotionApplications: List<PromotionApplication> = listOf(),

    /**
     * The revenue of this receipt.
     */
    val revenue: ReceiptRevenue? = null,

    /**
     * Whether this receipt is a reversal.
     */
    val reversal: Boolean = false,

    /**
     * If this receipt is a reversal, reference to the reversed receipt.
     */
    val reversedReceiptReference: ModelReference? = null,

    /**
     * The entirety of sales of this transaction.
     */
    val sales: List<SaleBundle> = listOf(),

    /**
     * The signature for this transaction, may not be given.
     */
    val signature: Signature? = null,

    /**
     * First fiscal transaction of the transaction
     */
    val startFiscalTransaction: FiscalTransaction? = null,

    /**
     * The workflow state this transaction is in. Defaults to [TransactionState.BOOKING].
     */
    val state: TransactionState = TransactionState.BOOKING,

    /**
     * Temporary external references of this transaction.
     */
    val temporaryExternalReferences: Map<String, String> = mapOf(),

    /**
     * The totals of this receipt.
     */
    val total: ReceiptTotal = ReceiptTotal(),

    /**
     * The type of this transaction. See [SalesTransactionType] for details.
     */
    val transactionType: SalesTransactionType = SalesTransactionType.Receipt,

    /**
     * Verifications still open for this transaction. See [CashierVerificationRequirement].
     */
    val openVerifications: Set<CashierVerificationRequirement> =
        TreeSet(Comparator.comparing<CashierVerificationRequirement, UUID> { it.id }),

    /**
     * Additional infos that are still open.
     */
    val openAdditionalInfos: List<AdditionalInfo> = listOf(),

    /**
     * Whether this transaction was voided.
     */
    val voided: Boolean = false,

    /**
     * Voucher transactions of this transaction. Replaces [voucherTransactionsOld].
     */
    val voucherTransactions: List<VoucherTransaction> = listOf(),

    /**
     * Old voucher transactions, kept for reading older receipts.
     */
    @Deprecated("Replaced with voucherTransactions.")
    val voucherTransactionsOld: List<VoucherTransactionOld> = listOf(),

    /**
     * Warehouse the transaction should be booked on.
     */
    val warehouse: ModelReference? = null,

    /**
     * Internal lock of this transaction.
     */
    val salesTransactionLock: SalesTransactionLock? = null,

    /**
     * Z counter of this transaction, if any.
     */
    val zCounter: Long? = null,

    @Serializable(with = UUIDSerializer::class)

    override val id: UUID,
    override val number: String,
) : IdNumberModel, ToApiv3Convertable<Receipt>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Receipt>, PrinterDevice.Printable {
    // Delegates to the companion converter, so the instance method and Companion.toApiv3 always
    // give the same Receipt.
    override fun toApiv3(): Receipt = Companion.toApiv3(this)

    // The block runs with this transaction as its receiver and its result is returned as is.
    // Nothing is stored, so the caller must keep the returned copy. Because the function is
    // inline, the suspending block runs in the caller's coroutine.
    suspend inline fun update(block: suspend SalesTransaction.() -> SalesTransaction): SalesTransaction =
        block(this)

    // Externally managed info texts and sales are left out of the calculations receipt;
    // without its own economic zone the one of the organizational unit is used.
    override suspend fun toCalculations(posNext: PosNext): SdkReceipt {
        // Every part is converted one by one with the same PosNext before the receipt is built,
        // and these conversions suspend in list order.
        val receiptAccountTransactions = accountTransactions.map { it.toCalculations(posNext) }
        val receiptAdditionalInfos = additionalInfos.map { it.toCalculations(posNext) }
        // Only the coupon of each position is passed on; the rest of the position stays out of the
        // calculation input.
        val receiptCoupons = couponItems.map { it.coupon.toCalculations(posNext) }
        val receiptCurrency = currency.toCalculations(posNext)
        val receiptCustomer = customer?.toCalculations(posNext)
        val receiptCustomerGroup = customerGroup.toCalculations(posNext)
        // Excluded promotions become references and are passed as deactivatedPromotions, so the
        // engine skips them for this receipt.
        val receiptExcludedPromotions = excludedPromotions.map { it.toApiv3Reference() }
        // Example: with economicZone null and the organizational unit in zone Z, the calculations
        // receipt is built for Z.
        val receiptEconomicZone = (economicZone ?: organizationalUnit.economicZone).toApiv3Reference()
        val receiptInfoTexts =
            infoTexts.filter { !it.externallyManaged }.map { it.toCalculations(posNext) }
        val receiptManualDiscounts = manualDiscounts.map { it.toCalculations(posNext) }
        val receiptOrganizationalUnit = organizationalUnit.toCalculations(posNext)
        val receiptPayments = payments.map { it.toCalculations(posNext) }
        val receiptPos = pos.toCalculations(posNext)
        val receiptPriceGroup = priceGroup.toCalculations(posNext)
        // The filter reads the flag on the main sale of each bundle, so an externally managed main
        // sale drops the whole bundle together with its additional sales.
        val receiptSales = sales.filter { !it.sale.externallyManaged }.map { it.toCalculations(posNext) }
        val receiptVoucherTransactions = voucherTransactions.map { it.toCalculations(posNext) }

        // The transaction itself is passed as the identifier. recalculateTotals later matches
        // calculated parts back to their source objects by the identifier each part carries.
        return createReceipt(
            identifier = this,
            pos = receiptPos,
            organizationalUnit = receiptOrganizationalUnit,
            economicZone = receiptEconomicZone,
            priceGroup = receiptPriceGroup,
            currency = receiptCurrency,
            customerGroup = receiptCustomerGroup,
            customer = receiptCustomer,
            accountTransactions = receiptAccountTransactions,
            saleBundles = receiptSales,
            voucherTransactions = receiptVoucherTransactions,
            payments = receiptPayments,
            infoTexts = receiptInfoTexts,
            deactivatedPromotions = receiptExcludedPromotions,
            coupons = receiptCoupons,
            manualDiscounts = receiptManualDiscounts,
            additionalReceiptInfos = receiptAdditionalInfos,
        )
    }

    // Builds the printer receipt from the model together with the layout configuration of the POS
    // profile. Most of the locals below share a name with a property and shadow it, so later code
    // in this method that needs the model value writes this. explicitly.
    override fun toPrintObject(
        customProperties: Map<String, Any?>,
        posNext: PosNext
    ): PrinterReceipt {
        // When the pos has no profile, or the profile cannot be resolved, posProfile is null and
        // so is the layout configuration below.
        val posProfile = posNext.resolveByIdOrNull(pos.posProfile?.id, PosProfileDao)

        // Without a layout configuration, every ReceiptConfig flag below is false, no logos are
        // printed and the fiscal data format falls back to text plus QR code.
        val receiptLayoutConfiguration =
            posNext.resolveByIdOrNull(posProfile?.receiptLayoutConfiguration?.id, ReceiptLayoutConfigurationDao)
        // Header and footer lines are the values of the pos maps in the maps' own iteration order.
        // The keys are dropped.
        val headerLines = pos.printHeaderLines.values.toList()
        val footerLines = pos.printFooterLines.values.toList()
        val isCopy = isCopy
        // The first matching flag wins. A transaction that is both voided and canceled prints as
        // VOIDED, and a canceled reversal prints as REVERSAL.
        val type = when {
            voided -> ReceiptType.VOIDED
            reversal -> ReceiptType.REVERSAL
            canceled -> ReceiptType.CANCELLATION
            else -> ReceiptType.RECEIPT
        }
        // The let runs even when the value is null, so a missing configuration or a missing known
        // value is handled by the when below instead of by a safe call.
        val fiscalDataFormat = receiptLayoutConfiguration?.fiscalDataFormat?.knownValue.let { fdfe ->

            when (fdfe) {
                // Null shares the branch with TEXT_AND_QR_CODE, so that format is the default when
                // nothing is configured.
                null,
                ReceiptLayoutConfiguration.FiscalDataFormatEnum.TEXT_AND_QR_CODE -> FiscalDataFormat.TEXT_AND_QR_CODE

                // Each known enum value maps one to one onto the printer format of the same name.
                ReceiptLayoutConfiguration.FiscalDataFormatEnum.TEXT -> FiscalDataFormat.TEXT
                ReceiptLayoutConfiguration.FiscalDataFormatEnum.QR_CODE -> FiscalDataFormat.QR_CODE
            }
        }
        // Start time comes from the start fiscal transaction and everything else from the end one.
        // Without an end fiscal transaction the strings are empty, the number and counter are 0
        // and fiscalFailed is false.
        val fiscalData = FiscalData(
            fiscalDataFormat = fiscalDataFormat,
            fiscalQR = endFiscalTransaction?.printQrCode.orEmpty(),
            fiscalFailed = endFiscalTransaction?.failed == true,
            fiscalStartTime = startFiscalTransaction?.startTime?.formatDateTimeForPrinter(posNext.locale).orEmpty(),
            fiscalEndTime = endFiscalTransaction?.finishTime?.formatDateTimeForPrinter(posNext.locale).orEmpty(),
            fiscalTransactionNumber = endFiscalTransaction?.number ?: 0,
            fiscalSignatureCounter = endFiscalTransaction?.signatureCounter ?: 0,
            fiscalSignature = endFiscalTransaction?.signature?.byteArray?.encodeBase64().orEmpty(),
            fiscalSerialNumberTSE = endFiscalTransaction?.fiscalUnitData?.serialNumber.orEmpty(),
            fiscalClientId = endFiscalTransaction?.clientId.orEmpty()
        )
        // Each flag is compared with true, so both a null configuration and a null flag turn that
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
        // The logo is printed only when the image resolves and has data; otherwise return@let
        // yields null and no footer image is set, rather than an empty Image.
        val receiptFooterLogo = receiptLayoutConfiguration?.footerLogo?.let {
            Image(
                base64 = posNext.resolveByIdOrNull(it.id, ImageDao)
                    ?.data?.byteArray?.encodeBase64() ?: return@let null,
                type = ImageType.PNG
            )
        }
        // Resolved the same way as the footer logo, so a missing header image leaves headerImage
        // null.
        val receiptHeaderLogo = receiptLayoutConfiguration?.headerLogo?.let {
            Image(
                base64 = posNext.resolveByIdOrNull(it.id, ImageDao)
                    ?.data?.byteArray?.encodeBase64() ?: return@let null,
                type = ImageType.PNG
            )
        }
        // Both dates are formatted for the PosNext locale. closingDate is empty while the
        // transaction is unfinished, meaning finishTime is null.
        val creationDate = creationTime.formatDateTimeForPrinter(posNext.locale)
        val closingDate = finishTime?.formatDateTimeForPrinter(posNext.locale).orEmpty()
        // Net and gross are taken from the stored total, so they match the figures of the last
        // recalculation and not a fresh sum of the sales.
        val net = total.net
        val gross = total.gross
        // This is the private sum of every sale bundle's discount. receiptDiscount further down
        // counts only discounts flagged as receipt discounts.
        val totalDiscount = this.totalDiscount
        // True as soon as any main sale carries a return reason. Additional sales are not looked
        // at.
        val containsReturns = sales.stream().anyMatch { it.sale.returnReason != null }
        // Tax payments are grouped over all sales by groupTaxPayments and printed in ascending
        // rate order.
        val taxes = sales.groupTaxPayments()
            .sortedBy { it.taxRate }
            .map { taxPayment ->
                val rate = taxPayment.taxRate ?: BigDecimal.ZERO
                // Included taxes are printed on the gross base, others on the net base
                val denominator = BigDecimal.valueOf(100).let {
                    // Example: with a rate of 19 the denominator is 119 for an included tax and
                    // 100 otherwise.
                    if (taxPayment.included == true) it.add(rate) else it
                }
                // Despite its name this local holds the tax amount of the group, and the base is
                // derived from it below.
                val net = taxPayment.amount ?: BigDecimal.ZERO
                TaxData(
                    name = "${rate} %",
                    cumulativeTaxAmount = taxPayment.amount ?: BigDecimal.ZERO,
                    netOfTax = if (rate.isZero()) {
                        // A zero-rate group prints a base of zero even when goods were sold at
                        // that rate.
                        BigDecimal.ZERO
                    } else if (net.isZero()) {
                        // A zero tax amount gives a zero base directly, without going through the
                        // multiply and divide helpers.
                        BigDecimal.ZERO
                    } else {
                        // The base is the tax amount times the denominator divided by the rate,
                        // using the rounding of posMultiply and posDivide. Example: an included 19
                        // % tax of 19.00 gives 19.00 × 119 / 19 = 119.00 gross, and an excluded
                        // one gives 19.00 × 100 / 19 = 100.00 net.
                        net.posMultiply(denominator).posDivide(rate)
                    }
                )
            }
        // A missing order number prints as an empty string.
        val orderNumber = orderNumber.orEmpty()
        // Only the currency symbol reaches the printer, and it becomes an empty string when
        // absent.
        val currency = PrinterCurrency(
            currency.symbol.orEmpty()
        )
        val receiptNumber = number
        val infoTexts = infoTexts.map { it.toPrinter(posNext) }
        val pos = PrinterPos(
            name = pos.name,
            number = pos.number
        )
        val organizationalUnit = PrinterOrganizationalUnit(
            name = organizationalUnit.name,
            number = organizationalUnit.number
        )
        // The cashier is printed from the name and number stored on its model reference, with no
        // master data lookup. Without a cashier this is null.
        val cashier = cashier?.let { PrinterCashier(it.name, it.number) }
        val customer = customer?.toPrinter(posNext)
        // Each payment prints its amount together with the name of its payment method.
        val payments = payments.map { PrinterPayment(amount = it.amount, name = it.paymentMethod.name) }
        val saleBundles = sales.map { it.toPrinter(posNext) }
        // Canceled bundles are converted the same way as live ones and passed as canceledSales,
        // and they are not counted in any of the sums here.
        val cancelledSaleBundle = canceledSaleBundles.map { it.toPrinter(posNext) }
        // The list has one text for each main sale with a return reason, in sale order. Duplicates
        // are kept.
        val returnReasons = sales.mapNotNull { it.sale.returnReason }
        // A signature without an image prints with a default Image, and missing date or
        // transcription fields print as empty strings.
        val customerSignature = signature?.let { signature ->
            CustomerSignature(
                image = signature.image?.toPrinter(posNext) ?: Image(),
                date = signature.date?.formatDateForPrinter(posNext.locale).orEmpty(),
                transcription = signature.transcription.orEmpty()
            )
        }
        val accountTransactions = accountTransactions.map { it.toPrinter(posNext) }
        // The local accountTransactions holds printer objects and shadows the property, so this.
        // is needed to sum the model amounts. For gross 50 and account amounts of 20, the value
        // passed as sub total is 30.
        val paymentData = total.gross.subtract(this.accountTransactions.sumOf { it.amount })
        // Voucher transactions and coupon items are converted as they are; canceled voucher
        // transactions are not printed.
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
        // Generated coupons have a converter of their own, so they print separately from the
        // redeemed couponItems.
        val generatedCouponItems = generatedCouponItems.map { it.toPrinterGeneratedCoupon(posNext) }

        return PrinterReceipt(
            headerLines = headerLines,
            footerLines = footerLines,
            printCopy = isCopy,
            type = type,
            finishTime = closingDate,
            creationTime = creationDate,
            customerSignature = customerSignature,
            headerImage = receiptHeaderLogo,
            footerImage = receiptFooterLogo,
            netSum = net,
            grossSum = gross,
            cumulativeDiscount = totalDiscount,
            cumulativeTaxData = taxes,
            subTotal = paymentData,
            discount = receiptDiscount,
            accountTransactions = accountTransactions,
            voucherTransactions = voucherTransactions,
            canceledSales = cancelledSaleBundle,
            orderNumber = orderNumber,
            currency = currency,
            number = receiptNumber,
            infoTexts = infoTexts,
            pos = pos,
            fiscalData = fiscalData,
            organisationalUnit = organizationalUnit,
            cashier = cashier,
            customer = customer,
            positions = saleBundles,
            payments = payments,
            returnReasonTexts = returnReasons,
            receiptConfig = config,
            returnPresent = containsReturns,
            coupons = couponItems,
            generatedCoupons = generatedCouponItems
        )
    }

    // Only the listed collections and fields are checked. A transaction holding nothing but
    // voucher transactions, manual discounts, additional infos or promotion applications still
    // counts as empty.
    val isEmpty: Boolean
        get() = sales.isEmpty() && couponItems.isEmpty() && accountTransactions.isEmpty() && payments.isEmpty() &&
            infoTexts.isEmpty() && canceledVoucherTransactions.isEmpty() && canceledSaleBundles.isEmpty() &&
            canceledAccountTransactions.isEmpty() && externalReferences.isEmpty() && customer == null &&
            orderNumber == null

    // A transaction counts as finished only through finishTime. The state field plays no part
    // here.
    val isFinished: Boolean
        get() = finishTime != null

    /**
     * Assigns the given [toRemove] ids of [SaleBundle]s as cancelled sales. The returned [SalesTransaction] is separate from the current transaction as the cancellations will happen automatically.
     *
     * @param toRemove the [List] of [UUID]s of [SaleBundle]s
     * @return a copy of this [SalesTransaction]
     */
    fun removeSaleBundles(toRemove: List<UUID>): SalesTransaction {
        // Removed bundles are added after the bundles already canceled, and the remaining sales
        // keep their order. Ids that match no sale are ignored. Totals are not recalculated here,
        // so callers must run recalculateTotals afterwards for the totals to match.
        val time = OffsetDateTime.now()
        val tempCanceledSales = canceledSaleBundles.toMutableList()
        tempCanceledSales.addAll(sales.filter { saleBundle -> toRemove.contains(saleBundle.id) })
        val remainingSales = sales.filterNot { saleBundle -> toRemove.contains(saleBundle.id) }
        return copy(
            bookingTime = time,
            canceledSaleBundles = tempCanceledSales,
            sales = remainingSales
        )
    }

    /**
     * Calculates an amount of money which has not be paid to close this [SalesTransaction]. If the answer is a negative number then to much money has been paid.
     *
     * @return a [BigDecimal] of the remaining amount to fully pay for this [SalesTransaction]
     */
    fun calculateRemainingPayment(): BigDecimal {
        // Example: a gross total of 50.00 with payments of 20.00 and 40.00 gives -10.00, which
        // means 10.00 was overpaid. With no payments the result is the whole gross total.
        val totalSum = total.gross
        val paymentSum = payments.fold(BigDecimal.valueOf(0L)) { t, payment -> t.add(payment.amount) }
        return totalSum.subtract(paymentSum)
    }

    /**
     * Checks whether the [Cashier] participating in this [SalesTransaction] has certain [Cashier.Permissions]
     *
     * @param posNext the [PosNext] object for database and cache access
     * @param permissions a list of [Cashier.Permissions] which should be checked
     * @return true if there is no [Cashier] or the [Cashier] has all [permissions]
     */
    fun checkCashierPermission(posNext: PosNext, vararg permissions: Cashier.Permissions): Boolean {
        // The cashier is first looked up in the PosNext object cache and then in the master data
        // database. A row loaded from the database is written back into the cache when that type
        // is cached.
        val cashierId = cashier?.id ?: return true
        val referenceConverter = Cashier
        val dao = referenceConverter.dao
        // cached entries only exist for types registered in objectsToCache
        val cachedRevision = if (posNext.objectsToCache.containsKey(ApiCashier::class)) {
            posNext.objectsToCache[ApiCashier::class]
                ?.getOrNull(cashierId) as? ApiCashier
        } else {
            null
        }
        // A cashier reference that is set but matches no database row throws, instead of returning
        // false.
        val revision: ApiCashier = cachedRevision
            ?: dao.getById(cashierId, posNext.masterDataDatabase)?.also { computed ->
                if (posNext.objectsToCache.containsKey(ApiCashier::class)) {
                    posNext.objectsToCache[ApiCashier::class]
                        ?.put(cashierId, computed)
                }
            }
            ?: throw NextException(
                "Entry with $cashierId not found in table ${dao.tableName}",
                MessageKey.GENERAL_ERROR
            )
        // The record is turned into the core Cashier without fallback, and all requested
        // permissions must hold. With no permissions passed, the result comes from hasPermission
        // called with an empty list.
        val loadedCashier = referenceConverter.apiConverter(revision, posNext, false)
        return loadedCashier.hasPermission(*permissions)
    }

    /**
     * Checks the given [answers] against their [CashierVerificationRequirement]s and adds the results
     * to the verifications of this [SalesTransaction]. The open verifications are sanitized afterwards.
     */
    fun validateVerifications(
        posNext: PosNext,
        answers: List<VerificationAnswer>
    ): SalesTransaction {
        // Answers whose requirement cannot be resolved, or whose check gives null, are dropped by
        // mapNotNull. New results are added after the existing ones, and nothing is removed, so
        // answering the same requirement twice keeps both results.
        val newVerifications: List<CashierVerificationResult> = cashierVerifications + answers.mapNotNull { answer ->
            val reference = answer.id
            val referenceConverter = CashierVerificationRequirement
            val dao = referenceConverter.dao
            val revision = posNext.resolveByCoreReferenceOrNull(reference, dao)
            val requirement = revision?.let {
                referenceConverter.apiConverter(it, posNext, false)
            }
            requirement?.check(answer)
        }
        // The manager is taken from Koin with the PosNext qualifier, so the qualifier must match a
        // registered VerificationManager.
        val verificationManager = KoinJavaComponent.inject<VerificationManager>(
            VerificationManager::class.java,
            posNext.qualifier
        ).value
        // sanitizeVerifications receives this instance, so it sees cashierVerifications as they
        // were before this call. The answers above are only part of the returned copy.
        val sanitizedVerifications = verificationManager.sanitizeVerifications(this, openVerifications.toList())
        return copy(
            cashierVerifications = newVerifications,
            openVerifications = sanitizedVerifications.toSet()
        )
    }

    // Builds the counter-receipt of this transaction. Vouchers are voided and payments reversed
    // through their services before the new receipt exists, and only the returned copy carries the
    // reversal. The pos argument supplies the id and prefix for the new receipt number, while the
    // copy keeps this transaction's pos field.
    suspend fun reverse(posNext: PosNext, pos: Pos): SalesTransaction {
        // reverse vouchers
        voucherTransactions.forEach {
            // The manager is looked up again for every voucher transaction, and the voids run one
            // after another in list order.
            val voucherManager =
                KoinJavaComponent.inject<VoucherManager>(VoucherManager::class.java, posNext.qualifier).value
            voucherManager.voidVoucherTransaction(it)
        }

        // reverse payments
        val reversedPayments =
            payments.map {
                // Every payment is attempted even after an earlier one has failed, and each
                // failure is logged with its exception before the check below.
                it.reverseWithService(posNext, this).apply {
                    exceptionOrNull()?.let {
                        LOG.warn("Payment reversal failed", it)
                    }
                }
            }
        // A single failed reversal aborts the whole method, so no reversal receipt is returned in
        // that case.
        if (reversedPayments.any { it.isFailure }) {
            throw NextException("Failed to reverse payments", MessageKey.PAYMENT_REVERSAL_FAILED)
        }

        // The reversal gets a fresh random id, so it never shares an id with the receipt it
        // reverses.
        val id = UUID.randomUUID()

        // The number is drawn from the number bag of the given pos with its receipt number prefix.
        // A pos without a prefix throws before any number is taken.
        val receiptNumber =
            PosNumberBagDao.findNextReceiptNumber(
                pos.id,
                pos.receiptNumberPrefix
                    ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR,
                    ),
                posNext.coreDatabase,
            )

        // By now every payment result succeeded, so `mapNotNull` drops nothing.
        // `reversedReceiptReference` links back to this transaction.
        return copy(
            id = id,
            number = receiptNumber,
            sales = sales.map { -it },
            total = -total,
            creationTime = OffsetDateTime.now(),
            bookingTime = OffsetDateTime.now(),
            finishTime = OffsetDateTime.now(),
            reversal = true,
            reversedReceiptReference = toModelReference(),
            payments = reversedPayments.mapNotNull { it.getOrNull() }.toMutableList(),
            zCounter = null,
            startFiscalTransaction = null,
            endFiscalTransaction = null,
        )
    }

    // Only a reference to the cashier is kept, and passing null removes the cashier from the
    // transaction.
    fun setCashier(cashier: Cashier?): SalesTransaction = copy(cashier = cashier?.toModelReference())

    /**
     * Runs the calculation for this sale and returns a copy with the recalculated
     * sale bundles, voucher transactions, promotions, info texts, coupons and total.
     */
    suspend fun recalculateTotals(
        posNext: PosNext
    ): SalesTransaction {

        // Any failure during conversion is thrown from here before the engine runs. The
        // calculation is timed with the current clock and uses the master data held by the
        // CalculationsManager.
        val receipt = toCalculations(posNext = posNext)

        val calculationResult = receipt.toResult(
            time = OffsetDateTime.now(),
            masterData = posNext.get<CalculationsManager>().getCalculationsMasterData(),
        )
        if (!calculationResult.isValid) {
            // Only the first validation failure decides the error. A payment method sum limit or
            // payment amount failure becomes a PaymentFailedException, and every other failure
            // becomes a general NextException that includes the failure.
            when (calculationResult.validationFailures().first()) {
                is AmountValidationFailure.OfPaymentMethodSumLimit, is AmountValidationFailure.OfPaymentAmount -> {
                    throw PaymentFailedException(
                        messageKey = MessageKey.PAYMENT_AMOUNT_EXCEEDS_LIMIT
                    )
                }

                else -> {
                    throw NextException(
                        message = "Failed to recalculate totals: ${calculationResult.validationFailures().first()}",
                        messageKey = MessageKey.GENERAL_ERROR,
                    )
                }
            }
        }

        // The returned copy takes everything it carries from the calculation result, so items the
        // engine does not return are dropped from those fields.
        return copy(
            sales = calculationResult.saleBundles().mapNotNull { calculatedSaleBundle ->
                when (val initialSaleBundle = calculatedSaleBundle.identifier()) {
                    is SaleBundle -> initialSaleBundle.updateFromCalculationsResult(calculatedSaleBundle, posNext)
                    is BonusItemPromotion -> SaleBundle.fromCalculations(
                        input = calculatedSaleBundle,
                        posNext = posNext,
                    )

                    else -> {
                        // A bundle whose identifier is neither a SaleBundle nor a
                        // BonusItemPromotion is logged and left out instead of failing the
                        // recalculation. BonusItemPromotion identifiers have no earlier bundle, so
                        // they get a new one.
                        LOG.error("Unexpected identifier for calculated sale bundle: $initialSaleBundle")
                        null
                    }
                }
            },
            voucherTransactions = calculationResult.voucherTransactions().mapNotNull { calculatedVoucherTransaction ->
                when (val initialVoucherTransaction = calculatedVoucherTransaction.identifier()) {
                    is VoucherTransaction -> initialVoucherTransaction.updateFromCalculationsResult(
                        posNext,
                        calculatedVoucherTransaction
                    )

                    else -> {
                        // Voucher transactions are updated only when they carry their original
                        // model, and any other identifier is logged and dropped.
                        LOG.error("Unexpected identifier for calculated voucher transaction: $initialVoucherTransaction")
                        null
                    }
                }
            },
            promotionApplications = calculationResult.promotionsResult().appliedPromotions().map { calculatedPromotion ->
                PromotionApplication.fromCalculations(calculatedPromotion, posNext)
            },
            infoTexts = calculationResult.infoTexts().map {
                InfoText.fromCalculations(it, posNext)
            },
            couponItems = calculationResult.promotionsResult().couponPositions().map { calculatedCoupon ->
                CouponPosition.fromCalculations(input = calculatedCoupon, posNext = posNext)
            },
            generatedCouponItems = calculationResult.promotionsResult().pendingKoronaCoupons().mapNotNull {
                // A pending coupon whose promotion cannot be resolved is skipped without a log
                // entry.
                val promotion = posNext.resolveByIdOrNull<Promotion>(it.promotion().id(), PromotionDao)
                // Each coupon reads the clock separately for its serial number, so coupons from one
                // run may differ by a few milliseconds.
                promotion?.toGeneratedCouponPosition(couponSerialNumber = System.currentTimeMillis())
            },
            total = total.updateFromCalculationsResult(
                calculationsResult = calculationResult.total().items().price(),
                posNext = posNext,
            ),
        )
    }

    // Sum of the discounts of all sale bundles
    private val totalDiscount: BigDecimal
        get() = sales.fold(BigDecimal.valueOf(0L)) { acc, it -> acc + (it.total.discount) }

    // The new bundles are added after the existing ones unchanged. Totals are not recalculated
    // here.
    fun addSales(sales: List<SaleBundle>

    ): SalesTransaction = copy(
        bookingTime = OffsetDateTime.now(),
        sales = this.sales + sales
    )

    // Payments are added after the existing ones, and duplicates are kept.
    fun addPayments(payments: List<Payment>): SalesTransaction =
        copy(
            bookingTime = OffsetDateTime.now(),
            payments = this.payments + payments
        )

    // List minus Set removes every element equal to one in the argument, so duplicate equal
    // payments all go together, and payments that are not present are ignored.
    fun removePayments(payments: List<Payment>): SalesTransaction =
        copy(
            bookingTime = OffsetDateTime.now(),
            payments = this.payments - payments.toSet()
        )

    // The positions are added after the existing coupon items. Recalculation later replaces
    // couponItems with the engine's coupon positions.
    fun addCouponPositions(couponItems: List<CouponPosition>): SalesTransaction =
        copy(
            bookingTime = OffsetDateTime.now(),
            couponItems = this.couponItems + couponItems
        )

    // This copy changes only bookingTime, which is set to the current time.
    fun updateBookingTime(): SalesTransaction = copy(
        bookingTime = OffsetDateTime.now()
    )

    // Takes over the customer's group, keeping the current one if the customer has none
    fun setCustomer(customer: Customer): SalesTransaction {
        // Example: a customer without a group leaves the current customer group in place, while
        // one with a group replaces it. bookingTime is not touched.
        return copy(
            customer = customer,
            customerGroup = customer.customerGroup ?: customerGroup,
        )
    }

    // Only the state field changes; no other field is checked or adjusted for the new state.
    fun setTransactionState(state: TransactionState): SalesTransaction {
        return copy(
            state = state
        )
    }

    // Returns null when there is no digital receipt info. Otherwise the client id and the digital
    // receipt id are each encoded and added as path segments after baseUrl, which is used exactly
    // as given.
    fun getDigitalReceiptUrl(baseUrl: String, clientId: UUID): String? {
        return digitalReceiptInfo?.let { digitalReceiptInfo ->
            "$baseUrl/posplugins/digital-receipts/${encodeUUIDForDigitalReceipt(clientId)}/${
                encodeUUIDForDigitalReceipt(digitalReceiptInfo.id)
            }"
        }
    }

    // Converts a sales transaction into its API v3 receipt form.
    companion object: Apiv3Converter<SalesTransaction, Receipt> {
        /**
         * Builds a transaction from an imported receipt. State and type are fixed to BOOKING and
         * Receipt whatever the input says. The creation time defaults to now when absent, and the
         * finish time is the booking time. It throws NextException when the receipt id is missing
         * or a required reference cannot be resolved without fallback.
         */
        override fun fromApiv3(input: Receipt, posNext: PosNext, useFallback: Boolean): SalesTransaction {
            // Every nested conversion receives the same useFallback flag. Optional lists map to
            // empty lists and optional flags that are absent read as false.
            return SalesTransaction(
                accountTransactions = input.fiscalEntries?.map { AccountTransaction.fromApiv3(it, posNext, useFallback) }.orEmpty(),
                additionalInfos = input.additionalInfos?.map { AdditionalInfo.fromApiv3(it, posNext, useFallback) }.orEmpty(),
                bookingTime = input.bookingTime,
                canceled = input.isCanceled == true,
                cashier = ModelReference.fromApiv3OrNull(input.cashier, posNext),
                cashierVerifications = input.cashierVerifications?.map { CashierVerificationResult.fromApiv3(it, posNext, useFallback) }.orEmpty(),
                couponItems = input.couponItems?.map { CouponPosition.fromApiv3(it, posNext, useFallback) }.orEmpty(),
                creationTime = input.creationTime ?: OffsetDateTime.now(),
                currency = posNext.fromReferenceWithFallbackOrThrow(
                    Currency, input.currency, useFallback,
                    "Currency needs to be present on a transaction. Please update master data or contact support.",
                ),
                customer = posNext.fromReferenceIdOrNull(input.customer?.id, Customer, useFallback),
                customerGroup = posNext.fromReferenceWithFallbackOrThrow(
                    CustomerGroup, input.customerGroup, useFallback,
                    "Customer group is required for a transaction. Please update master data or contact support.",
                ),
                depositAmount = input.depositAmount,
                digitalReceiptInfo = input.digitalReceiptInfo?.let { DigitalReceiptInfo.fromApiv3(it, posNext, useFallback) },
                externalReferences = input.externalReferences.orEmpty(),
                infoTexts = input.infoTexts?.map { InfoText(text = it) }.orEmpty(),
                orderNumber = input.orderNumber,
                organizationalUnit = posNext.fromReferenceWithFallbackOrThrow(
                    OrganizationalUnit, input.organizationalUnit, useFallback,
                    "Organizational Unit is required for a transaction. Please update master data or contact support.",
                ),
                payments = input.payments?.map { Payment.fromApiv3(it, posNext, useFallback) }.orEmpty(),
                pos = posNext.fromReferenceWithFallbackOrThrow(
                    Pos, input.pos, useFallback,
                    "POS is required for a transaction. Please update master data or contact support.",
                ),
                priceGroup = posNext.fromReferenceWithFallbackOrThrow(
                    PriceGroup, input.priceGroup, useFallback,
                    "Price Group is required for a transaction. Please update master data or contact support.",
                ),
                promotionApplications = input.promotionTransactions?.map { PromotionApplication.fromApiv3(it, posNext, useFallback) }.orEmpty(),
                reversal = input.reversal == true,
                reversedReceiptReference = (input.reversedReceiptReference ?: input.reversedReceipt)?.let {
                    // The newer reversedReceiptReference field wins, and reversedReceipt is read
                    // only when it is null.
                    ModelReference.fromApiv3(it, posNext, useFallback)
                },
                sales = input.items
                    .orEmpty()
                    .filter { item ->
                        item.product != null && item.voucherTransaction == null && item.attendance == null && item.voucherTransactionReference == null
                    }
                    .groupItems()
                    .mapIndexed { index, items ->
                        // Only items that passed the filter above become sales. The first item of
                        // each group becomes the main sale and the rest become additional sales,
                        // in group order.
                        val firstItem = items.first()
                        // The bundle takes the id of its first item. Position is the group index
                        // and quantity is always one. The totals sum over all items of the group,
                        // so the main sale is counted: 2.00 and 0.50 gross give 2.50. Missing
                        // totals count as zero.
                        SaleBundle(
                            id = firstItem.id ?: throw NextException(
                                "No value was present for type ${UUID::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            ),
                            position = index,
                            quantity = BigDecimal.ONE,
                            sale = Sale.fromApiv3(firstItem, posNext, useFallback),
                            additionalSales = items.drop(1).map { Sale.fromApiv3(it, posNext, useFallback) },
                            additionalSalesVisibility = SaleBundle.AdditionalSalesVisibility.VISIBLE,
                            total = TotalPrice(
                                base = items.sumOf { it.total?.base ?: BigDecimal.ZERO },
                                discount = items.sumOf { it.total?.discount ?: BigDecimal.ZERO },
                                gross = items.sumOf { it.total?.gross ?: BigDecimal.ZERO },
                                net = items.sumOf { it.total?.net ?: BigDecimal.ZERO },
                                // Tax payments are grouped by their sales tax: amounts of 1.90
                                // and 0.95 under the same tax give one payment of 2.85. The
                                // included flag and rate come from the first payment in each
                                // group, and a null amount adds zero.
                                taxPayments = items
                                    .mapNotNull { it.total?.taxPayments }
                                    .flatten()
                                    .groupBy { it.salesTax }
                                    .map { taxPayment ->
                                        TaxPayment(
                                            amount = taxPayment.value.sumOf { it.amount ?: BigDecimal.ZERO },
                                            included = taxPayment.value.first().included == true,
                                            taxRate = taxPayment.value.first().taxRate ?: BigDecimal.ZERO,
                                            // Sales taxes are always converted without fallback.
                                            salesTax = posNext.fromReferenceId(
                                                taxPayment.value.first().salesTax?.id ?: throw NextException(
                                                    "No value was present for type ${UUID::class.simpleName}.",
                                                    MessageKey.GENERAL_ERROR
                                                ),
                                                SalesTax,
                                            ),
                                        )
                                    },
                            ),
                        )
                    },
                signature = input.signature?.let { Signature.fromApiv3(it, posNext, useFallback) },
                state = TransactionState.BOOKING,
                total = input.total?.let { ReceiptTotal.fromApiv3(it, posNext, useFallback) } ?: ReceiptTotal(),
                transactionType = SalesTransactionType.Receipt,
                voided = input.voided == true,
                voucherTransactions = input.voucherTransactions?.map {
                    // Each voucher transaction must resolve, so one missing voucher fails the
                    // whole import unless the fallback provides it.
                    posNext.fromReferenceWithFallbackOrThrow(
                        VoucherTransaction, it, useFallback,
                        "Voucher transaction is required for a transaction. Please update master data or contact support.",
                    )
                }.orEmpty(),
                warehouse = ModelReference.fromApiv3OrNull(input.warehouse, posNext),
                zCounter = input.zCounter,
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                number = input.number.orEmpty(),
                finishTime = input.bookingTime,
                // The start time is cleared here so that it lives only in startFiscalTransaction.
                // Only the first finished fiscal transaction is used, and any later ones are
                // dropped.
                endFiscalTransaction = input.finishedFiscalTransactions
                    ?.firstOrNull()
                    ?.let { FiscalTransaction.fromApiv3(it, posNext, useFallback).copy(startTime = null) },
                // A random id is drawn on every call, so converting the same receipt twice gives
                // start fiscal transactions with different ids.
                startFiscalTransaction = input.finishedFiscalTransactions
                    ?.firstOrNull()
                    ?.let { FiscalTransaction(startTime = it.startTime, id = UUID.randomUUID()) },
            )
        }

        /**
         * The conversion also writes fixed values: isFiscal is the inverse of canceled, and logo,
         * goods receipt lists, receipt state and the z transaction reference are null, with empty
         * uncanceled items and z. This gives the inverse of fromApiv3.
         */
        override fun toApiv3(input: SalesTransaction): Receipt = input.run {
            // The fiscal start time is folded back into the single finished fiscal transaction,
            // which undoes the split made in fromApiv3. Without an end fiscal transaction the set
            // is empty even when a start one exists.
            Receipt(
                id = id,
                fiscalEntries = accountTransactions.map(AccountTransaction::toApiv3),
                isFiscal = !canceled,
                additionalInfos = additionalInfos.map(AdditionalInfo::toApiv3).toSet(),
                bookingTime = bookingTime?.truncateForStudio(),
                isCanceled = canceled,
                cashier = cashier?.toApiv3(),
                cashierVerifications = cashierVerifications.map(CashierVerificationResult::toApiv3),
                couponItems = couponItems.map(CouponPosition::toApiv3),
                creationTime = creationTime.truncateForStudio(),
                currency = currency.toApiv3Reference(),
                customer = customer?.toApiv3Reference(),
                customerGroup = customerGroup.toApiv3Reference(),
                depositAmount = depositAmount,
                digitalReceiptInfo = digitalReceiptInfo?.toApiv3(),
                externalReferences = externalReferences,
                finishedFiscalTransactions = endFiscalTransaction?.copy(startTime = startFiscalTransaction?.startTime)?.let { setOf(it.toApiv3()) }.orEmpty(),
                logo = null,
                goodsReceiptLists = null,
                infoTexts = infoTexts.filter { it.image == null }.map(InfoText::text),
                items = sales.flattenToReceiptItems().map(ReceiptItem::toApiv3),
                number = number,
                orderNumber = orderNumber,
                organizationalUnit = organizationalUnit.toApiv3Reference(),
                payments = payments
                    .map { it.copy(transactionTime = it.transactionTime.truncateForStudio()) }
                    .map(Payment::toApiv3),
                pos = pos.toApiv3Reference(),
                priceGroup = priceGroup.toApiv3Reference(),
                promotionTransactions = promotionApplications.map(PromotionApplication::toApiv3),
                receiptState = null,
                reversal = reversal,
                reversedReceiptReference = reversedReceiptReference?.toApiv3Reference(),
                zTransactionReference = null,
                signature = signature?.toApiv3(),
                total = total.toApiv3(),
                uncanceledItems = emptySet(),
                voided = voided,
                voidedItems = canceledSaleBundles.flattenToVoidedItems().map(VoidedReceiptItem::toApiv3),
                voucherTransactions = voucherTransactions.map(VoucherTransaction::toApiv3Reference),
                z = emptyList(),
                warehouse = warehouse?.toApiv3Reference(),
                zCounter = zCounter
            )
        }
    }

    // Holds the id of the pos that locks the transaction, serialized as a UUID.
    @Serializable
    data class SalesTransactionLock(
        @Serializable(with = UUIDSerializer::class)
        val lockedPosId: UUID
    )

    // The workflow states of a transaction, serialized by name.
    @Serializable
    enum class TransactionState {
        /**
         * Imported receipts always start in BOOKING, and setTransactionState is the only method
         * here that moves a transaction to another state.
         */
        BOOKING,
        PAYMENT,
    }
}
