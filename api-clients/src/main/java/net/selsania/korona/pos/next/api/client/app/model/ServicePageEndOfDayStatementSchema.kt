/*
 * Describes the JSON shape of one page of end-of-day statements as kotlinx.serialization data
 * classes, so decoding runs from the paging fields into each Results entry, its optional
 * Summaries, and the per-category lists inside it. Accounts, cashiers, commodity groups, customer
 * groups, payment methods and sales taxes are all referenced through IdentifierSchema, partly
 * under typealiases. Turnover figures in Accounts, Cashiers, CommodityGroups, CustomerGroups and
 * TaxMatrix are Double, while Payments, Taxes and the classes nested in Cashiers hold BigDecimal
 * values read through KotlinBigDecimalSerializer. The classes keep no shared state and need no
 * call order; any property without a default must be present in the input, or decoding fails.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

// One page of end-of-day statements with its paging fields and the nested Results type.
@Serializable
@SerialName(value = "ServicePageEndOfDayStatement")
data class ServicePageEndOfDayStatementSchema (

    val currentPage : Int,

    val pagesTotal : Int,

    val results : List<ServicePageEndOfDayStatementSchema.Results>,

    val resultsPage : Int,

    val resultsTotal : Int
) {
    /**
     * The empty companion holds no state, but it lets extension members be declared on
     * ServicePageEndOfDayStatementSchema.Companion.
     */
    companion object {
    }

    /**
     * One statement of the page. The fields id, receiptCount, revision, successfullyChecked and
     * zCount have no default, so each must appear in the JSON. finishTime and summaries may be
     * left out and then decode as null. finishTime is read from an ISO-8601 string, and id from a
     * UUID string through Serializer.Default.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results (

        @Serializable(with = InstantIso8601Serializer::class)
        val finishTime : Instant? = null,

        @Serializable(with = Serializer.Default::class)
        val id : UUID,

        val receiptCount : Long,

        val revision : Long,

        val successfullyChecked : Boolean,

        val summaries : Summaries? = null,

        val zCount : Long
    ) {
        /**
         * Like the page's companion, this one is empty and only gives extensions on
         * Results.Companion a receiver.
         */
        companion object {
        }



        // Per-category totals of the end-of-day statement; every list is optional.
        @Serializable
        @SerialName(value = "Summaries")
        public data class Summaries(

            @SerialName("accounts")
            val accounts: List<Accounts>? = null,
            @SerialName("cashiers")
            val cashiers: List<Cashiers>? = null,
            @SerialName("commodityGroups")
            val commodityGroups: List<CommodityGroups>? = null,
            @SerialName("customerGroups")
            val customerGroups: List<CustomerGroups>? = null,
            @SerialName("payments")
            val payments: List<Payments>? = null,
            @SerialName("taxes")
            val taxes: List<Taxes>? = null,

        ) {
            /**
             * Every property has a null default, so an empty JSON object decodes to an Accounts
             * with all fields null. The properties are var, and a data class's equals and hashCode
             * read them, so changing one after the object is placed in a hashed collection changes
             * its hash.
             */
            @Serializable
            @SerialName(value = "Accounts")
            public data class Accounts(

                public var account: KoronaPos_Next_Account_DtoSchema? = null,
                public var cancelTurnover: Double? = null,
                public var discountTurnover: Double? = null,
                public var grossTurnover: Double? = null,
                public var netTurnover: Double? = null,
                public var receiptDiscountTurnover: Double? = null,
                public var returnTurnover: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            )

            /**
             * Carries the same turnover fields as Accounts, keyed by cashier instead of account.
             * The nested classes below pair an optional amount with a required count and are only
             * named types here; Cashiers has no property of those types.
             */
            @Serializable
            @SerialName(value = "Cashiers")
            public data class Cashiers(

                public var cancelTurnover: Double? = null,
                public var cashier: KoronaPos_Next_Employee_DtoSchema? = null,
                public var discountTurnover: Double? = null,
                public var grossTurnover: Double? = null,
                public var netTurnover: Double? = null,
                public var receiptDiscountTurnover: Double? = null,
                public var returnTurnover: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            ) {
                /**
                 * The count has no default, so an object without "count" fails to decode, while a
                 * missing "amount" becomes null. Both values are read through
                 * KotlinBigDecimalSerializer rather than as Double.
                 */
                @Serializable
                @SerialName("CancelledItems")
                public data class CancelledItems(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    public val amount: BigDecimal? = null,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("count")
                    public val count: BigDecimal,
                )

                /**
                 * Same amount and count shape as CancelledItems, under the serial name
                 * "CancelledReceipts".
                 */
                @Serializable
                @SerialName("CancelledReceipts")
                data class CancelledReceipts(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal? = null,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("count")
                    val count: BigDecimal,
                )

                /**
                 * Same amount and count pair, here for receipts in general. Decoding fails if
                 * "count" is absent.
                 */
                @Serializable
                @SerialName("Receipts")
                data class Receipts(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal? = null,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("count")
                    val count: BigDecimal,
                )

                /**
                 * Follows the same pattern as the classes above: count is required, amount
                 * defaults to null.
                 */
                @Serializable
                @SerialName("Returns")
                data class Returns(
                    // Amount of returns.
                    @SerialName("amount")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val amount: BigDecimal? = null,
                    // Count of returns.
                    @SerialName("count")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val count: BigDecimal
                )

                /**
                 * Same shape as Returns, under the serial name "VoidedReceipts".
                 */
                @Serializable
                @SerialName("VoidedReceipts")
                data class VoidedReceipts(
                    // Amount of voided receipts.
                    @SerialName("amount")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val amount: BigDecimal? = null,
                    // Count of voided receipts.
                    @SerialName("count")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val count: BigDecimal
                )
            }

            /**
             * Has no receiptDiscountTurnover, unlike Accounts and Cashiers. If the input carries
             * that key here, decoding fails unless the Json instance ignores unknown keys.
             */
            @Serializable
            @SerialName(value = "CommodityGroups")
            public data class CommodityGroups(

                public var cancelTurnover: Double? = null,
                public var commodityGroup: KoronaPos_Next_CommodityGroup_NullableDtoSchema? = null,
                public var discountTurnover: Double? = null,
                public var grossTurnover: Double? = null,
                public var netTurnover: Double? = null,
                public var returnTurnover: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            )

            @Serializable
            @SerialName(value = "CustomerGroups")
            public data class CustomerGroups(

                public var cancel: Double? = null,
                public var discount: Double? = null,
                public var group: KoronaPos_Next_CustomerGroup_DtoSchema? = null,
                public var net: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            )

            /**
             * The sale details of a payment method.
             *
             * @param actualAmount The actual amount paid using the payment mode.
             * @param expectedAmount The expected amount paid using the payment mode.
             * @param paymentMethod The payment method.
             */
            @Serializable
            @SerialName("Payments")
            data class Payments(
                /** The actual amount paid using the payment mode. */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("actualAmount") val actualAmount: BigDecimal? = null,
                /** The expected amount paid using the payment mode. */
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("expectedAmount") val expectedAmount: BigDecimal? = null,
                /** The payment method. */
                @SerialName("paymentMethod") val paymentMethod: IdentifierSchema? = null,
            )

            /**
             * Amounts are BigDecimal through KotlinBigDecimalSerializer. salesTax names the tax by
             * IdentifierSchema, and all three fields may be absent.
             */
            @Serializable
            @SerialName(value = "Taxes")
            data class Taxes (

                @SerialName(value = "netAmount")
                @Serializable(with = KotlinBigDecimalSerializer::class) val netAmount: BigDecimal? = null,

                @SerialName(value = "salesTax")
                val salesTax: IdentifierSchema? = null,

                @SerialName(value = "taxAmount")
                @Serializable(with = KotlinBigDecimalSerializer::class) val taxAmount: BigDecimal? = null

            )
        }
    }
}

/**
 * The account, cashier, commodity group and customer group a summary entry is for.
 */
typealias KoronaPos_Next_Account_DtoSchema = IdentifierSchema
/**
 * A typealias adds no separate type, so any IdentifierSchema can be passed where an employee is
 * expected, and it serializes the same way.
 */
typealias KoronaPos_Next_Employee_DtoSchema = IdentifierSchema
/**
 * Also IdentifierSchema. The word Nullable in the name adds no nullability; the property using it
 * is declared nullable on its own.
 */
typealias KoronaPos_Next_CommodityGroup_NullableDtoSchema = IdentifierSchema
/**
 * Also IdentifierSchema, used by CustomerGroups.group.
 */
typealias KoronaPos_Next_CustomerGroup_DtoSchema = IdentifierSchema

/**
 * The part of a summary entry's turnover that falls on one sales tax.
 */
@Serializable
@SerialName("TaxMatrix")
data class TaxMatrix(
    val salesTax: IdentifierSchema? = null,
    val grossTurnover: Double? = null,
    val netTurnover: Double? = null,
    val tax: Double? = null,
)
