/*
 * Defines the serializable shape of an end-of-day statement: a header with counts, a revision and
 * a check flag, plus optional summaries grouped by account, cashier, commodity group, customer
 * group, payment method and tax. Each @SerialName pins the descriptor name, so moving or renaming
 * a Kotlin class leaves the serial name unchanged. Money and quantity values go through
 * KotlinBigDecimalSerializer, the time through ISO-8601 text, and the id through the kotlinx.uuid
 * serializer.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * id, receiptCount, revision, successfullyChecked and zCount have no defaults, so decoding input
 * that lacks any of them fails with a missing-field error. finishTime and summaries may be absent
 * and then decode as null.
 */
@Serializable
@SerialName("EndOfDayStatement")
data class EndOfDayStatement(
    @Serializable(with = InstantIso8601Serializer::class)
    val finishTime: Instant? = null,
    @Serializable(with = Serializer.Default::class)
    val id: UUID,
    val receiptCount: Long,
    val revision: Long,
    val successfullyChecked: Boolean,
    val summaries: EndOfDayStatementSummary? = null,
    val zCount: Long
) {
    /**
     * Each group defaults to an empty set, so a missing group decodes as empty rather than null.
     * Because these are sets of data classes, entries equal in every field collapse into one.
     */
    @Serializable
    @SerialName("EndOfDayStatementSummary")
    data class EndOfDayStatementSummary(
        val accounts: Set<AccountSummary> = emptySet(),
        val cashiers: Set<CashierSummary> = emptySet(),
        val commodityGroups: Set<CommodityGroupSummary> = emptySet(),
        val customerGroups: Set<CustomerGroupSummary> = emptySet(),
        val payments: Set<PaymentSummary> = emptySet(),
        val taxes: Set<TaxSummary> = emptySet(),
    ) {
        /**
         * All three fields are optional, so an entry with no account identifier is still valid.
         */
        @Serializable
        @SerialName("AccountSummary")
        data class AccountSummary(
            val account: Identifier? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val amount: BigDecimal? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val transactions: BigDecimal? = null
        )

        /**
         * The five categories share one amount-and-count type, and any category may be null when
         * absent.
         */
        @Serializable
        @SerialName("CashierSummary")
        data class CashierSummary(
            val cancelledItems: CashierSummaryAmountCountData? = null,
            val cancelledReceipts: CashierSummaryAmountCountData? = null,
            val cashier: Identifier? = null,
            val receipts: CashierSummaryAmountCountData? = null,
            val returns: CashierSummaryAmountCountData? = null,
            val voidedReceipts: CashierSummaryAmountCountData? = null
        ) {
            /**
             * count is required and is a BigDecimal rather than a Long like the statement-level
             * counts. amount may be missing.
             */
            @Serializable
            @SerialName("CashierSummaryAmountCountData")
            data class CashierSummaryAmountCountData(
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val amount: BigDecimal? = null,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val count: BigDecimal
            )
        }

        /**
         * Has the same fields as CustomerGroupSummary but is a separate type with its own serial
         * name, so the two are never interchangeable when decoding.
         */
        @Serializable
        @SerialName("CommodityGroupSummary")
        data class CommodityGroupSummary(
            val commodityGroup: Identifier? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val discountAmount: BigDecimal? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val items: BigDecimal? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val revenue: BigDecimal? = null
        )

        @Serializable
        @SerialName("CustomerGroupSummary")
        data class CustomerGroupSummary(
            val customerGroup: Identifier? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val discountAmount: BigDecimal? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val items: BigDecimal? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val revenue: BigDecimal? = null
        )

        /**
         * Expected and actual amounts are kept separately and no difference is stored, so any
         * shortfall or surplus must be computed by the caller.
         */
        @Serializable
        @SerialName("PaymentSummary")
        data class PaymentSummary(
            val paymentMethod: Identifier? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val actualAmount: BigDecimal? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val expectedAmount: BigDecimal? = null
        )

        /**
         * Net and tax amounts are both nullable, so a consumer cannot assume a gross total is
         * derivable for every salesTax entry.
         */
        @Serializable
        @SerialName("TaxSummary")
        data class TaxSummary(
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val netAmount: BigDecimal? = null,
            val salesTax: Identifier? = null,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val taxAmount: BigDecimal? = null
        )
    }
}
