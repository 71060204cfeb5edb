/*
 * Holds one sales receipt as a serializable data class and builds it from an API receipt.
 * fromApiv3 converts each nested API object with that type's own converter. It resolves required
 * master-data references (currency, customer group, organizational unit, POS, price group, voucher
 * transactions) through resolveOrThrow, and resolves the optional customer through resolveOrNull,
 * which loads the stored revision by id and converts it. Product items are grouped into sale
 * bundles whose totals are summed from the grouped items, with tax payments merged per sales tax
 * that resolveSalesTax reads from, or writes into, posNext's object cache. Every imported receipt
 * comes out flagged as imported, in BOOKING state and of type Receipt.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.ModelReference as ApiModelReference
import cloud.apiv3.model.Receipt as ApiReceipt
import cloud.apiv3.model.WithRevision
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.Receipt
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationResult
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptRevenue
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.tax.SalesTax
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransactionOld
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.core.utils.groupItemsReceiptItem
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Collection fields are non-nullable, so the converter turns absent API lists and maps into empty
 * ones, while optional single references and objects default to null; the declared interfaces make
 * it an id-and-number model that is printable and convertible to API and calculation receipts.
 */
@Serializable
data class SalesTransaction(
    override val id: UUID,
    override val number: String,
    val depositAmount: BigDecimal?,

    val cashier: ModelReference? = null,
    val cashierVerificationResults: List<CashierVerificationResult>,
    val couponPositions: List<CouponPosition>,
    val customer: Customer? = null,
    val customerGroup: CustomerGroup? = null,
    val customSignatureElements: Map<String, String>? = null,
    val digitalReceiptInfo: DigitalReceiptInfo? = null,
    val externalReferences: Map<String, String>,
    val infoTexts: List<InfoText>,
    val isImported: Boolean,

    val orderNumber: String? = null,
    val organizationalUnit: OrganizationalUnit,
    val payments: List<Payment>,
    val pos: Pos,
    val priceGroup: PriceGroup,
    val promotionApplications: List<PromotionApplication>,
    val revenue: ReceiptRevenue? = null,
    val isReverseTransaction: Boolean,
    val reversedTransaction: ModelReference? = null,
    val sales: List<SaleBundle>,
    val signature: Signature? = null,
    val fiscalTransaction: FiscalTransaction? = null,
    val startFiscalTransaction: FiscalTransaction? = null,
    val state: TransactionState,
    val total: ReceiptTotal,
    val type: SalesTransactionType,

    val creationTime: OffsetDateTime,
    val bookingTime: OffsetDateTime?,
    val finishTime: OffsetDateTime?,

    val isCanceled: Boolean,
    val isCancellation: Boolean,
    val accountTransactions: List<AccountTransaction>,
    val additionalInfo: List<AdditionalInfo>,
    val voucherTransactionReferences: List<VoucherTransaction>,
    val voucherTransactions: List<VoucherTransactionOld>,
    val receiptDetailsRevision: ModelReference? = null,
    val warehouse: ModelReference? = null,
    val currency: Currency,
    val zCounter: Long?,
) : IdNumberModel, ToApiv3Convertable<ApiReceipt>, ToCalculationsConvertable<Receipt>, PrinterDevice.Printable {

    // The companion is the Apiv3Converter for this type, so callers write
    // SalesTransaction.fromApiv3; the three resolve helpers are private to it and share the same
    // posNext and useFallback values passed down from fromApiv3.
    companion object : Apiv3Converter<SalesTransaction, ApiReceipt> {

        /**
         * Throws NextException when the receipt id is absent, when a required reference cannot be
         * resolved, or when a grouped item or a merged tax payment lacks an id. An absent
         * creationTime becomes the current time, an absent number becomes empty, and finishTime
         * copies bookingTime.
         */
        override fun fromApiv3(
            input: ApiReceipt,
            posNext: PosNext,
            useFallback: Boolean
        ): SalesTransaction {
            // Kotlin evaluates named arguments in the order written here, not in parameter order,
            // so a missing receipt id is only detected after all the earlier nested conversions
            // and database lookups have already run.
            return SalesTransaction(
                accountTransactions = input.accountTransactions?.map {
                    // Each nested list follows one pattern: a null API list becomes an empty list
                    // through orEmpty, and every element is converted with the same posNext and
                    // useFallback.
                    AccountTransaction.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                }.orEmpty(),
                additionalInfo = input.additionalInfo?.map {
                    AdditionalInfo.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                }.orEmpty(),
                bookingTime = input.bookingTime,
                isCanceled = input.cancelled == true,
                cashier = input.cashier?.let {
                    // The cashier reference is converted without the useFallback flag, unlike the
                    // reversed-receipt reference further down.
                    ModelReference.fromApiv3(
                        input = it,
                        posNext = posNext
                    )
                },
                cashierVerificationResults = input.cashierVerificationResults?.map {
                    // A null result list from the API yields no verification results rather than
                    // an error.
                    CashierVerificationResult.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )

                }.orEmpty(),
                couponPositions = input.couponPositions?.map {
                    CouponPosition.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                }.orEmpty(),
                creationTime = input.creationTime ?: OffsetDateTime.now(),
                currency = resolveOrThrow(
                    converter = Currency,
                    reference = input.currency,
                    posNext = posNext,
                    useFallback = useFallback,
                    message = "Currency needs to be present on a transaction. Please update master data or contact support."
                ),
                customer = resolveOrNull(
                    converter = Customer,
                    reference = input.customer?.id,
                    posNext = posNext,
                    useFallback = useFallback
                ),
                customerGroup = resolveOrThrow(
                    converter = CustomerGroup,
                    reference = input.customerGroup,
                    posNext = posNext,
                    useFallback = useFallback,
                    message = "Customer group is required for a transaction. Please update master data or contact support."
                ),
                depositAmount = input.depositAmount,
                digitalReceiptInfo = input.digitalReceiptInfo?.let {
                    // A missing digital receipt info stays null; present info goes through its own
                    // converter.
                    DigitalReceiptInfo.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                },
                externalReferences = input.externalReferences.orEmpty(),
                infoTexts = input.infoTexts?.map { InfoText(description = it) }.orEmpty(),
                isImported = true,
                orderNumber = input.orderNumber,
                organizationalUnit = resolveOrThrow(
                    converter = OrganizationalUnit,
                    reference = input.organizationalUnit,
                    posNext = posNext,
                    useFallback = useFallback,
                    message = "Organizational Unit is required for a transaction. Please update master data or contact support."
                ),
                payments = input.payments?.map {
                    // Payments keep the API order, because map preserves the order of the source
                    // list.
                    Payment.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                }.orEmpty(),
                pos = resolveOrThrow(
                    converter = Pos,
                    reference = input.pointOfSale,
                    posNext = posNext,
                    useFallback = useFallback,
                    message = "POS is required for a transaction. Please update master data or contact support."
                ),
                priceGroup = resolveOrThrow(
                    converter = PriceGroup,
                    reference = input.priceGroup,
                    posNext = posNext,
                    useFallback = useFallback,
                    message = "Price Group is required for a transaction. Please update master data or contact support."
                ),
                promotionApplications = input.promotionApplications?.map {
                    // Promotion applications are converted one by one; none of them is checked
                    // against the sales built below.
                    PromotionApplication.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                }.orEmpty(),
                revenue = input.revenue?.let {
                    // Revenue is optional; when the API omits it the field stays null instead of
                    // getting a default object.
                    ReceiptRevenue.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                },
                isReverseTransaction = input.reversal == true,
                reversedTransaction = input.reversedReceipt?.let {
                    // Only set when the API names a reversed receipt; isReverseTransaction above
                    // is read separately from the reversal flag, so the two are not forced to
                    // agree.
                    ModelReference.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                },
                sales = input.items
                    .orEmpty()
                    .filter { item ->
                        item.product != null && item.voucherTransaction == null && item.attendance == null && item.voucherTransactionReference == null
                    }
                    .groupItemsReceiptItem()
                    .mapIndexed { index, items ->
                        val mutableItems = items.toMutableList()
                        // The first item of each group becomes the main sale and the rest become
                        // additional sales; removeAt needs every group to hold at least one item,
                        // and items itself stays untouched for the sums below.
                        val firstItem = mutableItems.removeAt(0)
                        // Position is the zero-based index of the group and quantity is fixed at
                        // one. The total price sums all items of the group, main sale included:
                        // gross values 2.00 and 0.50 give 2.50, and an item without a total adds
                        // zero. Tax payments from all items are grouped by their sales tax
                        // reference and merged, so two payments of 0.19 and 0.05 for the same tax
                        // become one payment of 0.24.
                        SaleBundle(
                            id = firstItem.id ?: throw NextException(
                                "No value was present for type ${UUID::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            ),
                            position = index,
                            quantity = BigDecimal.ONE,
                            mainSale = Sale.fromApiv3(
                                input = firstItem,
                                posNext = posNext,
                                useFallback = useFallback
                            ),
                            additionalSales = mutableItems.map {
                                // The remaining items of the group keep their grouped order as
                                // additional sales.
                                Sale.fromApiv3(
                                    input = it,
                                    posNext = posNext,
                                    useFallback = useFallback
                                )
                            },
                            visibility = SaleBundle.AdditionalSalesVisibility.VISIBLE,
                            totalPrice = TotalPrice(
                                base = items.sumOf { it.total?.base ?: BigDecimal.ZERO },
                                discount = items.sumOf { it.total?.discount ?: BigDecimal.ZERO },
                                gross = items.sumOf { it.total?.gross ?: BigDecimal.ZERO },
                                net = items.sumOf { it.total?.net ?: BigDecimal.ZERO },
                                taxPayments = items
                                    .mapNotNull { it.total?.taxPayments }
                                    .flatten()
                                    .groupBy { it.salesTax }
                                    .map { taxPayment ->
                                        TaxPayment(
                                            amount = taxPayment.value.sumOf {
                                                // A null amount counts as zero, while included and
                                                // the tax rate come only from the first payment of
                                                // each group, so later payments with a different
                                                // rate are merged under the first one's rate.
                                                it.amount ?: BigDecimal.ZERO
                                            },
                                            included = taxPayment.value.first().included == true,
                                            taxRate = taxPayment.value.first().taxRate
                                                ?: BigDecimal.ZERO,
                                            tax = resolveSalesTax(
                                                posNext = posNext,
                                                id = taxPayment.value.first().salesTax?.id
                                                    ?: throw NextException(
                                                        "No value was present for type ${UUID::class.simpleName}.",
                                                        MessageKey.GENERAL_ERROR
                                                    )
                                            )
                                        )
                                    }
                            ),
                        )
                    },
                signature = input.signature?.let {
                    // The signature is converted only when present; otherwise the field keeps
                    // null.
                    Signature.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                },
                state = TransactionState.BOOKING,
                total = input.total?.let {
                    // input.total only decides whether conversion happens; ReceiptTotal.fromApiv3
                    // receives the whole receipt, and a receipt without a total gets a default
                    // ReceiptTotal.
                    ReceiptTotal.fromApiv3(
                        input = input,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                } ?: ReceiptTotal(),
                type = SalesTransactionType.Receipt,
                isCancellation = input.voided == true,
                voucherTransactionReferences = input.voucherTransactionReferences?.map {
                    // Each voucher transaction reference must resolve; without fallback a single
                    // unresolved reference makes the whole receipt conversion throw.
                    resolveOrThrow(
                        converter = VoucherTransaction,
                        reference = it,
                        posNext = posNext,
                        useFallback = useFallback,
                        message = "Voucher transaction is required for a transaction. Please update master data or contact support."
                    )
                }.orEmpty(),
                voucherTransactions = input.voucherTransactions?.map {
                    // These older-style voucher transactions are converted directly from the API
                    // objects instead of being resolved from master data.
                    VoucherTransactionOld.fromApiv3(
                        input = it,
                        posNext = posNext,
                        useFallback = useFallback
                    )
                }.orEmpty(),
                warehouse = input.warehouse?.let {
                    // The warehouse reference is converted without the useFallback flag, like the
                    // cashier.
                    ModelReference.fromApiv3(
                        input = it,
                        posNext = posNext
                    )
                },
                zCounter = input.zcounter,
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                number = input.number.orEmpty(),
                finishTime = input.bookingTime,
                // the start time is carried by startFiscalTransaction only
                fiscalTransaction = input.fiscalTransactions
                    ?.firstOrNull()
                    ?.let {
                        // Only the first fiscal transaction is used and any further ones are
                        // dropped; its start time is cleared so that it lives only in
                        // startFiscalTransaction.
                        FiscalTransaction
                            .fromApiv3(
                                input = it,
                                posNext = posNext,
                                useFallback = useFallback
                            )
                            .copy(startTime = null)
                    },
                // a new fiscal transaction holding only the start time of the first imported one
                startFiscalTransaction = input.fiscalTransactions
                    ?.firstOrNull()
                    ?.let {
                        // The id is random on every call, so converting the same API receipt twice
                        // yields two SalesTransaction values that are not equal.
                        FiscalTransaction(
                            startTime = it.startTime,
                            id = UUID.randomUUID()
                        )
                    },
            )
        }

        /**
         * A is reified so that A::class can be passed to whenContains. A null reference, or a null
         * revision from the lookup, returns null without calling the converter; otherwise the
         * loaded revision is converted with the caller's useFallback flag.
         */
        private inline fun <M : IdModel, reified A : WithRevision> resolveOrNull(
            converter: ReferenceConverter<M, A>,
            reference: UUID?,
            posNext: PosNext,
            useFallback: Boolean
        ): M? {
            val dao = converter.dao
            // The lookup reads posNext.masterDataDatabase by id through the converter's DAO and is
            // wrapped in whenContains keyed on the API class.
            val revision = reference?.let { notNullId ->
                posNext.whenContains(A::class) { dao.getById(notNullId, posNext.masterDataDatabase) }
            }
            return revision?.let { converter.apiConverter(it, posNext, useFallback) }
        }

        // Without fallback a missing reference fails; with fallback an unresolved one becomes a fallback model.
        private inline fun <M : IdModel, reified A : WithRevision> resolveOrThrow(
            converter: ReferenceConverter<M, A>,
            reference: ApiModelReference?,
            posNext: PosNext,
            useFallback: Boolean,
            message: String
        ): M {
            // A null reference with fallback disabled fails at once, before any database access.
            if (reference == null && !useFallback) {
                throw NextException(message, MessageKey.GENERAL_ERROR)
            }
            // A reference whose id is null skips the lookup and counts as unresolved.
            val result = reference?.id?.let { resolveOrNull(converter, it, posNext, useFallback) }
            // Cases: a resolved reference returns its model; an unresolved or null reference with
            // fallback becomes a fallback model; an unresolved reference without fallback throws
            // below.
            return if (result == null && useFallback) {
                // With a null reference the fallback is built from a new empty ApiModelReference,
                // so it carries no id of the missing object.
                converter.toFallback(reference ?: ApiModelReference())
            } else {
                result ?: throw NextException(message, MessageKey.GENERAL_ERROR)
            }
        }

        // Takes the sales tax from the object cache if present, otherwise loads it and stores it there.
        private fun resolveSalesTax(posNext: PosNext, id: UUID): SalesTax {
            // The API SalesTax class is fully qualified because the simple name SalesTax here
            // refers to the imported model type.
            val dao = SalesTax.dao
            val salesTaxClass = cloud.apiv3.model.SalesTax::class
            // The cache is keyed by API class; when no entry exists for the sales tax class, the
            // lookup always goes to the database.
            val cached = if (posNext.objectsToCache.containsKey(salesTaxClass)) {
                // The as? cast turns a cached object of any other type into null, which falls
                // through to the database lookup.
                posNext.objectsToCache[salesTaxClass]?.getOrNull(id) as? cloud.apiv3.model.SalesTax
            } else {
                null
            }
            // A database result is only stored when a cache entry for the class already exists and
            // the result is non-null; a missing row throws with the id and the DAO's table name.
            val revision = cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(salesTaxClass)) {
                    val storedCache = posNext.objectsToCache[salesTaxClass]
                    if (storedCache != null && computed != null) {
                        storedCache.put(id, computed)
                    }
                }
            } ?: throw NextException("Entry with $id not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
            // The conversion always passes false for useFallback, whatever flag the caller of
            // fromApiv3 used.
            return SalesTax.apiConverter(revision, posNext, false)
        }
    }
}
