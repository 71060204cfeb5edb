/*
 * Converts an end-of-day statement between the API model and a local serializable copy, and turns
 * the local copy into a printable end-of-day object. Reading runs from the outer companion's
 * fromApiv3 into EndOfDayStatementSummary.fromApiv3, which hands each category list to the
 * companion of its nested summary type. Writing runs the same chain back through toApiv3, and
 * every instance toApiv3 forwards to its own companion. toPrintObject reads only the local
 * summaries, building one printed row per entry and folding the same entries into totals. All
 * fields are vals and no state is shared, so the methods can be called in any order.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.InstantSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.Instant
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.endofday.AccountSummary
import net.selsania.korona.pos.next.print.next.models.endofday.AccountTotal
import net.selsania.korona.pos.next.print.next.models.endofday.CashierSummary
import net.selsania.korona.pos.next.print.next.models.endofday.CashierTotal
import net.selsania.korona.pos.next.print.next.models.endofday.CommodityGroupSummary
import net.selsania.korona.pos.next.print.next.models.endofday.CommodityGroupTotal
import net.selsania.korona.pos.next.print.next.models.endofday.CustomerGroupSummary
import net.selsania.korona.pos.next.print.next.models.endofday.CustomerGroupTotal
import net.selsania.korona.pos.next.print.next.models.endofday.EndOfDaySummary
import net.selsania.korona.pos.next.print.next.models.endofday.PaymentMethodSummary
import net.selsania.korona.pos.next.print.next.models.endofday.PaymentMethodTotal
import net.selsania.korona.pos.next.print.next.models.endofday.TaxSummary
import net.selsania.korona.pos.next.print.next.models.endofday.TaxTotal
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.utils.format.formatDateTimeForPrinter

/**
 * finishTime is null unless the API value carries one.
 */
@Serializable
@SerialName("EndOfDayStatement")
data class EndOfDayStatement(

    val active: Boolean,

    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime? = null,

    @Serializable(with = UUIDSerializer::class)
    val id: UUID,

    val receiptCount: Long,

    val revision: Long,

    val successfullyChecked: Boolean,

    val summaries: EndOfDayStatementSummary? = null,

    val zCount: Long
) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    /**
     * Delegates to the companion converter, passing this statement.
     */
    override fun toApiv3(): cloud.apiv3.model.EndOfDayStatement = Companion.toApiv3(this)

    /**
     * Builds the printer model from the summaries alone. Each category becomes one row per entry
     * plus a total folded over the same entries. Null amounts count as zero, and a null summaries
     * gives empty rows and zero totals. Counts are BigDecimal values cut to Long or Int, which
     * drops any fraction, so 2.7 prints as 2. The printed receipt count is summed from the
     * cashiers' receipt counts rather than taken from receiptCount, and both z-count bounds get
     * zCount. The pos and cashier texts come from customProperties; a missing or non-String value
     * falls back to "" or "<all>". Vouchers and tax net amounts are not printed.
     */
    override fun toPrintObject(
        customProperties: Map<String, Any?>,
        posNext: PosNext
    ): PrintObject {
        // period start and duration are left at their defaults
        return net.selsania.korona.pos.next.print.next.models.general.EndOfDayStatement(
            posName = customProperties["pos.name"] as? String ?: "",
            posNumber = customProperties["pos.number"] as? String ?: "",
            cashierName = customProperties["cashier.name"] as? String ?: "<all>",
            cashierNumber = customProperties["cashier.number"] as? String ?: "<all>",
            finishTime = finishTime?.formatDateTimeForPrinter(posNext.locale) ?: "",
            receiptCount = summaries?.cashiers?.sumOf { it.receipts?.count?.toInt() ?: 0 } ?: 0,
            zcountFrom = zCount.toInt(),
            zcountTo = zCount.toInt(),
            summary = EndOfDaySummary(
                accountSummaries = summaries?.accounts?.map { x ->
                    AccountSummary(
                        accountName = x.account?.name ?: "",
                        accountNumber = x.account?.number ?: "",
                        amount = x.amount ?: BigDecimal.ZERO,
                        transactionCount = x.transactions?.toLong() ?: 0L
                    )
                } ?: emptyList(),
                accountTotal = AccountTotal(
                    amount = summaries?.accounts?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    transactionCount = summaries?.accounts?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.transactions ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L
                ),
                cashierSummaries = summaries?.cashiers?.map { x ->
                    CashierSummary(
                        cashierName = x.cashier?.name ?: "",
                        cashierNumber = x.cashier?.number ?: "",
                        receiptAmount = x.receipts?.amount ?: BigDecimal.ZERO,
                        receiptCount = x.receipts?.count?.toLong() ?: 0L,
                        canceledItemAmount = x.cancelledItems?.amount ?: BigDecimal.ZERO,
                        canceledItemCount = x.cancelledItems?.count?.toLong() ?: 0L,
                        voidedReceiptAmount = x.voidedReceipts?.amount ?: BigDecimal.ZERO,
                        voidedReceiptCount = x.voidedReceipts?.count?.toLong() ?: 0L,
                        returnAmount = x.returns?.amount ?: BigDecimal.ZERO,
                        returnCount = x.returns?.count?.toLong() ?: 0L
                    )
                } ?: emptyList(),
                cashierTotal = CashierTotal(
                    receiptAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.receipts?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    receiptCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.receipts?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    canceledItemAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledItems?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    canceledItemCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledItems?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    voidedReceiptAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.voidedReceipts?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    voidedReceiptCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.voidedReceipts?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    returnAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.returns?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    returnCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.returns?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    canceledReceiptAmount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledReceipts?.amount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    canceledReceiptCount = summaries?.cashiers?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.cancelledReceipts?.count ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                ),
                commodityGroupSummaries = summaries?.commodityGroups?.map { x ->
                    CommodityGroupSummary(
                        commodityGroupName = x.commodityGroup?.name ?: "",
                        commodityGroupNumber = x.commodityGroup?.number ?: "",
                        discountAmount = x.discountAmount ?: BigDecimal.ZERO,
                        items = x.items?.toLong() ?: 0L,
                        revenue = x.revenue ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                commodityGroupTotal = CommodityGroupTotal(
                    discountAmount = summaries?.commodityGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.discountAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    items = summaries?.commodityGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.items ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    revenue = summaries?.commodityGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.revenue ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                ),
                customerGroupSummaries = summaries?.customerGroups?.map { x ->
                    CustomerGroupSummary(
                        customerGroupName = x.customerGroup?.name ?: "",
                        customerGroupNumber = x.customerGroup?.number ?: "",
                        discountAmount = x.discountAmount ?: BigDecimal.ZERO,
                        items = x.items?.toLong() ?: 0L,
                        revenue = x.revenue ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                customerGroupTotal = CustomerGroupTotal(
                    discountAmount = summaries?.customerGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.discountAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    items = summaries?.customerGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.items ?: BigDecimal.ZERO)
                    }?.toLong() ?: 0L,
                    revenue = summaries?.customerGroups?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.revenue ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                ),
                paymentMethodSummaries = summaries?.payments?.map { x ->
                    PaymentMethodSummary(
                        paymentMethodName = x.paymentMethod?.name ?: "",
                        paymentMethodNumber = x.paymentMethod?.number ?: "",
                        actualAmount = x.actualAmount ?: BigDecimal.ZERO,
                        expectedAmount = x.expectedAmount ?: BigDecimal.ZERO,
                        differenceAmount = (x.expectedAmount ?: BigDecimal.ZERO).subtract(x.actualAmount ?: BigDecimal.ZERO)
                    )
                } ?: emptyList(),
                paymentMethodTotal = PaymentMethodTotal(
                    actualAmount = summaries?.payments?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.actualAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    expectedAmount = summaries?.payments?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.expectedAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO,
                    differenceAmount = summaries?.payments?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.expectedAmount ?: BigDecimal.ZERO).subtract(x.actualAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO
                ),
                taxSummaries = summaries?.taxes?.map { x ->
                    TaxSummary(
                        salesTaxName = x.salesTax?.name ?: "",
                        salesTaxNumber = x.salesTax?.number ?: "",
                        salesTaxAmount = x.taxAmount ?: BigDecimal.ZERO
                    )
                } ?: emptyList(),
                taxTotal = TaxTotal(
                    salesTaxAmount = summaries?.taxes?.fold(BigDecimal.ZERO) { acc, x ->
                        acc.add(x.taxAmount ?: BigDecimal.ZERO)
                    } ?: BigDecimal.ZERO
                ),
            ),
        )
    }

    /**
     * This is the only converter for the outer statement, and the instance toApiv3 above forwards
     * here. In both directions the nested summaries go to EndOfDayStatementSummary's companion,
     * which in turn hands each entry to the companion of its own type.
     */
    companion object : Apiv3Converter<EndOfDayStatement, cloud.apiv3.model.EndOfDayStatement> {

        /**
         * A missing id throws NextException with GENERAL_ERROR, since the statement cannot be
         * identified without it. Every other missing field gets a default: null booleans become
         * false, null counts become 0, and null summaries become an empty summary. A statement
         * built here therefore never has null summaries.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.EndOfDayStatement,
            posNext: PosNext,
            useFallback: Boolean
        ): EndOfDayStatement =
            EndOfDayStatement(
                active = input.active == true,
                finishTime = input.finishTime,
                id = input.id ?: throw NextException(
                    "No value was present for type " + UUID::class.simpleName + ".",
                    MessageKey.GENERAL_ERROR
                ),
                receiptCount = input.receiptCount ?: 0L,
                revision = input.revision ?: 0L,
                successfullyChecked = input.successfullyChecked == true,
                summaries = input.summaries?.let { EndOfDayStatementSummary.fromApiv3(it, posNext) } ?: EndOfDayStatementSummary(),
                zCount = input.zCount ?: 0L
            )

        /**
         * finishTime is passed through truncateForStudio before sending. Null summaries stay null
         * here, unlike in fromApiv3.
         */
        override fun toApiv3(input: EndOfDayStatement): cloud.apiv3.model.EndOfDayStatement =
            cloud.apiv3.model.EndOfDayStatement(
                active = input.active,
                finishTime = input.finishTime?.truncateForStudio(),
                id = input.id,
                receiptCount = input.receiptCount,
                revision = input.revision,
                successfullyChecked = input.successfullyChecked,
                summaries = input.summaries?.toApiv3(),
                zCount = input.zCount
            )
    }

    /**
     * Holds the breakdown as seven sets, each defaulting to empty. A summary built with no
     * arguments, as the statement's fromApiv3 does when the API has none, therefore has every
     * category empty. As a plain class, a summary compares by identity, not field by field. Inside
     * each set, entries that are equal data objects are held only once.
     */
    @Serializable
    class EndOfDayStatementSummary(
        val accounts: Set<AccountSummary> = setOf(),
        val cashiers: Set<CashierSummary> = setOf(),
        val commodityGroups: Set<CommodityGroupSummary> = setOf(),
        val customerGroups: Set<CustomerGroupSummary> = setOf(),
        val payments: Set<PaymentSummary> = setOf(),
        val taxes: Set<TaxSummary> = setOf(),
        val vouchers: Set<VoucherSummary> = setOf()
    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {
        /**
         * Forwards to the companion, so the instance call and
         * EndOfDayStatementSummary.toApiv3(summary) give the same result.
         */
        override fun toApiv3(): cloud.apiv3.model.EndOfDayStatementSummary = EndOfDayStatementSummary.toApiv3(this)

        // Converts summaries to and from the API model; missing sets become empty.
        public companion object : Apiv3Converter<EndOfDayStatementSummary, cloud.apiv3.model.EndOfDayStatementSummary> {
            // Each set is built on its own from its API list, and a null list gives an empty set,
            // so the result never has a null category. posNext is passed to every nested
            // converter.
            override fun fromApiv3(
                input: cloud.apiv3.model.EndOfDayStatementSummary,
                posNext: PosNext,
                useFallback: Boolean
            ): EndOfDayStatementSummary {
                // Each category is mapped into a set, so entries that compare equal after
                // conversion are kept once and the result can be shorter than the API list.
                val accounts = input.accounts?.mapTo(mutableSetOf()) { AccountSummary.fromApiv3(it, posNext) } ?: setOf()
                // CashierSummary is a plain class, so each converted cashier is a new object
                // unequal to every other. No cashier entry is dropped here, unlike in the
                // data-class categories.
                val cashiers = input.cashiers?.mapTo(mutableSetOf()) { CashierSummary.fromApiv3(it, posNext) } ?: setOf()
                // mutableSetOf keeps insertion order, so rows printed later follow the order of
                // the API list, less any repeats.
                val commodityGroups = input.commodityGroups?.mapTo(mutableSetOf()) { CommodityGroupSummary.fromApiv3(it, posNext) } ?: setOf()
                // Customer groups are compared on reference, discount, items and revenue together,
                // so two groups that differ in any one of them both stay.
                val customerGroups = input.customerGroups?.mapTo(mutableSetOf()) { CustomerGroupSummary.fromApiv3(it, posNext) } ?: setOf()
                // Payments compare on method and both amounts. The difference shown on the
                // printout is not stored, so it plays no part in equality.
                val payments = input.payments?.mapTo(mutableSetOf()) { PaymentSummary.fromApiv3(it, posNext) } ?: setOf()
                // Taxes compare on net amount as well, although only the tax amount is printed.
                // Two taxes that differ only in net amount therefore both stay.
                val taxes = input.taxes?.mapTo(mutableSetOf()) { TaxSummary.fromApiv3(it, posNext) } ?: setOf()
                // Vouchers get their defaults before insertion: a missing amount or count becomes
                // zero and a missing type becomes CREDIT. Two incomplete API vouchers can
                // therefore become equal and be kept once.
                val vouchers = input.vouchers?.mapTo(mutableSetOf()) { VoucherSummary.fromApiv3(it, posNext) } ?: setOf()
                // The arguments are positional, but every set has a different element type, so a
                // misordered call fails to compile.
                return EndOfDayStatementSummary(accounts, cashiers, commodityGroups, customerGroups, payments, taxes, vouchers)
            }

            /**
             * Every set is passed through even when empty, so a category that was null in the API
             * model comes back as an empty set, not null. The arguments are positional and must
             * follow the API model's constructor order.
             */
            override fun toApiv3(input: EndOfDayStatementSummary) = cloud.apiv3.model.EndOfDayStatementSummary(
                input.accounts.mapTo(mutableSetOf()) { it.toApiv3() },
                input.cashiers.mapTo(mutableSetOf()) { it.toApiv3() },
                input.commodityGroups.mapTo(mutableSetOf()) { it.toApiv3() },
                input.customerGroups.mapTo(mutableSetOf()) { it.toApiv3() },
                input.payments.mapTo(mutableSetOf()) { it.toApiv3() },
                input.taxes.mapTo(mutableSetOf()) { it.toApiv3() },
                input.vouchers.mapTo(mutableSetOf()) { it.toApiv3() }
            )
        }


        /**
         * As a data class, equality covers all three fields, so the accounts set collapses only
         * entries whose account, amount and transactions all match.
         */
        @Serializable
        data class AccountSummary(
            val account: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val amount: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val transactions: BigDecimal? = null,
        ) : ToApiv3Convertable<cloud.apiv3.model.AccountSummary> {
            /**
             * Neither direction applies a default or fallback, so a null amount or transaction
             * count read from the API is sent back as null.
             */
            companion object : Apiv3Converter<AccountSummary, cloud.apiv3.model.AccountSummary> {
                /**
                 * A missing account reference is passed through as null, and amount and
                 * transactions are copied unchanged, nulls included.
                 */
                override fun fromApiv3(
                    input: cloud.apiv3.model.AccountSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ) =
                    AccountSummary(
                        ModelReference.fromApiv3OrNull(input.account, posNext),
                        input.amount,
                        input.transactions
                    )

                /**
                 * A null account stays null instead of failing, mirroring fromApiv3.
                 */
                override fun toApiv3(input: AccountSummary) =
                    cloud.apiv3.model.AccountSummary(
                        input.account?.toApiv3(),
                        input.amount,
                        input.transactions
                    )
            }

            /**
             * Delegates to the companion so both conversion directions live in one place.
             */
            override fun toApiv3() = toApiv3(this)
        }

        /**
         * A plain class with no defaults: every section must be supplied when it is constructed,
         * and equality is identity, so the cashiers set never merges two entries even when their
         * figures match. The per-cashier printed row leaves out cancelledReceipts, which appears
         * only in the cashier total.
         */
        @Serializable
        class CashierSummary(
            val cancelledItems: CashierSummaryAmountCountData?,
            val cancelledReceipts: CashierSummaryAmountCountData?,
            val cashier: ModelReference?,
            val receipts: CashierSummaryAmountCountData?,
            val returns: CashierSummaryAmountCountData?,
            val voidedReceipts: CashierSummaryAmountCountData?
        ) : ToApiv3Convertable<cloud.apiv3.model.CashierSummary> {
            /**
             * The instance method only forwards to the companion converter, so conversion logic
             * lives in one place.
             */
            override fun toApiv3() = Companion.toApiv3(this)

            /**
             * Both directions keep each nested block nullable and map it through its own
             * companion. The only defaulting happens inside
             * CashierSummaryAmountCountData.fromApiv3, which turns a missing count into zero.
             */
            companion object : Apiv3Converter<CashierSummary, cloud.apiv3.model.CashierSummary> {
                // Null sections pass through as null, so a round trip keeps "not reported"
                // distinct from a zero total.
                override fun toApiv3(input: CashierSummary) = input.run{
                    // Named arguments are used, so the parameter order of the API constructor does
                    // not matter here.
                    cloud.apiv3.model.CashierSummary(
                        cancelledItems = cancelledItems?.toApiv3(),
                        cancelledReceipts = cancelledReceipts?.toApiv3(),
                        cashier = cashier?.toApiv3(),
                        receipts = receipts?.toApiv3(),
                        returns = returns?.toApiv3(),
                        voidedReceipts = voidedReceipts?.toApiv3(),
                    )
                }
                // Each nested block that is absent in the API object stays null here rather than
                // being filled with an empty value. The cashier reference goes through
                // fromApiv3OrNull, so a null reference also gives null.
                override fun fromApiv3(input: cloud.apiv3.model.CashierSummary, posNext: PosNext, useFallback: Boolean) = input.run {
                    // Inside input.run, the bare names cancelledItems, receipts and the rest read
                    // the API object's properties, and each one is converted separately.
                    CashierSummary(
                        cancelledItems = cancelledItems?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        cancelledReceipts = cancelledReceipts?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        cashier = ModelReference.fromApiv3OrNull(cashier, posNext),
                        receipts = receipts?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        returns = returns?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                        voidedReceipts = voidedReceipts?.let { CashierSummaryAmountCountData.fromApiv3(it, posNext) },
                    )
                }
            }

            /**
             * Amount may be null but count may not; the companion's fromApiv3 keeps this by
             * turning a missing API count into zero. As a data class, two blocks with the same
             * amount and count are equal, and BigDecimal equality also compares scale, so 1.0 and
             * 1.00 differ.
             */
            @Serializable
            data class CashierSummaryAmountCountData(
                @Serializable(with = BigDecimalSerializer::class)
                val amount: BigDecimal? = null,
                @Serializable(with = BigDecimalSerializer::class)
                val count: BigDecimal
            ) : ToApiv3Convertable<cloud.apiv3.model.CashierSummaryAmountCountData> {
                /**
                 * Forwards to the companion below, so all five cashier sections convert through
                 * the same code.
                 */
                override fun toApiv3() = Companion.toApiv3(this)

                /**
                 * Converts one amount-and-count block for whichever cashier section holds it:
                 * cancelled items, cancelled receipts, receipts, returns or voided receipts.
                 */
                companion object : Apiv3Converter<CashierSummaryAmountCountData, cloud.apiv3.model.CashierSummaryAmountCountData> {
                    // Both values are copied. count is non-null locally, so the API block always
                    // carries a count, including one that was missing on read and set to zero.
                    override fun toApiv3(input: CashierSummaryAmountCountData) = input.run {
                        cloud.apiv3.model.CashierSummaryAmountCountData(
                            amount = amount,
                            count= count
                        )
                    }

                    // A missing count becomes zero because the local count is non-null, while a
                    // missing amount stays null. For example, an input with amount 12.50 and no
                    // count yields amount 12.50 and count 0.
                    override fun fromApiv3(input: cloud.apiv3.model.CashierSummaryAmountCountData, posNext: PosNext, useFallback: Boolean) = input.run {
                        // A zero count set here is indistinguishable afterwards from a zero that
                        // the API really sent.
                        CashierSummaryAmountCountData(
                            amount = amount,
                            count = count ?: BigDecimal.ZERO
                        )
                    }
                }

            }
        }

        /**
         * Every field defaults to null, so input that omits a field still decodes. BigDecimal
         * needs the custom serializer because kotlinx.serialization has none built in.
         */
        @Serializable
        public data class CommodityGroupSummary(
            val commodityGroup: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val discountAmount: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val items: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val revenue: BigDecimal? = null,
        ) : ToApiv3Convertable<cloud.apiv3.model.CommodityGroupSummary> {
            /**
             * Forwards to the companion converter so both directions sit together.
             */
            override fun toApiv3(): cloud.apiv3.model.CommodityGroupSummary = Companion.toApiv3(this)

            /**
             * Copies the group reference and the three amounts in both directions with no
             * defaults, so nulls survive a round trip.
             */
            companion object : Apiv3Converter<CommodityGroupSummary, cloud.apiv3.model.CommodityGroupSummary> {
                // Only the reference is converted, and only when it is present; the amounts are
                // handed over as the same BigDecimal values.
                override fun toApiv3(input: CommodityGroupSummary): cloud.apiv3.model.CommodityGroupSummary =
                    input.run {
                        // Arguments are positional. Three of them are BigDecimal, so swapping
                        // discountAmount, items or revenue would still compile but silently
                        // exchange their values.
                        cloud.apiv3.model.CommodityGroupSummary(
                            commodityGroup?.toApiv3(),
                            discountAmount,
                            items,
                            revenue,
                        )
                    }

                // The reference goes through fromApiv3OrNull, the same call each summary type here
                // uses for its reference.
                override fun fromApiv3(
                    input: cloud.apiv3.model.CommodityGroupSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ): CommodityGroupSummary =
                    input.run {
                        // Same positional order as in toApiv3, so a round trip keeps each amount
                        // in its own field.
                        CommodityGroupSummary(
                            ModelReference.fromApiv3OrNull(commodityGroup, posNext),
                            discountAmount,
                            items,
                            revenue,
                        )
                    }
            }
        }

        /**
         * Same shape as CommodityGroupSummary, with every field defaulting to null. Its amounts
         * feed the customer-group rows and totals in toPrintObject, where a null counts as zero.
         */
        @Serializable
        data class CustomerGroupSummary(
            val customerGroup: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class) val discountAmount: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class) val items: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class) val revenue: BigDecimal? = null
        ): ToApiv3Convertable<cloud.apiv3.model.CustomerGroupSummary> {
            override fun toApiv3(): cloud.apiv3.model.CustomerGroupSummary {
                // Delegates to the companion so this conversion sits beside its inverse,
                // fromApiv3.
                return Companion.toApiv3(this)
            }

            /**
             * Named arguments are used in both directions, so these fields cannot be exchanged by
             * order as they could be in the positional commodity-group converter.
             */
            companion object :
                Apiv3Converter<CustomerGroupSummary, cloud.apiv3.model.CustomerGroupSummary> {
                override fun toApiv3(input: CustomerGroupSummary): cloud.apiv3.model.CustomerGroupSummary {
                    // A null customerGroup stays null through the safe call; the amounts are
                    // passed on unchanged, nulls included.
                    return cloud.apiv3.model.CustomerGroupSummary(
                        customerGroup = input.customerGroup?.toApiv3(),
                        discountAmount = input.discountAmount,
                        items = input.items,
                        revenue = input.revenue
                    )
                }

                override fun fromApiv3(
                    input: cloud.apiv3.model.CustomerGroupSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ): CustomerGroupSummary {
                    // fromApiv3OrNull lets a missing customer group map to null.
                    return CustomerGroupSummary(
                        customerGroup = ModelReference.fromApiv3OrNull(
                            input.customerGroup,
                            posNext
                        ),
                        discountAmount = input.discountAmount,
                        items = input.items,
                        revenue = input.revenue
                    )
                }
            }
        }

        /**
         * Holds the actual and expected amount for each payment method. The difference is not
         * stored; it is computed when printing as expected minus actual, with a null read as zero,
         * so expected 40 with no actual prints a difference of 40.
         */
        @Serializable
        data class PaymentSummary(
            val paymentMethod: ModelReference? = null,
            @Serializable(BigDecimalSerializer::class)
            val actualAmount: BigDecimal? = null,
            @Serializable(BigDecimalSerializer::class)
            val expectedAmount: BigDecimal? = null,
        ) : ToApiv3Convertable<cloud.apiv3.model.PaymentSummary> {
            /**
             * Delegates to the companion so both mapping directions live in one place.
             */
            override fun toApiv3(): cloud.apiv3.model.PaymentSummary = Companion.toApiv3(this)

            /**
             * Maps the three fields by name in both directions with no defaults, so the two
             * converters are exact inverses for the local fields.
             */
            companion object : Apiv3Converter<PaymentSummary, cloud.apiv3.model.PaymentSummary> {
                // The payment method goes through fromApiv3OrNull, so the result may carry no
                // reference. Both amounts pass through unchanged, null included.
                override fun fromApiv3(
                    input: cloud.apiv3.model.PaymentSummary,
                    posNext: PosNext,
                    useFallback: Boolean,
                ): PaymentSummary =
                    PaymentSummary(
                        actualAmount = input.actualAmount,
                        expectedAmount = input.expectedAmount,
                        paymentMethod = ModelReference.fromApiv3OrNull(input.paymentMethod, posNext),
                    )

                // A null payment method stays null. Amounts copy straight over, mirroring fromApiv3.
                override fun toApiv3(input: PaymentSummary): cloud.apiv3.model.PaymentSummary =
                    cloud.apiv3.model.PaymentSummary(
                        actualAmount = input.actualAmount,
                        expectedAmount = input.expectedAmount,
                        paymentMethod = input.paymentMethod?.toApiv3(),
                    )
            }
        }

        /** Net and tax amounts for a single sales tax. */
        @Serializable
        data class TaxSummary(
            @Serializable(with = BigDecimalSerializer::class)
            val netAmount: BigDecimal? = null,
            val salesTax: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val taxAmount: BigDecimal? = null,
        ): ToApiv3Convertable<cloud.apiv3.model.TaxSummary> {
            /**
             * Forwards to the companion so both directions of the mapping stay together.
             */
            override fun toApiv3(): cloud.apiv3.model.TaxSummary {
                return Companion.toApiv3(this)
            }

            /**
             * Arguments are positional in both directions. netAmount and taxAmount are both
             * BigDecimal, so swapping them would still compile but exchange the two values.
             */
            companion object : Apiv3Converter<TaxSummary, cloud.apiv3.model.TaxSummary> {
                /**
                 * Nullable fields pass through unchanged. salesTax is converted only when present.
                 */
                override fun toApiv3(input: TaxSummary) = cloud.apiv3.model.TaxSummary(
                    input.netAmount,
                    input.salesTax?.toApiv3(),
                    input.taxAmount
                )

                /**
                 * salesTax goes through fromApiv3OrNull, so a missing reference gives a null field
                 * instead of failing. Amounts are copied as they are, and nulls stay null.
                 */
                override fun fromApiv3(
                    input: cloud.apiv3.model.TaxSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ) = TaxSummary(
                    input.netAmount,
                    ModelReference.fromApiv3OrNull(input.salesTax, posNext),
                    input.taxAmount
                )
            }
        }

        /**
         * The transaction count is kept as a `BigDecimal` because the API field it maps to,
         * `transactions`, is read and written as one.
         */
        @Serializable
        data class VoucherSummary (
            @Serializable(with = BigDecimalSerializer::class)
            val amount: BigDecimal,
            @Serializable(with = BigDecimalSerializer::class)
            val transactionCount: BigDecimal,
            val transactionType: VoucherTransaction.Type,
            val voucherConfiguration: ModelReference? = null

        ): ToApiv3Convertable<cloud.apiv3.model.VoucherSummary> {

            /**
             * Unlike the other categories, the local voucher requires amount, count and type.
             * fromApiv3 supplies a value wherever the API leaves one out, and toApiv3 therefore
             * always sends all three.
             */
            companion object : Apiv3Converter<VoucherSummary, cloud.apiv3.model.VoucherSummary> {
                /**
                 * Example: an API voucher with amount 15, no transactions and no type becomes
                 * amount 15, transactionCount 0 and type CREDIT. Sent back, it carries
                 * transactions 0 and CREDIT instead of nulls.
                 */
                override fun fromApiv3(
                    input: cloud.apiv3.model.VoucherSummary, posNext: PosNext, useFallback: Boolean
                ): VoucherSummary {
                    // A missing amount or transaction count becomes zero, so a partial summary
                    // still converts.
                    return VoucherSummary(
                        amount = input.amount ?: BigDecimal.ZERO,
                        transactionCount = input.transactions ?: BigDecimal.ZERO,
                        transactionType = input.transactionType?.knownValue.let {
                            // `let` runs even when `knownValue` is null, so a missing or
                            // unrecognised transaction type is read as CREDIT instead of failing.
                            when (it) {
                                null -> VoucherTransaction.Type.CREDIT
                                // Because this when is used as a value, it must cover null and
                                // every API constant, so a new TransactionTypeEnum constant needs
                                // a branch here before the code compiles.
                                cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.CREDIT -> VoucherTransaction.Type.CREDIT
                                cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.DEBIT -> VoucherTransaction.Type.DEBIT
                            }
                        },
                        voucherConfiguration = ModelReference.fromApiv3OrNull(input.voucherConfiguration, posNext)
                    )
                }

                /**
                 * Every local voucher has a type, so the API result always carries a transaction
                 * type wrapper and never a null type.
                 */
                override fun toApiv3(input: VoucherSummary): cloud.apiv3.model.VoucherSummary {
                    // Named arguments are used; the local transactionCount goes into the API field
                    // named transactions.
                    return cloud.apiv3.model.VoucherSummary(
                        amount = input.amount,
                        transactionType = input.transactionType.let {
                            // This `when` covers every type, so a new `VoucherTransaction.Type`
                            // will not compile until it gets an API mapping here.
                            when (it) {
                                VoucherTransaction.Type.CREDIT -> cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.CREDIT
                                VoucherTransaction.Type.DEBIT -> cloud.apiv3.model.VoucherSummary.TransactionTypeEnum.DEBIT
                            }
                        }.let {
                            // The API model holds the type as an `EnumWrapper` built from the
                            // constant's name, and `fromApiv3` reads it back through `knownValue`.
                            EnumWrapper(it.name, arrayOf(it), cloud.apiv3.model.VoucherSummary.TransactionTypeEnum::class)
                        },
                        transactions = input.transactionCount,
                        voucherConfiguration = input.voucherConfiguration?.toApiv3()
                    )
                }
            }

            /**
             * Delegates to the companion so both directions of the mapping live in one place.
             */
            override fun toApiv3(): cloud.apiv3.model.VoucherSummary = toApiv3(this)

        }
    }
}
