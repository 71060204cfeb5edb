package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * results defaults to null, so a payload without it still decodes.
 */
@Serializable
@SerialName(value = "ServicePageEndOfDayStatement")
class ServicePageEndOfDayStatementSchema(

    public var results: Results? = null

) {
    /**
     * id, receiptCount, revision, successfullyChecked and zCount have no default, so decoding
     * fails when any of them is absent. The other fields may be missing and become null.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results(

        val finishTime: Instant? = null,
        val id: UUID,
        val receiptCount: Long,
        val revision: Long,
        val successfullyChecked: Boolean,
        val summaries: Summaries? = null,
        val zCount: Long,

        ) {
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
             * This is a plain class, not a data class, so equality is by reference. Two Summaries
             * decoded from the same JSON compare unequal whenever one of their lists holds
             * entries.
             */
            @Serializable
            @SerialName(value = "Accounts")
            public class Accounts(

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

            @Serializable
            @SerialName(value = "Cashiers")
            public class Cashiers(

                public var cancelTurnover: Double? = null,
                public var cashier: KoronaPos_Next_Employee_DtoSchema? = null,
                public var discountTurnover: Double? = null,
                public var grossTurnover: Double? = null,
                public var netTurnover: Double? = null,
                public var receiptDiscountTurnover: Double? = null,
                public var returnTurnover: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            )

            /**
             * Unlike Accounts and Cashiers, this has no receiptDiscountTurnover. Property names
             * are the JSON keys, so renaming one changes the expected payload.
             */
            @Serializable
            @SerialName(value = "CommodityGroups")
            public class CommodityGroups(

                public var cancelTurnover: Double? = null,
                public var commodityGroup: KoronaPos_Next_CommodityGroup_NullableDtoSchema? = null,
                public var discountTurnover: Double? = null,
                public var grossTurnover: Double? = null,
                public var netTurnover: Double? = null,
                public var returnTurnover: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            )

            /**
             * The keys here are cancel, discount and net rather than the Turnover-suffixed names
             * used by the other summaries.
             */
            @Serializable
            @SerialName(value = "CustomerGroups")
            public class CustomerGroups(

                public var cancel: Double? = null,
                public var discount: Double? = null,
                public var group: KoronaPos_Next_CustomerGroup_DtoSchema? = null,
                public var net: Double? = null,
                public var tax: Double? = null,
                public var taxMatrix: List<TaxMatrix>? = null,

            )

            /**
             * Both fields are optional, so an empty object decodes to an entry with both fields
             * null.
             */
            @Serializable
            @SerialName(value = "Payments")
            public class Payments(

                public var amount: Double? = null,
                public var payment: KoronaPos_Next_Payment_DtoSchema? = null,

            )

            @Serializable
            @SerialName(value = "Taxes")
            public class Taxes(

                public var tax: KoronaPos_Next_Tax_DtoSchema? = null,
                public var value: Double? = null,

            )
        }
    }
}
