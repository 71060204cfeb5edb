/*
 * Describes one page of account master data from a paged listing, for decoding with
 * kotlinx.serialization. The outer class carries the paging counters and a list of Results. Each
 * Results entry describes one account, with nested Producer and RevenueAccount summaries and two
 * enums for its fiscal business case and its type. The page counters are non-null and have no
 * defaults, so a payload missing any of them fails to decode. Every Results field defaults to null
 * and may be absent.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The serial name sets only the descriptor name. JSON keys come from the per-property SerialName
 * annotations, so renaming a Kotlin property leaves the wire format unchanged.
 */
@SerialName(value = "MasterDataPageAccount")
@Serializable
data class MasterDataPageAccountSchema (

    @SerialName(value = "currentPage") val currentPage: Int,
    @SerialName(value = "pagesTotal") val pagesTotal: Int,
    @SerialName(value = "results") val results: List<Results>,
    @SerialName(value = "resultsPage") val resultsPage: Int,
    @SerialName(value = "resultsTotal") val resultsTotal: Int
) {
    /**
     * Every property has a null default, so kotlinx.serialization treats each key as optional and
     * an empty JSON object decodes to a Results with all fields null.
     */
    @SerialName(value = "Results")
    @Serializable
    data class Results (

        @SerialName(value = "active") val active: Boolean? = null,
        @SerialName(value = "cashJournalRelevant") val cashJournalRelevant: Boolean? = null,
        @SerialName(value = "denominationInput") val denominationInput: Boolean? = null,
        @SerialName(value = "exclusive") val exclusive: Boolean? = null,
        @SerialName(value = "fiscalExportBusinessCase") val fiscalExportBusinessCase: FiscalExportBusinessCaseEnum? = null,
        @SerialName(value = "id") val id: UUID? = null,
        @SerialName(value = "invertInCashJournal") val invertInCashJournal: Boolean? = null,
        @SerialName(value = "name") val name: String? = null,
        @SerialName(value = "number") val number: String? = null,
        @SerialName(value = "producer") val producer: Producer? = null,
        @SerialName(value = "requiresSerialNumber") val requiresSerialNumber: Boolean? = null,
        @SerialName(value = "revenueAccount") val revenueAccount: RevenueAccount? = null,
        @SerialName(value = "revision") val revision: Long? = null,
        @SerialName(value = "showTransactionOnCustomerDisplay") val showTransactionOnCustomerDisplay: Boolean? = null,
        @SerialName(value = "type") val type: TypeEnum? = null

    ) {
        /**
         * Each value is decoded from the string in its entry's SerialName, which matches the
         * constant name. By default, a string not listed here makes decoding fail rather than
         * yielding null.
         */
        enum class FiscalExportBusinessCaseEnum {
            @SerialName("ADVANCE_PAYMENT_CESSATION") ADVANCE_PAYMENT_CESSATION,
            @SerialName("ADVANCE_PAYMENT_LIQUIDATION") ADVANCE_PAYMENT_LIQUIDATION,
            @SerialName("CLAIM_ORIGINATION") CLAIM_ORIGINATION,
            @SerialName("CLAIM_REDEMPTION") CLAIM_REDEMPTION,
            @SerialName("DEPOSIT") DEPOSIT,
            @SerialName("DEPOSIT_REFUND") DEPOSIT_REFUND,
            @SerialName("DIFFERENCE_TARGET_ACTUAL") DIFFERENCE_TARGET_ACTUAL,
            @SerialName("DISBURSEMENT") DISBURSEMENT,
            @SerialName("DISCOUNT") DISCOUNT,
            @SerialName("GRANT_REAL") GRANT_REAL,
            @SerialName("GRANT_UNREAL") GRANT_UNREAL,
            @SerialName("MONEY_TRANSIT") MONEY_TRANSIT,
            @SerialName("OPENING_BALANCE") OPENING_BALANCE,
            @SerialName("PAYMENT") PAYMENT,
            @SerialName("PRIVATE_INSERT") PRIVATE_INSERT,
            @SerialName("PRIVATE_WITHDRAWEL") PRIVATE_WITHDRAWEL,
            @SerialName("REVENUE") REVENUE,
            @SerialName("SINGLE_USE_VOUCHER_PAYMENT") SINGLE_USE_VOUCHER_PAYMENT,
            @SerialName("SINGLE_USE_VOUCHER_PURCHASE") SINGLE_USE_VOUCHER_PURCHASE,
            @SerialName("SURCHARGE") SURCHARGE,
            @SerialName("TIP_EMPLOYEE") TIP_EMPLOYEE,
            @SerialName("TIP_EMPLOYER") TIP_EMPLOYER,
            @SerialName("VALUE_VOUCHER_PAYMENT") VALUE_VOUCHER_PAYMENT,
            @SerialName("VALUE_VOUCHER_PURCHASE") VALUE_VOUCHER_PURCHASE,
            @SerialName("WAGE_PAYMENT") WAGE_PAYMENT
        }

        /**
         * Producer has the same three optional fields as RevenueAccount, and each decodes on its
         * own, so a partial object such as one with only an id is accepted.
         */
        @SerialName(value = "Producer")
        @Serializable
        data class Producer (

            @SerialName(value = "id") val id: UUID? = null,
            @SerialName(value = "name") val name: String? = null,
            @SerialName(value = "number") val number: String? = null

        )

        @SerialName(value = "RevenueAccount")
        @Serializable
        data class RevenueAccount (

            @SerialName(value = "id") val id: UUID? = null,
            @SerialName(value = "name") val name: String? = null,
            @SerialName(value = "number") val number: String? = null

        )

        /**
         * Only two values are accepted for type. As with the business-case enum, the explicit
         * serial names keep the wire strings fixed if the constants are renamed.
         */
        enum class TypeEnum {
            @SerialName("DEPOSIT") DEPOSIT,
            @SerialName("WITHDRAWAL") WITHDRAWAL
        }

    }
}
