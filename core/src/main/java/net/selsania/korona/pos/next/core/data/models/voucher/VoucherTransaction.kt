/*
 * Converts voucher transactions between the cloud API model, the in-app model, the calculations
 * engine model and two printer models. `fromApiv3` fills in defaults for missing flags and
 * amounts. It throws `NextException` when the revision, voucher reference, voucher id or
 * transaction id is absent. It resolves the referenced voucher through a per-type cache or the
 * master data database. `toCalculations` hands the transaction to the calculations engine, and
 * `updateFromCalculationsResult` copies the computed total back. The printer methods read the
 * nested voucher, its configuration and, for the general print object, the voucher's customer.
 */
package net.selsania.korona.pos.next.core.data.models.voucher

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.VoucherTransactionDao
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransaction as CalculationsVoucherTransaction
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransactionResult
import net.selsania.korona.pos.calculations.core.receipt.createVoucherTransaction
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.VoucherTransaction as NextGeneralVoucherTransaction
import net.selsania.korona.pos.next.print.next.models.receipt.VoucherTransaction as NextVoucherTransaction
import net.selsania.korona.pos.next.print.next.utils.format.formatDateForPrinter
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter

/**
 * The companion's `fromApiv3` sets `temporaryExternalReferences` and `producers` to empty values
 * and leaves `discounts` at its default. `toApiv3` sends none of the three, so they exist only on
 * the in-app model.
 */
@Serializable
data class VoucherTransaction(
    val active: Boolean,
    @Serializable(BigDecimalSerializer::class) val amount: BigDecimal,
    val apiUser: ModelReference? = null,
    @Serializable(OffsetDateTimeSerializer::class) val bookingTime: OffsetDateTime? = null,
    val cashier: ModelReference? = null,
    val comment: String? = null,
    val deliveryNote: ModelReference? = null,
    val deliveryNoteItem: ModelReference? = null,
    val temporaryExternalReferences: Map<String, String> = mapOf(),
    val externalReferences: Map<String, String> = mapOf(),
    val invoice: ModelReference? = null,
    val invoiceItem: ModelReference? = null,
    val pointOfSale: ModelReference? = null,
    val total: TotalPrice = TotalPrice(),
    val producers: List<ExternalProducer> = listOf(),
    val receipt: ModelReference? = null,
    val receiptItem: ModelReference? = null,
    val receiptNumber: String? = null,
    val revision: Long,
    val type: Type,
    val user: ModelReference? = null,
    val voided: Boolean,
    val voucher: Voucher,
    val discounts: List<Discount> = listOf(),
    @Serializable(UUIDSerializer::class) override val id: UUID,
) : IdModel, ToApiv3Convertable<cloud.apiv3.model.VoucherTransaction>,
    ToPrinterConvertable<NextVoucherTransaction>,
    ToCalculationsConvertable<CalculationsVoucherTransaction>, PrinterDevice.Printable {

    /**
     * The lambda routes reference resolution through this converter's own `fromApiv3`, with
     * `VoucherTransactionDao` as the data source.
     */
    companion object : ReferenceConverter<VoucherTransaction, cloud.apiv3.model.VoucherTransaction>(
        VoucherTransactionDao,
        { it, database, useFallback -> VoucherTransaction.fromApiv3(it, database, useFallback) }
    ), Apiv3Converter<VoucherTransaction, cloud.apiv3.model.VoucherTransaction> {
        override fun fromApiv3(
            input: cloud.apiv3.model.VoucherTransaction,
            posNext: PosNext,
            useFallback: Boolean
        ): VoucherTransaction {
            // Comparing with `true` maps a null flag to false, so the model's non-null Boolean
            // always gets a value.
            val activeParsed = input.active.let { it == true }
            val amountParsed = input.amount.let { it ?: BigDecimal.ZERO }
            val apiUserParsed = input.apiUser?.let { ModelReference.fromApiv3(it, posNext) }
            val bookingTimeParsed = input.bookingTime
            val cashierParsed = input.cashier?.let { ModelReference.fromApiv3(it, posNext) }
            val commentParsed = input.comment
            val deliveryNoteParsed = input.deliveryNote?.let { ModelReference.fromApiv3(it, posNext) }
            val deliveryNoteItemParsed = input.deliveryNoteItem?.let { ModelReference.fromApiv3(it, posNext) }
            val externalReferencesParsed = input.externalReferences.let { it ?: mapOf() }
            val invoiceParsed = input.invoice?.let { ModelReference.fromApiv3(it, posNext) }
            val invoiceItemParsed = input.invoiceItem?.let { ModelReference.fromApiv3(it, posNext) }
            val pointOfSaleParsed = input.pointOfSale?.let { ModelReference.fromApiv3(it, posNext) }
            // The API carries a single price, which is copied into base, net and gross; a null
            // price yields zeros in all three. On the way back `toApiv3` sends only `total.gross`
            // as the price.
            val totalParsed = TotalPrice(
                base = input.price ?: BigDecimal.ZERO,
                net = input.price ?: BigDecimal.ZERO,
                gross = input.price ?: BigDecimal.ZERO,
            )
            val receiptParsed = input.receipt?.let { ModelReference.fromApiv3(it, posNext) }
            val receiptItemParsed = input.receiptItem?.let { ModelReference.fromApiv3(it, posNext) }
            val receiptNumberParsed = input.receiptNumber
            // Revision is mandatory: a missing value aborts the whole conversion with a
            // `NextException` rather than defaulting.
            val revisionParsed = (input.revision
                ?: throw NextException(
                    "No value was present for type ${Long::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )).toLong()
            // A missing type falls back to `DEBIT`, the same default used by `toFallback`.
            val typeParsed = input.type?.let { Type.fromApiv3(it, posNext) } ?: Type.DEBIT
            val userParsed = input.user?.let { ModelReference.fromApiv3(it, posNext) }
            val voidedParsed = input.voided.let { it == true }
            // The voucher is non-nullable on the model, so both the reference and its id must be
            // present or conversion fails.
            val voucherReference = input.voucher
                ?: throw NextException(
                    "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            val voucherId = voucherReference.id
                ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            val voucherDao = Voucher.dao
            // Resolve from the per-type cache if present, otherwise load from the master data database
            @Suppress("UNCHECKED_CAST")
            val voucherCache = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Voucher::class)) {
                posNext.objectsToCache[cloud.apiv3.model.Voucher::class]
            } else {
                null
            }
            // The cache hit is cast with `as?`, so an entry of another type counts as a miss. A
            // database hit is stored in the cache, so later transactions for the same voucher skip
            // the query. When neither source has the id, the exception names the DAO table.
            val apiVoucher = voucherCache?.getOrNull(voucherId) as? cloud.apiv3.model.Voucher
                ?: voucherDao.getById(voucherId, posNext.masterDataDatabase)?.also { voucherCache?.put(voucherId, it) }
                ?: throw NextException(
                    "Entry with $voucherId not found in table ${voucherDao.tableName}",
                    MessageKey.GENERAL_ERROR
                )
            // The voucher is converted with `useFallback` set to false.
            val voucherParsed = Voucher.apiConverter(apiVoucher, posNext, false)
            val idParsed = input.id
                ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
            // Arguments are positional and must follow the constructor's field order; the two
            // empty values fill `temporaryExternalReferences` and `producers`. The id is named
            // because `discounts` is skipped and keeps its default.
            return VoucherTransaction(
                activeParsed,
                amountParsed,
                apiUserParsed,
                bookingTimeParsed,
                cashierParsed,
                commentParsed,
                deliveryNoteParsed,
                deliveryNoteItemParsed,
                emptyMap(),
                externalReferencesParsed,
                invoiceParsed,
                invoiceItemParsed,
                pointOfSaleParsed,
                totalParsed,
                emptyList(),
                receiptParsed,
                receiptItemParsed,
                receiptNumberParsed,
                revisionParsed,
                typeParsed,
                userParsed,
                voidedParsed,
                voucherParsed,
                id = idParsed,
            )
        }

        // `bookingTime` passes through `truncateForStudio` before sending, and the voucher is sent
        // as a reference rather than a full object.
        override fun toApiv3(input: VoucherTransaction) = cloud.apiv3.model.VoucherTransaction(
            active = input.active,
            amount = input.amount,
            apiUser = input.apiUser?.toApiv3(),
            bookingTime = input.bookingTime?.truncateForStudio(),
            cashier = input.cashier?.toApiv3(),
            comment = input.comment,
            deliveryNote = input.deliveryNote?.toApiv3(),
            deliveryNoteItem = input.deliveryNoteItem?.toApiv3(),
            externalReferences = input.externalReferences,
            id = input.id,
            invoice = input.invoice?.toApiv3(),
            invoiceItem = input.invoiceItem?.toApiv3(),
            pointOfSale = input.pointOfSale?.toApiv3(),
            price = input.total.gross,
            receipt = input.receipt?.toApiv3(),
            receiptItem = input.receiptItem?.toApiv3(),
            receiptNumber = input.receiptNumber,
            revision = input.revision,
            type = input.type.toApiv3(),
            user = input.user?.toApiv3(),
            voided = input.voided,
            voucher = input.voucher.toApiv3Reference(),
        )

        // Builds a placeholder when a referenced transaction cannot be loaded. It keeps the
        // reference's id, or `UUIDNIL` if that is null, and uses an inactive, zero-amount `DEBIT`
        // with revision 0. Its voucher is itself a fallback built from the empty reference.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): VoucherTransaction = VoucherTransaction(
            active = false,
            amount = BigDecimal.ZERO,
            id = input.id ?: UUIDNIL,
            voucher = Voucher.toFallback(ReferenceConverter.EMPTY.toApiv3()),
            voided = false,
            revision = 0,
            type = Type.DEBIT
        )
    }
    override fun toApiv3(): cloud.apiv3.model.VoucherTransaction = toApiv3(this)

    /**
     * Without a receipt number this returns an empty string.
     */
    override fun withNumber(): String = receiptNumber ?: ""

    /**
     * Both the sector and the voucher definition come from the voucher's configuration, and the
     * sector may be null when the configuration has none.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsVoucherTransaction {
        val sector = voucher.voucherConfiguration.sector?.toCalculations(posNext)
        val definition = voucher.voucherConfiguration.toCalculations(posNext)
        // When `bookingTime` is null the current time is used, so two calls on the same
        // transaction can pass different times.
        return createVoucherTransaction(
            this,
            definition,
            amount,
            sector,
            bookingTime ?: OffsetDateTime.now()
        )
    }

    /**
     * Missing values become printable defaults: a null voucher balance prints as zero, and absent
     * dates become empty strings. `validTo` is formatted as a date only, while `bookingTime`
     * includes the time.
     */
    override fun toPrinter(posNext: PosNext): NextVoucherTransaction = NextVoucherTransaction(
        balanceAmount = voucher.amount ?: BigDecimal.ZERO,
        validTo = voucher.validTo?.formatDateForPrinter(posNext.locale) ?: "",
        description = voucher.voucherConfiguration.name,
        voucherDefinitionNumber = voucher.voucherConfiguration.number,
        voucherNumber = voucher.number,
        amount = amount,
        voided = voided,
        comment = comment ?: "",
        bookingTime = bookingTime?.formatDateTimeForPrinter(posNext.locale) ?: "",
    )

    /**
     * Only `total` is replaced; `copy` keeps every other field, and the receiver is left
     * unchanged.
     */
    fun updateFromCalculationsResult(
        posNext: PosNext,
        calculationsResult: VoucherTransactionResult
    ): VoucherTransaction = copy(total = TotalPrice.fromCalculations(calculationsResult.total().price(), posNext))
    /**
     * Arguments are positional, so their order must match the print model's constructor.
     * `total.gross` must be set, otherwise printing throws. The customer flag and the owner both
     * depend on `voucher.customer`, and with no customer a default `Owner` is used. Header and
     * footer text are read from `customProperties` and become empty when absent or not a String.
     */
    override fun toPrintObject(
        customProperties: Map<String, *>,
        posNext: PosNext
    ): NextGeneralVoucherTransaction = NextGeneralVoucherTransaction(
        voucher.voucherConfiguration.number,
        voucher.number,
        bookingTime?.formatDateTimeForPrinter(posNext.locale) ?: "",
        amount,
        total.gross
            ?: throw NextException(
                "No value was present for type ${BigDecimal::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ),
        false,
        BigDecimal.ZERO,
        BigDecimal.ZERO,
        BigDecimal.ZERO,
        BigDecimal.ZERO,
        voucher.amount != null,
        voucher.amount ?: BigDecimal.ZERO,
        voucher.voucherConfiguration.name,
        voucher.voucherConfiguration.name,
        voucher.customer != null,
        voucher.customer?.let { vc ->
            val customerId = vc.id
            // The customer is resolved with the same cache-then-database pattern as the voucher in
            // `fromApiv3`. A customer missing from both sources makes the whole print conversion
            // throw.
            val customerDao = Customer.dao
            // Resolve from the per-type cache if present, otherwise load from the master data database
            @Suppress("UNCHECKED_CAST")
            val customerCache = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Customer::class)) {
                posNext.objectsToCache[cloud.apiv3.model.Customer::class]
            } else {
                null
            }
            // A cache entry that is not an API `Customer` is treated as a miss. A database result
            // is stored in the cache for later prints.
            val apiCustomer = customerCache?.getOrNull(customerId) as? cloud.apiv3.model.Customer
                ?: customerDao.getById(customerId, posNext.masterDataDatabase)?.also { customerCache?.put(customerId, it) }
                ?: throw NextException(
                    "Entry with $customerId not found in table ${customerDao.tableName}",
                    MessageKey.GENERAL_ERROR
                )
            // The full customer is converted only to supply first name, last name, number and
            // `withName()` to the owner block, with null names printed as empty strings.
            val customer = Customer.apiConverter(apiCustomer, posNext, false)
            NextGeneralVoucherTransaction.Owner(
                customer.firstname ?: "",
                customer.lastname ?: "",
                customer.number,
                customer.withName()
            )
        } ?: NextGeneralVoucherTransaction.Owner(),
        voucher.validTo?.formatDateTimeForPrinter(posNext.locale) ?: "",
        customProperties["headerText"] as? String ?: "",
        customProperties["footerText"] as? String ?: ""
    )

    /**
     * Mirrors the API's two transaction types one to one.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.VoucherTransaction.TypeEnum> {
        CREDIT,
        DEBIT;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.VoucherTransaction.TypeEnum> = toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.VoucherTransaction.TypeEnum>() {
            // The `when` lists both API constants with no else branch, so any new API constant
            // makes this fail to compile instead of mapping silently.
            override fun fromApiv3(
                input: cloud.apiv3.model.VoucherTransaction.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Type = when (input) {
                cloud.apiv3.model.VoucherTransaction.TypeEnum.CREDIT -> CREDIT
                cloud.apiv3.model.VoucherTransaction.TypeEnum.DEBIT -> DEBIT
            }

            override fun toApiv3(input: Type): cloud.apiv3.model.VoucherTransaction.TypeEnum = when (input) {
                Type.CREDIT -> cloud.apiv3.model.VoucherTransaction.TypeEnum.CREDIT
                Type.DEBIT -> cloud.apiv3.model.VoucherTransaction.TypeEnum.DEBIT
            }

            // Wraps the converted constant with its name, a one-element array holding it, and the
            // enum class. For `CREDIT` this gives the name "CREDIT" and the array [CREDIT].
            override fun toApiv3Enum(
                input: Type
            ): EnumWrapper<cloud.apiv3.model.VoucherTransaction.TypeEnum> {
                val type = toApiv3(input);
                return EnumWrapper(
                    type.name,
                    arrayOf(type),
                    cloud.apiv3.model.VoucherTransaction.TypeEnum::class
                )
            }
        }
    }
}
